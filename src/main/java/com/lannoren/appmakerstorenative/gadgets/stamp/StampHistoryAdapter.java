/*
 * Binds StampHistory items to rows of one list item layout. ArrayAdapter holds the list, and the
 * constructor keeps a map from gadget id to name plus a show-all flag. getView reuses or inflates
 * a row and fills each field. The two epoch-second times are formatted as day.month.year in the
 * default locale, and the coordinates of the stamps are joined one per line.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * One row per stamp card: the gadget's name when the history shows every gadget, the stamps
 * collected of the limit, the card's dates, whether it was cleared and where its stamps were
 * given.
 */
public class StampHistoryAdapter extends ArrayAdapter<StampHistory> {

    private HashMap<Integer, String> gadgetNames;
    /**
     * Must not be null, since getView unboxes it.
     */
    private Boolean showAll;
    /**
     * Created once per adapter and reused for every row; the pattern gives two-digit day and month
     * and a four-digit year.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    public StampHistoryAdapter(Context context, HashMap<Integer, String> gadgetNames, Boolean showAll, ArrayList<StampHistory> stampHistories) {
        // Resource id 0 because getView is overridden and inflates its own layout, so ArrayAdapter
        // never creates views itself.
        super(context, 0, stampHistories);
        this.gadgetNames = gadgetNames;
        this.showAll = showAll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the last item's values and visibilities, so every field below
        // is set again on both branches.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_gadget_stamp_history_list_item, parent, false);
        }
        StampHistory stampHistory = getItem(position);

        TextView gadget = (TextView) view.findViewById(R.id.stamp_history_gadget);
        if (showAll) {
            gadget.setVisibility(View.VISIBLE);
            // A gadget id that is missing from the map gives null, which the TextView shows as
            // empty text.
            gadget.setText(gadgetNames.get(stampHistory.getGadgetId()));
        } else {
            gadget.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.stamp_history_amount)).setText(getContext().getString(R.string.stamp_counter,
                stampHistory.getStampHistoryCollectedAmount(), stampHistory.getStampHistoryLimitAmount()));
        ((TextView) view.findViewById(R.id.stamp_history_dates)).setText(getContext().getString(R.string.stamp_history_dates,
                simpleDateFormat.format(new Date(stampHistory.getStampHistoryStartTime() * 1000L)),
                simpleDateFormat.format(new Date(stampHistory.getStampHistoryUpdatedAt() * 1000L))));
        // Only the value 1 shows the cleared marker; any other value hides it.
        view.findViewById(R.id.stamp_history_cleared).setVisibility(1 == stampHistory.getIsCleared() ? View.VISIBLE : View.GONE);

        // Stamps given by code have no coordinates
        StringBuilder coordinates = new StringBuilder();
        // Each item needs a coordinates list, which may be empty.
        for (StampHistory.StampHistoryCoordinates stampCoordinates : stampHistory.getCoordinates()) {
            // A stamp that lacks either value is left out of the text completely.
            if (stampCoordinates.getLatitude() != null && stampCoordinates.getLongitude() != null) {
                // The newline goes only between entries, so two located stamps give "lat1,
                // lon1\nlat2, lon2" with no trailing break.
                if (coordinates.length() > 0) {
                    coordinates.append('\n');
                }
                coordinates.append(stampCoordinates.getLatitude()).append(", ").append(stampCoordinates.getLongitude());
            }
        }
        TextView textViewCoordinates = (TextView) view.findViewById(R.id.stamp_history_coordinates);
        // Hidden when no stamp had coordinates, which also hides text left over on a recycled row.
        textViewCoordinates.setVisibility(coordinates.length() > 0 ? View.VISIBLE : View.GONE);
        textViewCoordinates.setText(coordinates);
        return view;
    }
}
