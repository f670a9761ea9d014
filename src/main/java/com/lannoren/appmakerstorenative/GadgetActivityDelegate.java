/*
 * Holds the setup and behaviour shared by the gadget activities. onCreate inflates the gadget
 * layout and starts a loader that reads the gadget's title from the content provider. On a fresh
 * start only, it also puts the fragment named in the intent into the container and a
 * SubGadgetFragment into the subgadgets frame. Selection callbacks are then handed to a
 * GadgetTransactionImpl created in onCreate, so onCreate must run before either of them.
 */
package com.lannoren.appmakerstorenative;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.fragments.SubGadgetFragment;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

public class GadgetActivityDelegate implements LoaderManager.LoaderCallbacks<Cursor> {

	public final static String GADGET_KEY_EXTRA = "gadgetKey";
	/**
	 * Package-private intent extra keys, written by the start methods of both gadget activities
	 * and read back in onCreate.
	 */
	static final String FRAGMENT_NAME = "fragmentName";
	static final String BUNDLE = "bundle";
	GadgetTransactionImpl gadgetTransactionImpl;

	public GadgetActivityDelegate(AppCompatActivity appCompatActivity) {
		mAppCompatActivity = appCompatActivity;
	}

	private final AppCompatActivity mAppCompatActivity;

	protected void onCreate(Bundle savedInstanceState) {
		mAppCompatActivity.setContentView(R.layout.activity_gadget);
		gadgetTransactionImpl = new GadgetTransactionImpl(mAppCompatActivity);
		// Also on recreation, so the title comes back after a rotation.
		mAppCompatActivity.getSupportLoaderManager().initLoader(LOADER_TITLE, mAppCompatActivity.getIntent().getBundleExtra(BUNDLE), this);
		// On recreation the fragment manager restores the fragments itself, so adding them again
		// would stack duplicates.
		if (savedInstanceState == null) {
			String fragmentName = mAppCompatActivity.getIntent().getStringExtra(FRAGMENT_NAME);
			Bundle bundle = mAppCompatActivity.getIntent().getBundleExtra(BUNDLE);

			// The same bundle feeds the title loader, the main fragment and the sub-gadget
			// fragment, so all three read the same gadget id.
			// Throws if fragmentName is null or names no instantiable fragment.
			Fragment fragment = Fragment.instantiate(mAppCompatActivity, fragmentName, bundle);
			SubGadgetFragment subGadgetFragment = new SubGadgetFragment();
			subGadgetFragment.setArguments(bundle);

			final FrameLayout frameLayout = (FrameLayout)mAppCompatActivity.findViewById(R.id.subgadgets);
			frameLayout.setBackgroundColor(AppContentSettings.getInstance().getBackgroundColor());

			mAppCompatActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment)
					.replace(R.id.subgadgets, subGadgetFragment)
					.commit();
		}
	}

	public void onNewGadgetSelected(String gadgetKey, long newId) {
		gadgetTransactionImpl.onNewGadgetSelected(gadgetKey, newId);
	}

	public void onGadgetChildSelected(Class<? extends Fragment> fragmentClass,
									  Bundle gadgetParams, boolean addToBackStack) {
		gadgetTransactionImpl.onGadgetChildSelected(fragmentClass, gadgetParams, addToBackStack);
	}

	/**
	 * Loader id used both when starting the title loader and when telling its callbacks apart.
	 */
	static final int LOADER_TITLE = 1;
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Stays null for any id other than LOADER_TITLE. For a gadget id of 42 the query asks the
		// gadget content URI for the title column where _id = "42".
		Loader<Cursor> loader = null;
		switch (id) {
			case LOADER_TITLE:
				long gadgetId = GadgetParamBundle.getGadgetId(args);
				loader = new CursorLoader(
						mAppCompatActivity,
						AppProvider.contentUri("gadget"),
						new String[] {"title"},
						"_id = ?",
						new String[] {String.valueOf(gadgetId)},
						null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case LOADER_TITLE:
				// An empty cursor, as for an id with no gadget row, leaves the activity title
				// unchanged; otherwise the first row's title is used.
				if (data.moveToFirst()) {
					String title = data.getString(data.getColumnIndex("title"));
					mAppCompatActivity.setTitle(title);
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

}
