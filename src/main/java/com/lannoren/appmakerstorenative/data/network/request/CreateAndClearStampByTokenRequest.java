/*
 * Creates or clears a stamp issuance for a widget and then replaces that widget's stored stamp
 * history with the issuances in the reply. The two constructors differ only in the JSON body,
 * which holds either a code or a pair of coordinates; both share setValues for the rest.
 * loadDataFromNetwork picks one of four endpoints. The protection flag chooses between the token
 * header and the session id, and the clear flag chooses between clear and create.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.ContentValues;
import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.gadgets.stamp.Stamp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class CreateAndClearStampByTokenRequest extends RetrofitSpiceRequest<Stamp.StampCreate, AppmakerstoreApi> {
    /**
     * Stays null when no token is given; it is only sent on the protection branch.
     */
    private String authorization = null;
    private final String json;
    private String apiVersion;
    private String appUid;
    private Context context;
    private long addedWidgetId;
    private long id;
    private boolean protection;
    private boolean clear;
    private String token;
    private String sessionId;

    public CreateAndClearStampByTokenRequest(Context context, String token, String sessionId,
                                             long addedWidgetId, long id, String code, boolean protection, boolean clear) {
        super(Stamp.StampCreate.class, AppmakerstoreApi.class);
        setValues(context, token, sessionId, addedWidgetId, id, protection, clear);
        // Built by string concatenation; for code ABC the body is
        // {"stamp_issuance":{"code":"ABC"}}.
        json = "{\"stamp_issuance\":{\"code\":\"" + code + "\"}}";
    }

    public CreateAndClearStampByTokenRequest(Context context, String token, String sessionId,
                                             long addedWidgetId, long id, String latitude, String longitude, boolean protection, boolean clear) {
        super(Stamp.StampCreate.class, AppmakerstoreApi.class);
        setValues(context, token, sessionId, addedWidgetId, id, protection, clear);
        // Both coordinates are sent as JSON strings; latitude 1.5 and longitude 2.5 give
        // {"stamp_issuance":{"latitude":"1.5","longitude":"2.5"}}.
        json = "{\"stamp_issuance\":{\"latitude\":\"" + latitude + "\",\"longitude\":\"" + longitude + "\"}}";
    }

    private void setValues(Context context, String token, String sessionId, long addedWidgetId,
                           long id, boolean protection, boolean clear) {
        // Both are kept, since loadDataFromNetwork picks the endpoint by the protection flag.
        if (token != null) {
            // The header value is "Token token=" followed by the token, for example "Token
            // token=abc" for token abc.
            this.authorization = "Token token=" + token;
            this.token = token;
        }
        // Unlike the token, the session id is stored even when null.
        this.sessionId = sessionId;
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.context = context;
        this.addedWidgetId = addedWidgetId;
        this.id = id;
        this.protection = protection;
        this.clear = clear;
    }

    @Override
    public Stamp.StampCreate loadDataFromNetwork() throws Exception {
        // The body is sent as raw UTF-8 bytes labelled application/json.
        TypedInput in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
        Stamp.StampCreate stampCreate;
        // Four cases: protection with clear, protection with create, session with clear and
        // session with create. The token calls pass the header first, and the session calls pass
        // the session id after the ids.
        if (protection) {
            if (clear) {
                stampCreate = getService().clearStampByToken(
                    authorization, apiVersion, appUid, addedWidgetId, id, in);
            } else {
                stampCreate = getService().createStampByToken(
                    authorization, apiVersion, appUid, addedWidgetId, id, in);
            }
        } else {
            if (clear) {
                stampCreate = getService().clearStampBySessionId(
                        apiVersion, appUid, addedWidgetId, id, sessionId, in);
            } else {
                stampCreate = getService().createStampBySessionId(
                        apiVersion, appUid, addedWidgetId, id, sessionId, in);
            }
        }
        List<Stamp.Item.Issuance> issuanceList = stampCreate.getStampData().getIssuances();
        ContentValues[] contentValuesArray = new ContentValues[issuanceList.size()];
        for(int i=0; i<issuanceList.size(); i++){
            // The token is passed as stored, so it is null when the request was built without one.
            contentValuesArray[i] = issuanceList.get(i).toValues(token, addedWidgetId);
        }
        // Only this widget's history rows are deleted and then refilled from the reply, so rows
        // for other widgets stay in place.
        context.getContentResolver().delete(AppProvider.contentUriNoNotify("stamp_history_items"),
                "gadget_id = ?", new String[]{String.valueOf(addedWidgetId)});
        context.getContentResolver().bulkInsert(AppProvider.contentUri("stamp_history_items"),
                contentValuesArray);


        return stampCreate;
    }
}
