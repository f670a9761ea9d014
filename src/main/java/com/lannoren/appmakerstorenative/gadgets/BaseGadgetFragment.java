/*
 * Gives non-list gadget screens the defaults of GadgetFragment: no search, no content URI, no tabs
 * and no child screen. Every id is read from the fragment arguments through GadgetParamBundle.
 * Loading runs from onViewCreated to onCreateLoader, which hands loader creation to the subclass's
 * onCursorLoaderCreate, while onLoadFinished is left for the subclass to implement.
 */
package com.lannoren.appmakerstorenative.gadgets;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FilterQueryProvider;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.view.tabs.ActionBarUtils;
import com.lannoren.appmakerstorenative.view.tabs.GadgetTab;

import java.util.List;

/**
 * Base for gadget screens that are not lists: it starts the default loader, whose cursor comes
 * from onCursorLoaderCreate, once the view exists.
 */
public abstract class BaseGadgetFragment extends BaseAppFragment
		implements GadgetFragment, LoaderManager.LoaderCallbacks<Cursor> {

	protected static final int LOADER_DEFAULT = 0;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Started here rather than in onCreate so results arrive once the views exist; after a
		// configuration change, initLoader reuses a loader that already has this id.
		getLoaderManager().initLoader(LOADER_DEFAULT, Bundle.EMPTY, this);
	}

	@Override
	public long getGadgetId() {
		return GadgetParamBundle.getGadgetId(getArguments());
	}

	public long getParentId() {
		return GadgetParamBundle.getParentId(getArguments());
	}

	/**
	 * The item this screen shows; a screen opened from a list row gets only the parent id.
	 */
	public long getCurrentItemId() {
		long id = GadgetParamBundle.getCurrentItemId(getArguments());
		// Zero counts as no id: with a current item id of 0 and a parent id of 42, the screen
		// shows item 42.
		return id != 0 ? id : getParentId();
	}

	@Override
	public boolean isSearchable() {
		return false;
	}

	@Override
	public Uri getContentUri() {
		return null;
	}

	@Override
	public FilterQueryProvider getFilterQueryProvider() {
		return null;
	}

	@Override
	public List<GadgetTab> onTabsCreate(AppCompatActivity activity) {
		return null;
	}

	@Override
	public void onTabsReset(ActionBar actionBar) {
		ActionBarUtils.resetActionBar(actionBar);
	}

	@Override
	public void onSearchStart(CharSequence query) {
	}

	@Override
	public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
		return NO_CHILD;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Every loader id goes to the subclass, not just LOADER_DEFAULT, and the subclass receives
		// the id to tell its loaders apart.
		return onCursorLoaderCreate(getActivity(), id, args);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
