/*
 * Passes a successful stamp-create response on to a StampRequest callback, together with the
 * gadget id given at construction. Failures are ignored.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class StampRequestListener implements RequestListener<Stamp.StampCreate> {

    private StampRequest stampRequest;
    private long gadgetId;

    public StampRequestListener(StampRequest stampRequest, long gadgetId) {
        this.stampRequest = stampRequest;
        this.gadgetId = gadgetId;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
    }

    @Override
    public void onRequestSuccess(Stamp.StampCreate stampCreate) {
        stampRequest.successRequest(gadgetId);
    }

    /**
     * Implemented by whoever needs to react, for example by reloading, after a stamp is created
     * for a gadget.
     */
    public interface StampRequest {
        void successRequest(long gadgetId);
    }
}
