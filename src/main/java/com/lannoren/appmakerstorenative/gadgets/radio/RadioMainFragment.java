/*
 * Lists the radio rows whose parent_id equals the gadget id, and starts or pauses streaming
 * through MediaStreamingService when a row is tapped. The loader starts in onViewCreated. When its
 * cursor arrives, getMainAdapter records the url_ogg and url column indexes, and the fragment asks
 * the receiver for the current player status. The inner receiver is registered only between
 * onResume and onPause. Both the receiver and the tap handler write mCurrentPlayingId, and the
 * receiver also updates the adapter's playing marks.
 */
package com.lannoren.appmakerstorenative.gadgets.radio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;
import com.lannoren.appmakerstorenative.utils.OneParamBundle;

public class RadioMainFragment extends BaseGadgetListFragment {
    private RadioStatusReceiver mRadioReceiver;

    private static final String PARAM_GADGET_ID = "gadget_id";

    /**
     * Id of the row playing or paused, or NOTHING_PLAYING; set from taps here and from the service's
     * broadcasts.
     */
    private long mCurrentPlayingId;

    private static final long NOTHING_PLAYING = -1;

    /**
     * Set in getMainAdapter and used by getCorrectUrl, so a URL can be read only after an adapter
     * has been built from a cursor.
     */
    private int mIndexOggUrl;
    private int mIndexUrl;

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume, so status broadcasts reach the list only while the
        // fragment is visible; onResume asks for the state again, which may have changed meanwhile.
        mRadioReceiver.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        mRadioReceiver.register();
        mRadioReceiver.getStatusAsync();
    }

    @Override
    protected CursorAdapter getMainAdapter(Cursor cursor) {
        // getColumnIndexOrThrow throws if a column is missing, so a cursor without url_ogg or url
        // fails here rather than on a tap.
        mIndexOggUrl = cursor.getColumnIndexOrThrow("url_ogg");
        mIndexUrl = cursor.getColumnIndexOrThrow("url");

        return new RadioListAdapter(getActivity(), cursor);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getLoaderManager().initLoader(LOADER_DEFAULT, OneParamBundle.newInstance(PARAM_GADGET_ID, getGadgetId()), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRadioReceiver = new RadioStatusReceiver(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);

        // Asks for the status after every load, because the receiver callbacks skip marking rows
        // while getListAdapter returns null.
        mRadioReceiver.getStatusAsync();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Activity activity = getActivity();
        // A tap on the current row pauses it. With row 5 current, tapping row 5 sends the pause
        // intent and resets the id to NOTHING_PLAYING, while tapping row 7 starts row 7's URL and
        // makes 7 current.
        if (id == mCurrentPlayingId) {
            activity.startService(MediaStreamingService.getPausePlayingIntent(activity));
            mCurrentPlayingId = NOTHING_PLAYING;
        } else {
            String url = getCorrectUrl(l, position);

            activity.startService(MediaStreamingService.getStartServiceAndPlayIntent(activity, url, id));
            mCurrentPlayingId = id;
        }
    }

    /**
     * Prefers the url_ogg column and falls back to url when url_ogg is null or empty.
     */
    protected String getCorrectUrl(ListView l, int position) {
        String url = ((Cursor)l.getItemAtPosition(position)).getString(mIndexOggUrl);
        if (TextUtils.isEmpty(url)) {
            url = ((Cursor)l.getItemAtPosition(position)).getString(mIndexUrl);
        }
        return url;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        CursorLoader loader = null;
        // Only LOADER_DEFAULT builds a loader; any other id returns null. The gadget id is bound
        // as the selection argument, so gadget 12 loads the rows with parent_id 12.
        switch (id) {
            case LOADER_DEFAULT:
                loader = new CursorLoader(
                        getActivity(),
                        getContentUri(),
                        null,
                        "parent_id = ?",
                        new String[]{Long.toString(getGadgetId())},
                        null);

                break;
        }
        return loader;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.getContentUri("radio_item");
    }

    @Override
    protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
        return false;
    }

    private class RadioStatusReceiver extends MediaStreamingService.MediaStreamingReceiver {
        public RadioStatusReceiver(Context context) {
            super(context);
        }

        @Override
        public void onPlay(long id) {
            mCurrentPlayingId = id;
            if (getListAdapter() != null) {
                ((RadioListAdapter)getListAdapter()).setPlayingStatus(id, true);
            }
        }

        @Override
        public void onPause(long id) {
            mCurrentPlayingId = id;
            if (getListAdapter() != null) {
                ((RadioListAdapter)getListAdapter()).setPlayingStatus(id, false);
            }
        }

        /**
         * Clears the current id whatever id is reported. The try block keeps a null or differently
         * typed adapter from throwing out of the callback.
         */
        @Override
        public void onStop(long id) {
            mCurrentPlayingId = NOTHING_PLAYING;
            try {
                ((RadioListAdapter)getListAdapter()).setPlayingStatus(id, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
