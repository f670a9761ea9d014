/*
 * Host activity that shows one gadget, with setup, title loading and fragment switching all done
 * by a GadgetActivityDelegate that this class holds and forwards the listener callbacks to. Other
 * code opens it through start, which packs a fragment class name and its argument bundle into the
 * intent that the delegate reads back in onCreate.
 */
package com.lannoren.appmakerstorenative;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener;

/**
 * Dynamically loads appropriate gadgets.
 * see {@link com.lannoren.appmakerstorenative.gadgets.GadgetLoader} for mapping.
 */
public class GadgetActivity extends BaseAppActivity implements
		OnGadgetFragmentInteractionListener,
		OnGadgetChildFragmentInteractionListener {

	private final GadgetActivityDelegate gadgetActivityDelegate = new GadgetActivityDelegate(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first so the activity is initialised before the delegate sets the
		// content view and adds fragments.
		super.onCreate(savedInstanceState);
		gadgetActivityDelegate.onCreate(savedInstanceState);
	}

	/**
	 * Starts this activity with the given fragment class name and its arguments.
	 */
	public static void start(Context context, String fragmentClass, Bundle bundle) {
		Intent intent = new Intent(context, GadgetActivity.class);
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

}
