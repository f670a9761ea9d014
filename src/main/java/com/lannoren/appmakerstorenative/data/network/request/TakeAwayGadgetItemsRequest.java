/*
 * Fetches a widget's take-away items, either for one category or for all of them, and stores them
 * locally as one batch of content provider operations. The items are queued with the widget id and
 * applied under the provider's authority. A batch failure is only logged, and the fetched result
 * is still returned as a success.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.data.network.util.ContentSaveableSaver;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;

import roboguice.util.temp.Ln;

public class TakeAwayGadgetItemsRequest
        extends RetrofitSpiceRequest<DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper, AppmakerstoreApi> {

    /**
     * The canonical class name, so every instance shares one cache key.
     */
    public static final String CACHE_KEY = TakeAwayGadgetItemsRequest.class.getCanonicalName();

    private final String apiVersion;
    private final String appUid;
    private final long widgetId;
    private final long categoryId;
    private Context context;

    public TakeAwayGadgetItemsRequest(Context context, long widgetId, long categoryId) {
        super(DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper.class, AppmakerstoreApi.class);
        this.context = context;
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.categoryId = categoryId;
    }

    @Override
    public DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper loadDataFromNetwork() throws Exception {
        ContentSaveableSaver contentSaveableSaver = new ContentSaveableSaver();
        DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper result;
        // The same fixed value is sent as both the category limit and the item limit.
        int categoriesLimit = 999;
        int itemsLimit = 999;
        // Only a positive category id picks the per-category endpoint; 0 or a negative id fetches
        // all categories.
        if (categoryId > 0){
            result = getService().getTakeAwayGadgetItems(apiVersion, appUid, widgetId, categoryId, categoriesLimit, itemsLimit);
        } else {
            result = getService().getTakeAwayGadgetItems(apiVersion, appUid, widgetId, categoriesLimit, itemsLimit);
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The widget id is passed so that the saver can link the queued rows to this widget.
        contentSaveableSaver.saveItemsToOperations(result.items, widgetId, operations);

        try {
            context.getContentResolver().applyBatch(
                    AppProvider.AUTHORITY, operations);
        } catch (Exception e) {
            // The exception is not rethrown, so the listener sees success even when nothing was
            // stored.
            Ln.e(e, "error storing gadget items for com.lannoren.appmakerstorenative.appStarAuditApplication.provider.data");
        }

        return result;
    }
}
