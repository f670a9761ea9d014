/*
 * The Flickr gadget's photos. It reads the gadget's flickr_item settings, asks the Flickr REST API
 * for the photoset's photos and keeps them in flickr_data_items (the stored ones stay when the
 * request fails), then lists what is stored; a tap opens FlickrContentViewPageFragment at that
 * photo.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.TagLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FlickrMainFragment extends ListFragment {

    /**
     * Base of the Flickr REST endpoint; fetchPhotoset adds the method and its parameters as query
     * parameters.
     */
    private static final String FLICKR_REST = "https://api.flickr.com/services/rest/";

    /**
     * Replaced on each load and handed whole to the pager, so row position i maps to items.get(i).
     */
    private ArrayList<FlickrItem> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gadget id and API key are read here on the main thread, and the application context
        // lets the task run on without holding the activity.
        new LoadTask(getActivity().getApplicationContext(), GadgetParamBundle.getGadgetId(getArguments()),
                getString(R.string.flickr_api_key)).execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The pager gets the whole list and the tapped position, so it can open at that photo and
        // page to the others.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelableArrayList("flickr_data_items", items);
        ((OnGadgetChildFragmentInteractionListener) getActivity())
                .onGadgetChildSelected(FlickrContentViewPageFragment.class, bundle, true);
    }

    /**
     * Replaces items and the adapter together, so a tap position always indexes the list the rows
     * came from.
     */
    private void show(ArrayList<FlickrItem> loaded) {
        items = loaded;
        setListAdapter(new ArrayAdapter<FlickrItem>(getActivity(), R.layout.fragment_gadget_flickr_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one and otherwise inflates the row
                // layout.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.fragment_gadget_flickr_item, parent, false);
                FlickrItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getNickname());
                // Glide is tied to this fragment, so loads stop with its lifecycle; the list uses
                // the small image.
                Glide.with(FlickrMainFragment.this).load(item.getUrlSmallImage())
                        .into((ImageView) row.findViewById(android.R.id.icon));
                return row;
            }
        });
    }

    private class LoadTask extends AsyncTask<Void, Void, ArrayList<FlickrItem>> {
        private final Context context;
        private final long gadgetId;
        private final String apiKey;

        LoadTask(Context context, long gadgetId, String apiKey) {
            this.context = context;
            this.gadgetId = gadgetId;
            this.apiKey = apiKey;
        }

        @Override
        protected ArrayList<FlickrItem> doInBackground(Void... params) {
            ContentResolver resolver = context.getContentResolver();
            String[] gadget = {String.valueOf(gadgetId)};
            // The gadget's settings rows in position order; only the first row is used.
            Cursor settings = resolver.query(AppProvider.contentUri("flickr_item"), null, "parent_id = ?", gadget, "position");
            // Only the photoset data type is fetched; for any other type, or when there is no
            // settings row, the stored photos are shown unchanged.
            if (settings.moveToFirst() && "photoset".equals(CursorUtils.getString(settings, "data_type"))) {
                try {
                    // Fetched before the delete, so a failed request throws before anything stored
                    // is removed.
                    ArrayList<ContentValues> rows = fetchPhotoset(CursorUtils.getString(settings, "photoset_id"));
                    // This gadget's old rows go first so a refresh replaces rather than adds;
                    // other gadgets' rows stay.
                    resolver.delete(AppProvider.contentUri("flickr_data_items"), "gadget_id = ?", gadget);
                    resolver.bulkInsert(AppProvider.contentUri("flickr_data_items"), rows.toArray(new ContentValues[rows.size()]));
                } catch (IOException | JsonParseException | IllegalStateException e) {
                    // IllegalStateException covers a JSON answer of the wrong shape, such as an
                    // array where an object is expected.
                    TagLog.e(this, "Flickr photos not loaded: " + e);
                }
            }
            settings.close();

            // Read after any refresh, so the list shows the new photos on success and the earlier
            // ones otherwise.
            ArrayList<FlickrItem> result = new ArrayList<>();
            Cursor stored = resolver.query(AppProvider.contentUri("flickr_data_items"), null, "gadget_id = ?", gadget, null);
            while (stored.moveToNext()) {
                result.add(new FlickrItem(stored));
            }
            stored.close();
            return result;
        }

        /**
         * flickr.photosets.getPhotos; a "fail" answer throws IOException with Flickr's message.
         */
        private ArrayList<ContentValues> fetchPhotoset(String photosetId) throws IOException {
            // The json format with nojsoncallback=1 makes Flickr answer in plain JSON rather than
            // a JSONP wrapper; the extras add the owner name and the two image addresses.
            Uri uri = Uri.parse(FLICKR_REST).buildUpon()
                    .appendQueryParameter("method", "flickr.photosets.getPhotos")
                    .appendQueryParameter("api_key", apiKey)
                    .appendQueryParameter("photoset_id", photosetId)
                    .appendQueryParameter("extras", "owner_name,url_s,url_z")
                    .appendQueryParameter("format", "json")
                    .appendQueryParameter("nojsoncallback", "1")
                    .build();
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            JsonObject answer;
            // The connection is closed in finally even when reading or parsing throws.
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                answer = new JsonParser().parse(reader).getAsJsonObject();
            } finally {
                connection.disconnect();
            }
            // stat is checked before any photo is read; a failed answer carries its reason in
            // message.
            if (!"ok".equals(answer.get("stat").getAsString())) {
                throw new IOException(answer.get("message").getAsString());
            }
            JsonObject photoset = answer.getAsJsonObject("photoset");
            ArrayList<ContentValues> rows = new ArrayList<>();
            for (JsonElement element : photoset.getAsJsonArray("photo")) {
                JsonObject photo = element.getAsJsonObject();
                ContentValues row = new ContentValues();
                row.put("gadget_id", gadgetId);
                // The owner name comes from the photoset, not the photo, so every row of a set
                // gets the same nickname, or null when the photoset has none.
                row.put("nickname", photoset.has("ownername") ? photoset.get("ownername").getAsString() : null);
                row.put("title", photo.get("title").getAsString());
                // url_z is the larger image and url_s the small one used by the list; a photo
                // without one of these sizes gets null in that column.
                row.put("url_image", photo.has("url_z") ? photo.get("url_z").getAsString() : null);
                row.put("url_small_image", photo.has("url_s") ? photo.get("url_s").getAsString() : null);
                rows.add(row);
            }
            return rows;
        }

        @Override
        protected void onPostExecute(ArrayList<FlickrItem> loaded) {
            // The task can finish after the fragment has been removed; without this check, show
            // would ask for an activity that is gone.
            if (isAdded()) {
                show(loaded);
            }
        }
    }
}
