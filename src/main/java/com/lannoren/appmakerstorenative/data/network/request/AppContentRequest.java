/*
 * Fetches the app's content from the API and stores it on the device before returning it to the
 * listener. loadDataFromNetwork first reads the saved event statuses. It then queues the content
 * as content provider operations and lets the form and banner entity helpers handle their own
 * parts. Finally it applies the queued operations as one batch and writes the earlier event
 * statuses back. If the batch throws, the error is logged and rethrown, so the request fails.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.entity.AppContent;
import com.lannoren.appmakerstorenative.data.entity.Banner;
import com.lannoren.appmakerstorenative.data.entity.ConditionalLogicFormEditor;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.data.network.util.ContentSaveableSaver;
import com.lannoren.appmakerstorenative.gadgets.events.EventsCheckAndSaveStatus;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;

import roboguice.util.temp.Ln;

public class AppContentRequest extends RetrofitSpiceRequest<AppContent, AppmakerstoreApi> {

    /**
     * The canonical class name, so every instance shares one cache key.
     */
    public static final String CACHE_KEY = AppContentRequest.class.getCanonicalName();

    private final String apiVersion;
    private final String appUid;
    private Context context;

    public AppContentRequest(Context context) {
        super(AppContent.class, AppmakerstoreApi.class);
        this.context = context;
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
    }

    @Override
    public AppContent loadDataFromNetwork() {
        AppContent result = getService().getAppContent(apiVersion, appUid);
        // Read before anything from the new result is written, so the statuses saved at the end
        // are the ones from before this refresh.
        ArrayList<Long> seenEventIds = EventsCheckAndSaveStatus.getEventsStatusList(context);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentSaveableSaver contentSaveableSaver = new ContentSaveableSaver();

        // Only adds operations to the list; nothing reaches the provider until applyBatch below.
        contentSaveableSaver.saveItemToOperations(result, operations);
        // These two helpers take the context themselves and are not part of the operation list, so
        // the batch below does not include their work.
        ConditionalLogicFormEditor.toValues(context, result);
        Banner.Banners.toValues(context, result.getBanners());

        try {
            // A failed batch fails the request, so the listener reports it rather than success.
            context.getContentResolver().applyBatch(
                    AppProvider.AUTHORITY, operations);
        } catch (Exception e) {
            Ln.e(e, "error storing gadget items for com.lannoren.appmakerstorenative.appStarAuditApplication.provider.data");
            throw new IllegalStateException(e);
        }

        // Never reached when the batch throws, because the exception leaves the method first.
        EventsCheckAndSaveStatus.saveOldStatusInDB(seenEventIds, context);

        return result;
    }
}
