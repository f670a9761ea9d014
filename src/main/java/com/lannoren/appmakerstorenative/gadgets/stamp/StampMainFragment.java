/*
 * Drives the main stamp card screen for one gadget from three loaders. The first reads the app's
 * protection flag to pick either the login token or a device-derived session id, then sends a
 * StampItemsRequest. The second reads the stamp item's title, images, quantity, interval and
 * location. The third counts the uncleared stamps and takes the latest update time. The last two
 * both call setGridView, which rebuilds the card: a grid of stamp images when quantity is under
 * 10, otherwise a counter. A footer holds the progress, the description, the stamp button and a
 * countdown that hides the button until the interval has passed. The button opens
 * StampCreateDialogFragment.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.request.StampItemsRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.HeaderFooterGridView;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Calendar;

public class StampMainFragment extends BaseAppFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static final int LOADER_TOKEN = 1;
    public static final int LOADER_STAMP_INFO = 2;
    public static final int LOADER_STAMP_HISTORY = 3;

    private ScrollView scrollView;
    private LinearLayout stampLayout;
    private HeaderFooterGridView gridView;
    private View footer;
    private View header;
    private TextView textViewTimer;
    private Button button;
    /** The countdown of the footer on screen, cancelled when the footer is rebuilt or the view goes. */
    private CountDownTimer timer;

    private String title;
    private String description;
    private String photoUrl;
    private String lastPhotoUrl;
    private long gadgetId;
    /**
     * The number of stamps needed to fill the card. It stays 0 until the stamp item row loads, so
     * setGridView may first run with an empty grid.
     */
    private int quantity;
    private long id;
    /**
     * The minimum time between stamps, converted from the item's interval_minutes.
     */
    private int intervalSeconds;
    private String issuedMessage;

    private String token = null;
    /**
     * Only one of token and sessionId is filled, depending on the protection flag, and the other
     * stays null when both are passed to requests and to the dialog.
     */
    private String sessionId = null;
    private boolean protection;
    /**
     * complete is the number of uncleared stamps. updatedAt is the newest history row's updated_at
     * in epoch seconds, and it stays -1 until some history row is found.
     */
    private int complete = 0;
    private int updatedAt = -1;
    /**
     * Only ever set to true, once an item without a location loads, and it then stays true for
     * this fragment.
     */
    private boolean enabledButton = false;

    /**
     * Ignores both outcomes of the stamp items request, so nothing on screen changes directly from
     * it.
     */
    private RequestListener<Stamp> requestListener = new RequestListener<Stamp>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }

        @Override
        public void onRequestSuccess(Stamp stamp) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_stamp_main, container, false);

        setHasOptionsMenu(true);

        gridView = (HeaderFooterGridView) rootView.findViewById(R.id.gridView);
        scrollView = (ScrollView) rootView.findViewById(R.id.stamp_scroll);
        stampLayout = (LinearLayout) rootView.findViewById(R.id.stamp_linear_layout);

        gadgetId = GadgetParamBundle.getGadgetId(getArguments());

        // The open-stamp argument triggers a short toast made by joining the two strings.
        if (GadgetParamBundle.getOpenStamp(getArguments())) {
            Toaster.showShort(getActivity(), getActivity().getString(R.string.added_) + getActivity().getString(R.string._stamp));
        }

        // All three loaders start together, so their results can come in any order.
        getLoaderManager().initLoader(LOADER_TOKEN, null, this);

        getLoaderManager().initLoader(LOADER_STAMP_INFO, null, this);

        getLoaderManager().initLoader(LOADER_STAMP_HISTORY, null, this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER_TOKEN:
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri("app_status"), new String[]{"protection"}, null, null, null);
                break;
            case LOADER_STAMP_INFO:
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri("stamp_item"), null, "parent_id = ?", new String[]{String.valueOf(gadgetId)}, null);
                break;
            case LOADER_STAMP_HISTORY:
                // Only uncleared rows of this gadget are loaded, newest first, so the first row
                // carries the latest updated_at.
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri("stamp_history_items"), null, "gadget_id = ? AND is_cleared = ?", new String[]{String.valueOf(gadgetId), String.valueOf(0)}, "_id DESC");
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        AppSpiceManager spiceManager;
        switch (loader.getId()) {
            case LOADER_TOKEN:
                if (cursor.moveToFirst()) {
                    // Protected apps use the login token, others an id derived from the device
                    if (1 == cursor.getInt(cursor.getColumnIndex("protection"))) {
                        protection = true;
                        token = DataStore.LoginUser.getToken();
                    } else {
                        protection = false;
                        sessionId = AndroidIdDeviceParameter.generateAndroidId(getActivity());
                    }

                    // The request is only sent after the protection flag is known, so exactly one
                    // credential is set.
                    StampItemsRequest stampItemsRequest = new StampItemsRequest(getActivity(), token, sessionId, gadgetId);
                    spiceManager = getSpiceManager();
                    if (spiceManager != null) {
                        spiceManager.execute(stampItemsRequest, requestListener);
                    }
                }
                break;
            case LOADER_STAMP_INFO:
                if (cursor.moveToFirst()) {
                    title = cursor.getString(cursor.getColumnIndex("title"));
                    description = cursor.getString(cursor.getColumnIndex("description"));
                    photoUrl = Image.getDeviceSizeColumnUrlImage(cursor, getActivity(), "photo1_", "original");
                    lastPhotoUrl = Image.getDeviceSizeColumnUrlImage(cursor, getActivity(), "photo2_", "original");
                    // The table keeps the original images as photo_original and last_photo_original
                    if (TextUtils.isEmpty(photoUrl)) photoUrl = cursor.getString(cursor.getColumnIndex("photo_original"));
                    if (TextUtils.isEmpty(lastPhotoUrl)) lastPhotoUrl = cursor.getString(cursor.getColumnIndex("last_photo_original"));
                    quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Converts minutes to seconds for comparison with epoch seconds, so 30 minutes
                    // gives 1800.
                    intervalSeconds = cursor.getInt(cursor.getColumnIndex("interval_minutes")) * 60;
                    issuedMessage = cursor.getString(cursor.getColumnIndex("issued_message"));

                    // The stamp button is only offered for items without a location
                    String latitude = CursorUtils.getString(cursor, "latitude");
                    String longitude = CursorUtils.getString(cursor, "longitude");
                    if (latitude == null && longitude == null) {
                        enabledButton = true;
                    }

                    setGridView();
                }
                break;
            case LOADER_STAMP_HISTORY:
                if (cursor.moveToFirst()) {
                    // complete is the number of uncleared rows, for example 3 of a quantity of 8.
                    complete = cursor.getCount();
                    updatedAt = cursor.getInt(cursor.getColumnIndex("updated_at"));
                } else {
                    complete = 0;
                    // With no uncleared rows, for example right after clearing, the newest row of
                    // any state still gives updatedAt so the interval countdown keeps working.
                    Cursor cursorUpdatedAt = getActivity().getContentResolver().query(AppProvider.contentUri("stamp_history_items"), null, "gadget_id = ?", new String[]{String.valueOf(gadgetId)}, "_id DESC");
                    if (cursorUpdatedAt.moveToFirst()) {
                        updatedAt = cursorUpdatedAt.getInt(cursorUpdatedAt.getColumnIndex("updated_at"));
                    }
                    cursorUpdatedAt.close();
                }
                // Called on both branches so that the counter and the timer refresh every time the
                // history changes.
                setGridView();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onClick(View v) {
        boolean clear = false;
        // A full card means the dialog is opened in clear mode instead of adding a stamp.
        if (complete == quantity)
            clear = true;

        StampCreateDialogFragment stampCreateDialogFragment = StampCreateDialogFragment.newInstance(token, sessionId, gadgetId, id, protection, clear);
        stampCreateDialogFragment.show(getFragmentManager(), getString(R.string.stamp));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stamp_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.stamp_history:
                // Replaces the fragment in the container with the history list and adds it to the
                // back stack, so Back returns here.
                getFragmentManager().beginTransaction().replace(R.id.container, StampHistoryFragment.newInstance(gadgetId)).addToBackStack(getString(R.string.stamp)).commit();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones this fragment does not handle.
        return true;
    }

    // Fewer than 10 stamps are shown as a grid, more as a counter in a scroll view
    private void setGridView() {
        if (quantity < 10) {
            gridView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);

            // setGridView runs once per loader result, so the old header and footer are removed
            // before new ones are added, which prevents duplicates.
            if (header != null)
                gridView.removeHeaderView(header);

            if (footer != null)
                gridView.removeFooterView(footer);

            setHeader();
            gridView.addHeaderView(header, null, false);
            setFooter(false);
            gridView.addFooterView(footer, null, false);

            // An odd quantity gets one extra slot, which is filled by the null padding below. For
            // example, 5 gives four photoUrl entries, then lastPhotoUrl, then null, for 6 cells.
            boolean oddQuantity = (quantity % 2 == 1);
            ArrayList<String> arrayListUrl;
            if (oddQuantity)
                arrayListUrl = new ArrayList<String>(quantity + 1);
            else
                arrayListUrl = new ArrayList<String>(quantity);

            // When a second photo exists, it replaces the image of the last stamp slot.
            if (lastPhotoUrl != null) {
                for (int i = 0; i < quantity - 1; i++) {
                    arrayListUrl.add(photoUrl);
                }

                arrayListUrl.add(lastPhotoUrl);
            } else {
                for (int i = 0; i < quantity; i++) {
                    arrayListUrl.add(photoUrl);
                }
            }

            // Pad an odd count with an empty cell
            if (oddQuantity) {
                arrayListUrl.add(null);
            }

            StampDataAdapter adapter = new StampDataAdapter(getActivity(), arrayListUrl, complete);
            gridView.setAdapter(adapter);
        } else {
            gridView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            if (stampLayout != null) {
                // The scroll layout is cleared completely before the header and footer are added
                // again.
                stampLayout.removeAllViews();
            }

            setHeader();
            stampLayout.addView(header);
            setFooter(true);
            stampLayout.addView(footer);
        }
    }

    /**
     * Builds a new footer on each call. viewCounter shows the "complete of quantity" text, which
     * is used only in the scroll layout.
     */
    private void setFooter(boolean viewCounter) {
        footer = View.inflate(getActivity(), R.layout.fragment_gadget_stamp_main_footer, null);
        TextView textViewCounter = (TextView) footer.findViewById(R.id.stamp_counter);
        if (viewCounter) {
            textViewCounter.setVisibility(View.VISIBLE);
            textViewCounter.setText(getString(R.string.stamp_counter, complete, quantity));
        } else {
            textViewCounter.setVisibility(View.GONE);
        }

        NumberProgressBar progressBar = (NumberProgressBar) footer.findViewById(R.id.progressBar);
        // The bar's range is quantity, so 3 of 8 stamps fills three eighths.
        progressBar.setMax(quantity);
        progressBar.setProgress(complete);
        TextView textViewDescription = null;
        // The description is rendered as HTML with clickable links. When it is null,
        // textViewDescription stays null.
        if (description != null) {
            textViewDescription = (TextView) footer.findViewById(R.id.description);
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(Html.fromHtml(description));
            textViewDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }

        button = (Button) footer.findViewById(R.id.button);
        if (enabledButton) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
            // On a full card the button offers clearing, and issuedMessage replaces the
            // description only if a description view was shown.
            if (quantity == complete) {
                button.setText(getString(R.string.clear_stamps));
                if (issuedMessage != null && textViewDescription != null) {
                    textViewDescription.setText(Html.fromHtml(issuedMessage));
                    textViewDescription.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } else {
            button.setVisibility(View.GONE);
        }

        // While the interval since the last stamp has not passed, hide the button and count down
        final LinearLayout linearLayoutTimer;
        Calendar calendar = Calendar.getInstance();
        // The current time in epoch seconds, for comparison with updatedAt.
        int now = (int) (calendar.getTimeInMillis() / 1000);
        // For example, with updatedAt 1000, an interval of 1800 and now 2000, 800 seconds remain,
        // so the timer runs 800000 ms. With updatedAt -1 and an interval of 0 no timer starts.
        if (timer != null)
            timer.cancel();
        if (updatedAt + intervalSeconds > now) {
            textViewTimer = (TextView) footer.findViewById(R.id.timer);
            linearLayoutTimer = (LinearLayout) footer.findViewById(R.id.linear_layout_timer);
            linearLayoutTimer.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);

            timer = (new CountDownTimer((updatedAt + intervalSeconds - now) * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    setTimer(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // The button reappears only if the item allows stamping, matching the check
                    // above.
                    if (enabledButton)
                        button.setVisibility(View.VISIBLE);
                    linearLayoutTimer.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    private void setHeader() {
        // The header is a single-line system list item showing the stamp title.
        header = View.inflate(getActivity(), android.R.layout.simple_list_item_1, null);
        ((TextView) header.findViewById(android.R.id.text1)).setText(title);
    }

    // Shows the remaining time as dd:hh:mm:ss
    private void setTimer(long millisUntilFinished) {
        // Splits whole seconds into days, hours, minutes and seconds. For example, 90061000 ms is
        // 90061 s, which becomes 1 day, 1 hour, 1 minute and 1 second and is shown as
        // "01:01:01:01".
        int second = (int) (millisUntilFinished / 1000);
        int day = second / (60 * 60 * 24);
        second = second - day * (60 * 60 * 24);

        int hours = second / (60 * 60);
        second = second - hours * (60 * 60);

        int minute = second / (60);
        second = second - minute * (60);

        String dayS, hourS, minuteS, secondS;

        // Each part is padded with a zero below 10, so days above 99 simply use more digits.
        if (day < 10) dayS = "0" + day;
        else dayS = String.valueOf(day);

        if (hours < 10) hourS = "0" + hours;
        else hourS = String.valueOf(hours);

        if (minute < 10) minuteS = "0" + minute;
        else minuteS = String.valueOf(minute);

        if (second < 10) secondS = "0" + second;
        else secondS = String.valueOf(second);

        textViewTimer.setText(dayS + ":" + hourS + ":" + minuteS + ":" + secondS);
    }
}
