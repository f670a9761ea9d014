/*
 * Base list screen for gadget items, driven by a cursor loader over the subclass's content URI.
 * onCreate reads the gadget and parent ids from the arguments, builds the "<parent column> = ?"
 * selection and prepares a filter provider that adds a LIKE clause for search. onViewCreated
 * starts or restarts loader 0. onLoadFinished either installs the subclass adapter, with that
 * filter, or jumps straight to the child screen when exactly one row came back. Search text from
 * the action-bar SearchView and list clicks end in the adapter filter and in loadChildFragment,
 * which hands a parameter bundle to the activity.
 */
package com.lannoren.appmakerstorenative.gadgets;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.BaseAppActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.TagLog;
import com.lannoren.appmakerstorenative.view.tabs.ActionBarUtils;
import com.lannoren.appmakerstorenative.view.tabs.GadgetTab;

import java.util.List;

/**
 * The protected hooks that return null or true select the defaults used below; subclasses override
 * them to change the parent column, search column, filter or auto-switch.
 */
public abstract class BaseGadgetListFragment
        extends ListFragment
        implements GadgetFragment, LoaderManager.LoaderCallbacks<Cursor> {

	protected static final int LOADER_DEFAULT = 0;
	/**
	 * Filled from the arguments in onCreate and passed unchanged to every child screen.
	 */
	private long mGadgetId;
	/**
	 * Parent gadget list item id.
	 */
	private long mParentId;

	/**
	 * Selection to use on queries.
	 */
	private String mMainSelection;
	/**
	 * Selection arguments to use with the main selection.
	 */
	private String[] mMainSelectionArgs;

	/**
	 * Adapter for list view
	 */
	private CursorAdapter mMainAdapter;

	/**
	 * Copied into a child's parameters only when forwardBundleTA is true, so both setters must be
	 * called before a child is loaded.
	 */
	private Bundle bundleTA;

	public void setBundleTA(Bundle bundleTA) {
		this.bundleTA = bundleTA;
	}


	public void setForwardBundleTA(boolean forwardBundleTA) {
		this.forwardBundleTA = forwardBundleTA;
	}

	private boolean forwardBundleTA=false;

	/**
	 * Query filter provider
	 */
	private FilterQueryProvider mFilterQueryProvider;

	/**
	 * False until the first onViewCreated. After that, a recreated view (for example on return
	 * from the back stack) restarts the loader so the query runs again with the current selection.
	 */
	private boolean firstLoad=false;

	@Override
	public long getGadgetId() {
		return mGadgetId;
	}

	public long getParentId() {
		return mParentId;
	}

	protected String getMainSelection() {
		return mMainSelection;
	}

	protected void setMainSelection(String selection) {
		this.mMainSelection = selection;
	}

	protected String[] getMainSelectionArgs() {
		return mMainSelectionArgs;
	}

	protected void setMainSelectionArgs(String[] args) {
		this.mMainSelectionArgs = args;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Search exists only when the subclass is searchable and an action bar is present; the
		// SearchView uses the bar's themed context so it matches its styling.
		if (isSearchable() && getActivity() != null) {
			final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {
				SearchView searchView = new SearchView(actionBar.getThemedContext());
				menu.add(R.string.base_fragment_search_view).setActionView(searchView)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				searchView.setQueryHint(getString(R.string.base_fragment_search_view));
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						// Submit is left to default handling; filtering happens on every text
						// change instead.
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						BaseGadgetListFragment.this.onSearchStart(newText);
						return true;
					}
				});
			}
		}
	}

	/**
	 * Throws unless the activity is a BaseAppActivity, so a null return can only come from that
	 * activity's own manager.
	 */
	@Nullable
	protected AppSpiceManager getSpiceManager() {
		final Activity activity = getActivity();
		if (activity == null || !(activity instanceof BaseAppActivity)) {
			throw new IllegalStateException("If you call getSpiceManager(), parent activity should extend BaseAppActivity");
		} else {
			return ((BaseAppActivity) activity).getSpiceManager();
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (firstLoad) {
			getLoaderManager().restartLoader(LOADER_DEFAULT, Bundle.EMPTY, this);
		} else {
			firstLoad = true;

			getLoaderManager().initLoader(LOADER_DEFAULT, Bundle.EMPTY, this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setHasOptionsMenu(true);
		} catch (NullPointerException npex) {

		}

		// Both ids come from arguments built with GadgetParamBundle; the parent id is the row the
		// user picked on the previous level.
		mGadgetId = GadgetParamBundle.getGadgetId(getArguments());
		mParentId = GadgetParamBundle.getParentId(getArguments());
		final Long parentId = getParentId();
		// Example: parent id 42 with no override gives selection "parent_id = ?" and args ["42"].
		final String parentKey = getSelectionParentColumn() == null ? "parent_id" : getSelectionParentColumn();

		mMainSelection = parentKey + " = ?";
		mMainSelectionArgs = new String[]{
				parentId.toString()
		};

		// A provider from the subclass takes precedence; the default below is built only when it
		// returns null.
		mFilterQueryProvider = getFilterQueryProvider();

		if (mFilterQueryProvider == null) {
			mFilterQueryProvider = new FilterQueryProvider() {
				@Override
				public Cursor runQuery(CharSequence constraint) {
					String selection = getMainSelection();
					String[] selectionArgs = getMainSelectionArgs();

					// Example: base "parent_id = ?" with ["42"] and search "abc" becomes
					// "parent_id = ? AND title LIKE ?" with ["42", "%abc%"]. A null constraint
					// keeps the base selection.
					if (constraint != null) {
						String searchColumn = getSearchFilterableColumn();
						if (searchColumn == null) {
							searchColumn = "title";
						}
						selection += " AND " + searchColumn + " LIKE ?";
						// the search text is passed as an argument, not embedded in the SQL
						String[] mainArgs = selectionArgs;
						// Null base args count as zero, so the search argument alone fills the new
						// array.
						int mainCount = mainArgs == null ? 0 : mainArgs.length;
						selectionArgs = new String[mainCount + 1];
						if (mainArgs != null) {
							System.arraycopy(mainArgs, 0, selectionArgs, 0, mainCount);
						}
						selectionArgs[mainCount] = "%" + constraint.toString() + "%";
					} else {
						selection = mMainSelection;
					}

					// Same URI and "position" order as the loader, so filtered rows keep the
					// list's order.
					return getActivity()
							.getContentResolver()
							.query(getContentUri(), null, selection, selectionArgs, "position");
				}
			};
		}

		// The cast requires an AppCompatActivity; tabs come from onTabsCreate, where null selects
		// the default tabs.
		ActionBarUtils.initGadgetTabs((AppCompatActivity) getActivity(), this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public FilterQueryProvider getFilterQueryProvider() {
		return null; //use default value (title LIKE %query%)
	}

	protected String getSearchFilterableColumn() {
		return null;
	}

	protected String getSelectionParentColumn() {
		return null;
	}

	@Override
	public List<GadgetTab> onTabsCreate(AppCompatActivity activity) {
		return null; //use default
	}

	protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
		return true; //switch by default
	}

	/**
	 * Creates the main adapter for the list view.
	 *
	 * @param cursor returned from CursorLoader
	 */
	protected abstract CursorAdapter getMainAdapter(Cursor cursor);

	@Override
	public void onTabsReset(ActionBar actionBar) {
		ActionBarUtils.resetActionBar(actionBar);
	}

	/**
	 * Does nothing until the first load has installed an adapter. The adapter's filter calls the
	 * FilterQueryProvider set in onLoadFinished.
	 */
	@Override
	public void onSearchStart(CharSequence query) {
		if (mMainAdapter != null) {
			mMainAdapter.getFilter().filter(query);
			mMainAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public CursorLoader onCursorLoaderCreate(Context context, int id,
	                                         Bundle args) {
		// The loader uses the current main selection, so subclasses that change it must do so
		// before the loader starts or restarts.
		return new CursorLoader(getActivity(), getContentUri(), null, getMainSelection(), getMainSelectionArgs(),
                "position");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return onCursorLoaderCreate(getActivity(), id, args);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, final long id) {
		super.onListItemClick(l, v, position, id);
		// The id is the row id the cursor adapter reports for the tapped item. A click always
		// pushes the child onto the back stack.
		loadChildFragment(id, true, (Cursor) getListAdapter().getItem(position));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
		if (loader.getId() == LOADER_DEFAULT) {
			// A single row with auto-switch skips the list. In that case, and when the row has no
			// _id column, no list adapter is set.
			if (isAutoSwitchOnChildFragmentIfOneItem() && data.getCount() == 1) {
				final int columnIndex = data.getColumnIndex(BaseColumns._ID);
				if (columnIndex >= 0 && data.moveToFirst()) {
					//We need to post runnable since current gadget fragment can contain another fragments
					//and modifying manger from onLoadFinished method can throw an exception
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							// The fragment may be detached by the time the posted runnable runs,
							// so the manager is checked first.
							if (getFragmentManager() != null) {
								final long id = data.getLong(columnIndex);
								// Pops this list's own back-stack entry first, so Back from the
								// child skips the one-item list. The pop runs later, so the count
								// still holds that entry: the child is pushed to the back stack
								// when this list was, and Back returns to the screen below it.
								getFragmentManager().popBackStack();
								loadChildFragment(id, getFragmentManager().getBackStackEntryCount() > 0, data);
							}
						}
					});
				} else {
					TagLog.e(this, "No id found when switching to child fragment");
				}
			} else {
				// A new adapter is built for each delivery, and the filter provider is attached so
				// search keeps working on it.
				mMainAdapter = getMainAdapter(data);
				if (mMainAdapter != null) {
					mMainAdapter.setFilterQueryProvider(mFilterQueryProvider);
				}
				setListAdapter(mMainAdapter);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * By default no child
	 *
	 * @param cursorAtCurrentPosition current cursor
	 * @return child classname
	 */
	@Override
	public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
		return NO_CHILD;
	}

	/**
	 * Call the child fragment if presented.
	 *
	 * @param id                 the id of the selected item.
	 * @param addToBackStack     indicate that we want to add prev fragment in back stack
	 * @param cursorAtCurrentPos cursor with data
	 */
	protected void loadChildFragment(long id, boolean addToBackStack, Cursor cursorAtCurrentPos) {
		// A child is opened only when a class is returned and the id is not negative, and only if
		// the activity implements the listener; otherwise the call does nothing.
		Class<? extends Fragment> childFragmentClass = getChildFragment(cursorAtCurrentPos);
		if (childFragmentClass != null && id >= 0) {

			Activity parentActivity = getActivity();

			GadgetParamBundle bundle = new GadgetParamBundle();

			bundle.setGadgetId(getGadgetId());
			// The picked row's id becomes the child's parent id, which the child's onCreate turns
			// into its own "parent = ?" selection.
			bundle.setParentId(id);

			if (forwardBundleTA && bundleTA != null) {
				bundle.setBundleTA(bundleTA);
			}

			if (parentActivity instanceof OnGadgetChildFragmentInteractionListener) {
				OnGadgetChildFragmentInteractionListener listener = (OnGadgetChildFragmentInteractionListener) parentActivity;
				listener.onGadgetChildSelected(childFragmentClass, bundle.getBundle(), addToBackStack);
			}
		}
	}
}
