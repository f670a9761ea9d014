/*
 * The items of one news feed: on opening it fetches the feed's RSS from the feed's url into
 * news_items (gadget_id there holds the feed row id), and lists the stored items through
 * NewsListItemAdapter, so the last fetched items still show without network. A tap opens the
 * item in NewsContentFragment.
 */
package com.lannoren.appmakerstorenative.gadgets.news;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewsSecondaryFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id of the single cursor loader this fragment runs.
     */
    private static final int LOADER = 0;
    /**
     * Columns copied into the bundle handed to NewsContentFragment; each must be a column of
     * news_items.
     */
    private static final String[] COLUMNS = {"title", "url_image", "content", "description", "link"};

    private NewsListItemAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with no cursor; onLoadFinished supplies it.
        adapter = new NewsListItemAdapter(getActivity(), null);
        setListAdapter(adapter);
        getLoaderManager().initLoader(LOADER, Bundle.EMPTY, this);
        // Fetches only on first creation, so a restore or rotation does not refetch; the loader
        // shows the stored rows either way.
        if (savedInstanceState == null) {
            // The application context keeps the background task from holding the activity.
            new FetchTask(getActivity().getApplicationContext(), getFeedId()).execute();
        }
    }

    private long getFeedId() {
        // The feed row's _id arrives as the parent id in the gadget arguments.
        return GadgetParamBundle.getParentId(getArguments());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ordered by _id, so items show in the order they were stored.
        return new CursorLoader(getActivity(), AppProvider.contentUri("news_items"), null,
                "gadget_id = ?", new String[]{Long.toString(getFeedId())}, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader owns and closes it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's item is its cursor, already moved to the tapped row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        Bundle bundle = new Bundle();
        for (String column : COLUMNS) {
            bundle.putString(column, cursor.getString(cursor.getColumnIndex(column)));
        }
        Activity activity = getActivity();
        // An activity that does not implement the listener ignores the tap.
        if (activity instanceof OnGadgetChildFragmentInteractionListener) {
            ((OnGadgetChildFragmentInteractionListener) activity)
                    .onGadgetChildSelected(NewsContentFragment.class, bundle, true);
        }
    }

    /**
     * Reads the items of an RSS document: title, link, description, pubDate, author,
     * content:encoded, and the url of the enclosure as url_image.
     */
    static List<ContentValues> parseRss(InputStream in, long feedId) throws XmlPullParserException, IOException {
        List<ContentValues> items = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        // Stays null outside an item, so channel-level elements such as the channel's own title
        // are skipped.
        ContentValues item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // Android's parser reads namespaces: content:encoded comes as prefix and name.
                String name = parser.getPrefix() == null ? parser.getName() : parser.getPrefix() + ":" + parser.getName();
                if ("item".equals(name)) {
                    item = new ContentValues();
                    item.put("gadget_id", feedId);
                } else if (item != null && "enclosure".equals(name)) {
                    // Reads the url attribute and not the element's text; a second enclosure in
                    // the same item overwrites the first.
                    item.put("url_image", parser.getAttributeValue(null, "url"));
                } else if (item != null) {
                    String column = columnOf(name);
                    if (column != null) {
                        // nextText leaves the parser on the element's end tag, so the loop's
                        // next() continues after it.
                        item.put(column, parser.nextText());
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                // An item is stored only at its closing tag: <item><title>A</title></item> yields
                // one row with gadget_id and title A.
                items.add(item);
                item = null;
            }
        }
        return items;
    }

    private static String columnOf(String element) {
        // Maps RSS element names to news_items columns, for example pubDate to pub_date and
        // content:encoded to content; any other name returns null and its text is skipped.
        switch (element) {
            case "title":
            case "link":
            case "description":
            case "author":
                return element;
            case "pubDate":
                return "pub_date";
            case "content:encoded":
                return "content";
            default:
                return null;
        }
    }

    /**
     * Replaces the stored items of the feed with the fetched ones; when the fetch fails the
     * stored items stay.
     */
    private static class FetchTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final long feedId;

        FetchTask(Context context, long feedId) {
            this.context = context;
            this.feedId = feedId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = context.getContentResolver().query(AppProvider.contentUri("news_gadget_item"),
                    new String[]{"url"}, "_id = ?", new String[]{Long.toString(feedId)}, null);
            // If the feed row is missing, url stays null and the task returns without touching the
            // stored items.
            String url = cursor.moveToFirst() ? CursorUtils.getString(cursor, "url") : null;
            cursor.close();
            if (url == null) {
                return null;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                List<ContentValues> items;
                // The whole document is parsed before the delete, so a network or parse error
                // leaves the old items in place.
                try (InputStream in = connection.getInputStream()) {
                    items = parseRss(in, feedId);
                } finally {
                    connection.disconnect();
                }
                context.getContentResolver().delete(AppProvider.contentUri("news_items"),
                        "gadget_id = ?", new String[]{Long.toString(feedId)});
                // An empty feed still deletes the stored items and inserts none.
                context.getContentResolver().bulkInsert(AppProvider.contentUri("news_items"),
                        items.toArray(new ContentValues[items.size()]));
            } catch (IOException | XmlPullParserException e) {
                // Errors are only logged, and the task returns null either way.
                e.printStackTrace();
            }
            return null;
        }
    }
}
