/*
 * Collects the test device ids of one ad request; LVDOAdUtil.getFinalTargetParams writes them into
 * the targeting JSON.
 */
package com.elmelia.ads.lw;

import java.util.HashSet;
import java.util.Set;

/**
 * The targeting of one ad request: the test devices.
 */
public class LVDOAdRequest {

    public enum LVDOErrorCode {
        INTERNAL_ERROR, INVALID_REQUEST, NO_FILL, NETWORK_ERROR
    }

    /**
     * setTestDevices replaces this set outright, so a null passed there makes a later
     * addTestDevice throw.
     */
    private Set<String> testDevices = new HashSet<String>();

    public void setTestDevices(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public void addTestDevice(String testDevice) {
        testDevices.add(testDevice);
    }

    Set<String> getTestDevices() {
        return testDevices;
    }
}
