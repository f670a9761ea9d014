package com.lannoren.appmakerstorenative.view.tabs;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.lannoren.appmakerstorenative.gadgets.GadgetFragment;

import java.util.List;

/**
 * The action-bar tabs of gadget screens.
 */
public class ActionBarUtils {

	/**
	 * A screen that asks for no tabs gets the plain action bar back, without the tabs a previous
	 * screen left.
	 */
	public static void initGadgetTabs(AppCompatActivity activity, GadgetFragment fragment) {
		List<GadgetTab> tabs = fragment.onTabsCreate(activity);
		ActionBar actionBar = activity.getSupportActionBar();
		if (tabs == null && actionBar != null) {
			fragment.onTabsReset(actionBar);
		}
	}

	public static void resetActionBar(ActionBar actionBar) {
		actionBar.removeAllTabs();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
}
