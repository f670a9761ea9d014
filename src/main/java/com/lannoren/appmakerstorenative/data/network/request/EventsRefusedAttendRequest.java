/*
 * Tells the API that this device declines an event attendance, identified by a gadget id and an
 * attend id. The device is identified by an id that AndroidIdDeviceParameter generates from the
 * context. The response is returned as is, and nothing is stored locally.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.EventsRefuseAttendResponse;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class EventsRefusedAttendRequest extends RetrofitSpiceRequest<EventsRefuseAttendResponse, AppmakerstoreApi> {

    private final String apiVersion;
    private final String appUid;
    private long gadgetId;
    private long attendId;
    private String uuid;

    public EventsRefusedAttendRequest(Context context, long gadgetId, long attendId) {
        super(EventsRefuseAttendResponse.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.gadgetId = gadgetId;
        this.attendId = attendId;
        // Worked out once when the request is built, on the caller's thread, rather than when the
        // request runs.
        uuid = AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public EventsRefuseAttendResponse loadDataFromNetwork() throws Exception {
        // The gadget id, attend id and device id are passed straight through to the service call.
        return getService().eventsRefusedAttend(apiVersion, appUid, gadgetId, attendId, uuid);
    }
}
