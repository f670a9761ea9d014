/*
 * Second gadget host activity. In the shown code it matches GadgetActivity except that start
 * launches this class and it also implements the loader callbacks, forwarding them to its
 * GadgetActivityDelegate. The delegate does the layout, title loading and fragment setup in
 * onCreate and handles gadget and child selections. start puts the fragment class name and
 * argument bundle under the delegate's extra keys.
 */
package com.lannoren.appmakerstorenative;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener;

/**
 * Dynamically loads appropriate gadgets.
 * see {@link com.lannoren.appmakerstorenative.gadgets.GadgetLoader} for mapping.
 */
public class GadgetActivityNoActionBar extends BaseAppActivity implements
		OnGadgetFragmentInteractionListener,
		OnGadgetChildFragmentInteractionListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Built with this at field initialisation, so it exists before onCreate, but its onCreate must
	 * still run before any selection callback arrives.
	 */
	private final GadgetActivityDelegate gadgetActivityDelegate = new GadgetActivityDelegate(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gadgetActivityDelegate.onCreate(savedInstanceState);
	}

	/**
	 * Starts this activity with the given fragment class name and its arguments.
	 */
	public static void start(Context context, String fragmentClass, Bundle bundle) {
		Intent intent = new Intent(context, GadgetActivityNoActionBar.class);
		intent.putExtra(GadgetActivityDelegate.FRAGMENT_NAME, fragmentClass);
		intent.putExtra(GadgetActivityDelegate.BUNDLE, bundle);
		context.startActivity(intent);
	}

	@Override
	public void onNewGadgetSelected(String gadgetKey, long newId) {
		gadgetActivityDelegate.onNewGadgetSelected(gadgetKey, newId);
	}

	@Override
	public void onGadgetChildSelected(Class<? extends Fragment> fragmentClass, Bundle gadgetParams, boolean addToBackStack) {
		gadgetActivityDelegate.onGadgetChildSelected(fragmentClass, gadgetParams, addToBackStack);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returns null for ids the delegate does not know.
		return gadgetActivityDelegate.onCreateLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		gadgetActivityDelegate.onLoadFinished(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		gadgetActivityDelegate.onLoaderReset(loader);
	}

}
