/*
 * Turns gadget selections into navigation. A new gadget opens in a new GadgetActivity, with its
 * fragment chosen by GadgetLoader from the gadget key. A child selection stays in the current
 * activity and replaces both the main and subgadget fragments in one transaction. A
 * Fragment.InstantiationException on either path shows the not-implemented error toast instead of
 * crashing.
 */
package com.lannoren.appmakerstorenative;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.SubGadgetFragment;
import com.lannoren.appmakerstorenative.gadgets.GadgetLoader;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;

public class GadgetTransactionImpl implements
		OnGadgetFragmentInteractionListener,
		OnGadgetChildFragmentInteractionListener {

	private AppCompatActivity mActivity;

	public GadgetTransactionImpl(AppCompatActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onNewGadgetSelected(String gadgetKey, long newId) {
		openGadget(gadgetKey, newId, false);
	}

	public void openGadget(String key, long newId, boolean openStamp) {
		try {
			GadgetParamBundle gadgetParams = new GadgetParamBundle();
			// The new gadget is its own parent as well: id 7 sets both the gadget id and the
			// parent id to 7.
			gadgetParams.setGadgetId(newId);
			gadgetParams.setParentId(newId);
			if (openStamp) {
				gadgetParams.setOpenStamp();
			}
			String newFragment = GadgetLoader.getFragmentNameByKey(key);
			// Always a GadgetActivity, whichever activity made the call.
			GadgetActivity.start(mActivity, newFragment, gadgetParams.getBundle());
		} catch (Fragment.InstantiationException e) {
			Toaster.showError(mActivity, R.string.gadget_not_implemented);
			e.printStackTrace();
		}
	}

	@Override
	public void onGadgetChildSelected(Class<? extends Fragment> fragmentClass,
									  Bundle gadgetParams, boolean addToBackStack) {
		try {
			Fragment newFragment = Fragment.instantiate(mActivity, fragmentClass.getName(), gadgetParams);
			SubGadgetFragment subGadgetFragment = new SubGadgetFragment();
			subGadgetFragment.setArguments(gadgetParams);

			FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction()
					.replace(R.id.container, newFragment)
					.replace(R.id.subgadgets, subGadgetFragment);

			// With the back stack entry, Back reverts both replacements together, since they share
			// one transaction.
			if (addToBackStack) {
				ft.addToBackStack(null);
			}
			// Commits without throwing even after the activity state was saved, though such a
			// change can be lost if the activity is later restored.
			ft.commitAllowingStateLoss();
		} catch (Fragment.InstantiationException e) {
			Toaster.showError(mActivity, R.string.gadget_not_implemented);
			e.printStackTrace();
		}
	}
}
