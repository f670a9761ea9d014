/*
 * Shows the detail screen for one point-of-interest item. A cursor loader queries that item's row
 * by the current item id. When the row arrives, onLoadFinished fills mPoiItem and initViews binds
 * the title, the backdrop image, the HTML description and one button per active contact channel;
 * if there is no row, the activity is closed instead. Button taps and the map menu entry all read
 * the same mPoiItem and turn its stored values into view intents, a QR code dialog, or a map
 * screen that receives the item's coordinates. The views must be looked up in onCreateView before
 * a load result is bound.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.ImageAndroidSize;
import com.bumptech.glide.Glide;
import com.etiennelawlor.trestle.library.Span;
import com.etiennelawlor.trestle.library.Trestle;

import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PoiDetailFragment extends BaseGadgetFragment implements View.OnClickListener {
    private CollapsingToolbarLayout mCollapsingToolBar;
    private ImageView mImageBackdrop;
    /**
     * Loaded item shared by the binding, click and menu handlers; it stays null until the first
     * load result arrives.
     */
    private DataStore.PoiGadgetItem mPoiItem;
    private HtmlTextView mInfoTextView;
    private View mInfoLabelView;
    private Button mFacebookButton;
    private Button mSmsButton;
    private Button mYoutubeButton;
    private Button mContactsButton;
    private Button mCallButton;
    private Button mQrCodeButton;

    /**
     * Queries the whole row of the item the fragment currently shows; the null projection,
     * selection and sort order return every column with no filter.
     */
    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int loaderId, Bundle params) {
        return new CursorLoader(getActivity(),
                AppProvider.contentUri("poi_item", getCurrentItemId()),
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A fresh item object is made per load, so a reload never keeps values from an earlier
        // row.
        mPoiItem = new DataStore.PoiGadgetItem();
        if (data.moveToFirst()) {
            mPoiItem.fromValues(data);
            initViews(mPoiItem);
        } else {
            // With no matching row there is nothing to show, so the hosting activity is closed
            // rather than leaving an empty screen.
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_poi_detail_item, container, false);

        mCollapsingToolBar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        mImageBackdrop = (ImageView) rootView.findViewById(R.id.backdrop);
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        mInfoTextView = (HtmlTextView) rootView.findViewById(R.id.info);
        mInfoLabelView =  rootView.findViewById(R.id.info_label);

        mFacebookButton = (Button) rootView.findViewById(R.id.facebook);
        mSmsButton = (Button) rootView.findViewById(R.id.sms);
        mYoutubeButton = (Button) rootView.findViewById(R.id.youtube);
        mContactsButton = (Button) rootView.findViewById(R.id.contacts);
        mCallButton = (Button) rootView.findViewById(R.id.call);
        mQrCodeButton = (Button) rootView.findViewById(R.id.qrcode);

        // Making the layout's toolbar the action bar is what lets the menu inflated in
        // onCreateOptionsMenu appear in it.
        getSupportActivity().setSupportActionBar(toolbar);

        return rootView;
    }

    private void initViews(DataStore.PoiGadgetItem poiItem) {
        mCollapsingToolBar.setTitle(poiItem.getName());

        // The logo variant is chosen to fit the backdrop view's size, then center-cropped to fill
        // it.
        Glide.with(this).load(poiItem.getLogo().getSize(ImageAndroidSize.getImageBestFitSize(mImageBackdrop)))
                .centerCrop()
                .into(mImageBackdrop);

        final Context c = getActivity();

        // An empty or null description hides the label view, and the text view is left untouched
        // in that case.
        if (TextUtils.isEmpty(mPoiItem.getDescription())) {
            mInfoLabelView.setVisibility(View.GONE);
        } else {
            mInfoTextView.setHtmlFromString(mPoiItem.getDescription(), false);
        }

        // Every channel follows this pattern: the listener and two-line label are set only when
        // the channel is active, but visibility is set in both cases, so an inactive channel's
        // button is always hidden.
        if (mPoiItem.isFacebookIsActive()) {
            mFacebookButton.setOnClickListener(this);
            mFacebookButton.setText(formatWithLabel(c, R.string.poi_facebook, mPoiItem.getFacebookUrl()));
        }
        mFacebookButton.setVisibility(mPoiItem.isFacebookIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isSmsIsActive()) {
            mSmsButton.setOnClickListener(this);
            // The number is formatted for display only; a tap uses the raw stored value.
            mSmsButton.setText(formatWithLabel(c, R.string.poi_sms, PhoneNumberUtils.formatNumber(mPoiItem.getSmsPhone())));
        }
        mSmsButton.setVisibility(mPoiItem.isSmsIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isYoutubeIsActive()) {
            mYoutubeButton.setOnClickListener(this);
            mYoutubeButton.setText(formatWithLabel(c, R.string.poi_youtube, mPoiItem.getYoutubeUrl()));
        }
        mYoutubeButton.setVisibility(mPoiItem.isYoutubeIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isContactIsActive()) {
            mContactsButton.setOnClickListener(this);
            mContactsButton.setText(formatWithLabel(c, R.string.poi_contacts,mPoiItem.getEmail()));
        }
        mContactsButton.setVisibility(mPoiItem.isContactIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isCallIsActive()) {
            mCallButton.setOnClickListener(this);
            mCallButton.setText(formatWithLabel(c, R.string.poi_call,PhoneNumberUtils.formatNumber(mPoiItem.getCallPhone())));
        }
        mCallButton.setVisibility(mPoiItem.isCallIsActive() ?  View.VISIBLE : View.GONE);

        // The QR button gets a listener but no text, so it keeps the label from its layout.
        if (mPoiItem.isQrIsActive()) {
            mQrCodeButton.setOnClickListener(this);
        }
        mQrCodeButton.setVisibility(mPoiItem.isQrIsActive() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.poi_menu, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.open_on_map:
                // The fragment's own arguments are wrapped and extended with the item's latitude
                // and longitude, so the map screen opens with the same gadget parameters plus the
                // point to show.
                // Before the item has loaded there is no point to show, and nothing opens.
                if (mPoiItem != null) {
                    GadgetParamBundle b = new GadgetParamBundle(getArguments());
                    GadgetActivityNoActionBar.start(getActivity(), PoiMapFragment.class.getCanonicalName(),
                            PoiMapFragment.addLatLonParamsToBundle(b.getBundle(),
                                    mPoiItem.getLatitude(), mPoiItem.getLongitude())
                    );
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that come before the first load result. After that, each case passes the
        // matching stored value, with a scheme prefix where needed, to launchActivityView.
        if (mPoiItem != null) {
            final Context c = getActivity();
            switch (v.getId()) {
                case R.id.facebook:
                    launchActivityView(c, mPoiItem.getFacebookUrl());
                    break;
                case R.id.sms:
                    // For example, a stored number 5551234 becomes sms:5551234, which ACTION_VIEW
                    // hands to an app that handles that scheme.
                    final String smsUrl = checkAndAddProtocol(mPoiItem.getSmsPhone(), "sms");
                    launchActivityView(c, smsUrl);
                    break;
                case R.id.youtube:
                    launchActivityView(c, mPoiItem.getYoutubeUrl());
                    break;
                case R.id.contacts:
                    final String emailUrl = checkAndAddProtocol(mPoiItem.getEmail(), "mailto");
                    launchActivityView(c, emailUrl);
                    break;
                case R.id.call:
                    final String callUrl = checkAndAddProtocol(mPoiItem.getCallPhone(), "tel");
                    launchActivityView(c, callUrl);
                    break;
                case R.id.qrcode:
                    // The QR image variant is picked by the screen's size key ("android_800"), and
                    // the dialog is tagged with its class's simple name.
                    final String size = "android_" + ImageAndroidSize.getImageAndroidSize(c);
                    QrcodeDialogFragment.newInstance(mPoiItem.getQrImage().getSize(size))
                        .show(getFragmentManager(), QrcodeDialogFragment.class.getSimpleName());
                    break;
            }
        }
    }

    /**
     * Prepends protoToAdd and a colon unless the text already starts with protoToAdd. For example,
     * ("123", "tel") gives "tel:123", while "tel:123" is returned unchanged. The check is a
     * case-sensitive prefix match on the scheme without its colon.
     */
    private static String checkAndAddProtocol(String source, String protoToAdd) {
        return !source.startsWith(protoToAdd) ? protoToAdd + ":" + source : source;

    }

    private static void launchActivityView(Context c, String url) {
        // Any failure to start the view, such as no installed app handling the URI, is caught and
        // only logged, so a bad stored value does not crash the screen.
        try {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("PoDetail", "Cant start view with url: " + url);
        }
    }

    /**
     * Builds the button text from two spans. The first is the label resource's text plus a
     * newline, at 70% size in the secondary gray color. The second is the value in the default
     * style, giving a small gray caption above the value.
     */
    private static CharSequence formatWithLabel(Context c, @StringRes int labelRes, String main) {
        List<Span> spans = new ArrayList<>(2);
        final String label = c.getString(labelRes);
        spans.add(new Span.Builder(label + "\n")
                .relativeSize(0.7f)
                .foregroundColor(R.color.secondary_gray).build());
        spans.add(new Span.Builder(main).build());
        return Trestle.getFormattedText(c, spans);
    }
}
