package com.lannoren.appmakerstorenative.data.network;

import com.octo.android.robospice.SpiceManager;

/**
 * The spice manager of the app's activities: it runs AppmakerstoreApi requests in ApiSpiceService.
 */
public class AppSpiceManager extends SpiceManager {
    public AppSpiceManager() {
        super(ApiSpiceService.class);
    }
}
