package com.lannoren.appmakerstorenative;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;

/**
 * Base Activity. Owns the spice manager its fragments run their requests on; the manager lives
 * from onCreate to onDestroy, so requests can be executed from onCreate.
 */
public class BaseAppActivity extends AppCompatActivity {

	private final AppSpiceManager mSpiceManager = new AppSpiceManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpiceManager.start(this);
	}

	@Override
	protected void onDestroy() {
		// Pending listeners are dropped; requests already sent keep running in the service.
		mSpiceManager.shouldStop();
		super.onDestroy();
	}

	public AppSpiceManager getSpiceManager() {
		return mSpiceManager;
	}

}
