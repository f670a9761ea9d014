package com.lannoren.appmakerstorenative.gadgets;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.FilterQueryProvider;

import com.lannoren.appmakerstorenative.view.tabs.GadgetTab;

import java.util.List;

/**
 * A gadget screen: the rows it shows come from getContentUri(), and a row may open a child screen.
 */
public interface GadgetFragment {

	/**
	 * Returned by getChildFragment when a row opens nothing.
	 */
	Class<? extends Fragment> NO_CHILD = null;

	long getGadgetId();

	boolean isSearchable();

	Uri getContentUri();

	/**
	 * Null keeps the default search by title.
	 */
	FilterQueryProvider getFilterQueryProvider();

	/**
	 * Null when the screen has no action-bar tabs.
	 */
	List<GadgetTab> onTabsCreate(AppCompatActivity activity);

	void onTabsReset(ActionBar actionBar);

	void onSearchStart(CharSequence query);

	CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args);

	Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition);
}
