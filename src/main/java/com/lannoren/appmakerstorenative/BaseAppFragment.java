/*
 * Base fragment that switches between a progress bar, an empty-state view and the main content
 * view, which it finds by id once its view exists. Subclasses call startProgress before loading
 * and stopProgress(isEmpty) after. The protected getters give them the hosting activity's spice
 * manager and its AppCompat activity.
 */
package com.lannoren.appmakerstorenative;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;

/**
 * Base Fragment.
 */
public class BaseAppFragment extends Fragment {

	/**
	 * These stay null until onViewCreated runs, and also when the layout lacks the id, so each
	 * toggle checks for null first.
	 */
	private ProgressBar mProgress;
	private View mEmptyView;
	private View mMainView;

	/*
	 gets the spice manager of the parent BaseAppActivity
	 */
	protected AppSpiceManager getSpiceManager() {
		final FragmentActivity activity = getActivity();
		// Throws IllegalStateException when the fragment is detached or its host is not a
		// BaseAppActivity.
		if (activity != null && activity instanceof BaseAppActivity) {
			return ((BaseAppActivity) activity).getSpiceManager();
		}
		throw new IllegalStateException(
				"If you call getSpiceManager(), parent activity should extend BaseAppActivity");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgress = (ProgressBar) view.findViewById(android.R.id.progress);
		mEmptyView = view.findViewById(android.R.id.empty);
		mMainView = view.findViewById(R.id.container);
	}

	public void startProgress() {
		// The empty view is changed only when the main view was found, so a layout with just an
		// empty view keeps that view as it is.
		if (mMainView != null) {
			mMainView.setVisibility(View.GONE);
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.GONE);
			}
		}
		if (mProgress != null) {
			mProgress.setVisibility(View.VISIBLE);
		}
	}

	public void stopProgress(boolean isEmpty) {
		if (mMainView != null) {
			mMainView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
			if (mEmptyView != null) {
				mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
			}
		}
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * @return casted activity
	 */
	protected AppCompatActivity getSupportActivity() {
		return (AppCompatActivity) getActivity();
	}

}
