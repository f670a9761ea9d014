/*
 * Shows radio stations from a cursor as list rows with a name and a playing indicator. Each row
 * view carries a ViewHolder in its tag, and bindView records which holder currently shows which
 * row id. setPlayingStatus uses that map to switch the indicator on visible rows at once. It also
 * remembers the last id and state so rows bound later show the right indicator.
 */
package com.lannoren.appmakerstorenative.gadgets.radio;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;

import java.util.HashMap;

public class RadioListAdapter extends CursorAdapter {

    /**
     * Column indexes are resolved once from the first cursor and throw if "title" or "_id" is
     * missing; later cursors are assumed to share them.
     */
    private final int mNameIndex;
    private final LayoutInflater mLayoutInflater;
    private final int mIdIndex;
    /**
     * Keyed by row id; since views are recycled, bindView drops the entry of the row a holder
     * showed before, so setStatusInternal updates only holders that still show their row.
     */
    private HashMap<Long, ViewHolder> mHolderCache;
    /**
     * -1 means no row has been marked; setStatusInternal ignores negative ids.
     */
    private long mLastPlayingId = -1;
    private boolean mLastPlaying;

    public RadioListAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNameIndex = c.getColumnIndexOrThrow("title");
        mIdIndex = c.getColumnIndexOrThrow("_id");

        // The row count only sizes the map initially; it grows with the number of distinct row ids
        // bound.
        mHolderCache = new HashMap<>(c.getCount());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View itemView = mLayoutInflater.inflate(R.layout.fragment_gadget_radio_list_item,
                viewGroup, false);
        ViewHolder holder = new ViewHolder(itemView);
        // The tag is how getHolder finds the holder again when the view is recycled.
        itemView.setTag(holder);
        return itemView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = getHolder(view);

        holder.radioName.setText(cursor.getString(mNameIndex));

        long id = cursor.getLong(mIdIndex);

        // A rebound row is marked only while its stream plays, not when it was paused or stopped.
        if(id == mLastPlayingId && mLastPlaying) {
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.INVISIBLE);
        }

        // Each holder is kept under at most one id, so this removes the entry of the row it showed
        // before, e.g. a holder moving from row 3 to row 9 leaves only key 9.
        mHolderCache.values().remove(holder);
        mHolderCache.put(id, holder);
    }

    private ViewHolder getHolder(View view) {
        return (ViewHolder) view.getTag();
    }

    /**
     * Example: with row 5 playing, setPlayingStatus(7, true) hides row 5's indicator, stores 7,
     * and shows row 7's if it is on screen; off-screen rows pick this up in bindView.
     */
    public void setPlayingStatus(long id, boolean isPlaying) {
        setStatusInternal(mLastPlayingId, false);
        mLastPlayingId = id;
        mLastPlaying = isPlaying;
        setStatusInternal(id, isPlaying);
    }

    private void setStatusInternal(long id, boolean isPlaying) {
        // Negative ids, such as the initial -1, touch nothing; ids without a bound holder are
        // skipped too.
        if(id >= 0) {
            final ViewHolder holder = mHolderCache.get(id);
            if(holder != null) {
                if(isPlaying) {
                    holder.status.setVisibility(View.VISIBLE);
                } else {
                    holder.status.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private static class ViewHolder {

        private final TextView radioName;
        private final ImageView status;

        private ViewHolder(View view) {
            // The item layout must contain views with the platform id text1 and the app id status.
            radioName = (TextView) view.findViewById(android.R.id.text1);
            status = (ImageView) view.findViewById(R.id.status);
        }
    }
}
