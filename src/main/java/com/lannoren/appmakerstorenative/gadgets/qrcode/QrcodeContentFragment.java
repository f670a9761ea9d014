/*
 * Shows one QR code item: it loads the item row whose id comes from the fragment arguments, sets
 * the activity title, and loads the row's image into the view once it is first laid out. The row's
 * type picks one action method, which fills the text view, the HTML description and a single
 * action button that launches a browse, mail, call or SMS intent. All of these read the shared
 * cursor field while it still points at that row, so they must run before onCreateView replaces it
 * with the app_content query. That second query supplies the viewuid for the share link, which
 * onCreateOptionsMenu puts into a share intent when the item had an image.
 */
package com.lannoren.appmakerstorenative.gadgets.qrcode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.bumptech.glide.Glide;

import org.apache.commons.lang3.StringUtils;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class QrcodeContentFragment extends Fragment {

    /**
     * Type values are matched against the row's "type" column in onCreateView; APPM and QRCODE are
     * the fixed pieces of the share link built after the app_content query.
     */
    public static final String PHONE = "phone";
    public static final String URL = "url";
    public static final String EMAIL = "email";
    public static final String SMS = "sms";
    public static final String TEXT = "text";
    public static final String APPM = "/appm/";
    public static final String QRCODE = "#qrcode-";

    private String phone;
    /**
     * The layout listener is never removed and fires on every layout pass, so this flag lets the
     * Glide load run only on the first pass.
     */
    private boolean globalLayout;
    /**
     * Set from the item's "image_original" column; a non-null value is the only condition for
     * inflating the share menu.
     */
    private String image = null;
    private String shareUrl;
    /**
     * Points at the item row until the app_content query replaces it; the action methods and
     * setDescription read from it in between.
     */
    private Cursor cursor;
    private Button buttonAction;
    private TextView textView;
    private LinearLayout linearLayout;
    private ImageView imageViewQrCode;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gadget_qrcode_content, container, false);
        imageViewQrCode = (ImageView) rootView.findViewById(R.id.imageViewQrCodeContentFragment);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // The same id selects the item row below and ends the share link after "#qrcode-".
        final long id = GadgetParamBundle.getParentId(bundle);

        textView = (TextView) rootView.findViewById(R.id.textViewQrCodeContentFragment);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutBottomContentFragment);

        // The selection is built by concatenation, e.g. id 42 gives "_id = 42"; since id is a
        // long, only digits and a minus sign can enter the string.
        cursor = getActivity().getContentResolver().query(
                AppProvider.getContentUri("qr_code_item"),
                null,
                "_id = " + id, null, null);

        String title = null, type = null;
        if (cursor.moveToFirst()) {
            title = cursor.getString(cursor.getColumnIndex("title"));
            image = cursor.getString(cursor.getColumnIndex("image_original"));
            type = cursor.getString(cursor.getColumnIndex("type"));
        }
        // If no row matches the id, title and type stay null, and a null type picks no content.
        getActivity().setTitle(title);

        //Image
        globalLayout = false;
        // The image load is deferred to the first layout pass of the image view rather than
        // started straight away; failures show ic_no_image.
        imageViewQrCode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!globalLayout) {
                    globalLayout = true;
                    Glide.with(getActivity())
                            .load(image)
                            .error(R.drawable.ic_no_image)
                            .into(imageViewQrCode);
                }
            }
        });

        //Choose content
        switch (type == null ? "" : type) {
            // Only these five values fill the content; any other type, including the empty string
            // used for null, leaves the text, description and button area as inflated.
            case URL:
                actionUrl();
                break;
            case EMAIL:
                actionEmail();
                break;
            case TEXT:
                actionText();
                break;
            case PHONE:
                actionPhone();
                break;
            case SMS:
                actionSms();
                break;
        }

        // This replaces the item cursor, which the action methods have already read, so that first
        // cursor is closed here.
        cursor.close();
        // No selection is given, so only the first app_content row's viewuid is used; with no rows
        // viewuid stays null and string concatenation writes "null" into the link.
        cursor = getActivity().getContentResolver().query(
                AppProvider.getContentUri("app_content"),
                null, null, null, null);
        String viewuid = null;
        if(cursor.moveToFirst()){
            viewuid = cursor.getString(cursor.getColumnIndex("viewuid"));
        }
        // Share link: <host>/appm/<viewuid>#qrcode-<id>
        shareUrl = "http://qrshare.example"
                + APPM + viewuid + QRCODE + id;
        cursor.close();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (image != null) {
            // The share action exists only when the item row had a non-null image value; otherwise
            // the menu stays as the superclass leaves it.
            inflater.inflate(R.menu.share_action, menu);
            MenuItem item = menu.findItem(R.id.menu_item_share);
            ShareActionProvider shareActionProvider = (ShareActionProvider)
                    MenuItemCompat.getActionProvider(item);
            shareActionProvider.setShareIntent(getDefaultShareIntent());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sends the share link built in onCreateView as plain text, so the chosen app receives the URL
     * as the message body.
     */
    private Intent getDefaultShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        return intent;
    }

    /**
     * Reads the "link" column, shows it as text and adds a button that opens it; moveToFirst
     * repositions the cursor onCreateView already read, so an empty result adds no button.
     */
    private void actionUrl() {

        if (cursor.moveToFirst()) {
            final String url = cursor.getString(cursor.getColumnIndex("link"));
            textView.setText(url);

            //Description
            setDescription();

            //Button
            addButton();
            buttonAction.setText(getString(R.string.go_site));
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with the parsed link lets the system choose a handler for
                    // whatever scheme the stored link carries.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            };

            // if you specified the style to highlight links
            Linkify.addLinks(textView, Linkify.ALL);

            // Certainly your application still works if you remove it
            textView.getLinksClickable();

            buttonAction.setOnClickListener(click);
        }
    }

    /**
     * The same listener is attached to both the text view and the button, so tapping either opens
     * a mail app; if none is installed the ActivityNotFoundException is turned into a short toast.
     */
    private void actionEmail() {
        if (cursor.moveToFirst()) {
            final String email = cursor.getString(cursor.getColumnIndex("email"));
            textView.setText(email);

            //Description
            setDescription();

            //Button
            addButton();
            buttonAction.setText(getString(R.string.send_mail));
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setType("message/rfc822");
                    intent.setData(Uri.parse("mailto:" + email));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toaster.showShort(getActivity(), getString(R.string.no_installed_email_client));
                    }
                }
            };

            // if you specified the style to highlight links
            Linkify.addLinks(textView, Linkify.ALL);

            textView.setOnClickListener(click);
            buttonAction.setOnClickListener(click);
        }

    }

    private void actionText() {
        if (cursor.moveToFirst()) {
            final String text = cursor.getString(cursor.getColumnIndex("text"));
            textView.setText(text);
        }
    }

    /**
     * The number goes into a field and is prefixed at click time, e.g. "123" and "+123" both dial
     * "tel:+123"; this type sets the description and button but not the text view.
     */
    private void actionPhone() {
        if (cursor.moveToFirst()) {
            phone = cursor.getString(cursor.getColumnIndex("phone"));

            //Description
            setDescription();

            //Button
            addButton();
            buttonAction.setText(getString(R.string.call));
            buttonAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tel;
                    if (phone.startsWith("+")) {
                        tel = "tel:" + phone;
                    } else {
                        tel = "tel:+" + phone;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(tel));
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Shows the message text and adds a send button; unlike the other actions it does not call
     * setDescription.
     */
    private void actionSms() {
        if (cursor.moveToFirst()) {
            final String smsPhone = cursor.getString(cursor.getColumnIndex("sms_phone"));
            final String smsText = cursor.getString(cursor.getColumnIndex("sms_text"));
            textView.setText(smsText);

            //Button
            addButton();
            buttonAction.setText(getString(R.string.send_sms));
            buttonAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One plus leads the number, so both "123" and "+123" become "smsto:+123".
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+" + StringUtils.removeStart(smsPhone, "+")));
                    // The message text travels as the "sms_body" extra so the messaging app opens
                    // with it prefilled.
                    intent.putExtra("sms_body", smsText);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Reads "description" from the cursor's current row, so it must be called while the cursor is
     * on the item row, after a successful moveToFirst.
     */
    private void setDescription() {
        final String description = cursor.getString(cursor.getColumnIndex("description"));
        //Html Text View
        HtmlTextView htmlTextView;

        htmlTextView = (HtmlTextView) rootView.findViewById(R.id.htmlTextViewQrCodeContentFragment);
        htmlTextView.setHtmlFromString(description, false);
    }

    /**
     * Creates a new full-width button on each call and appends it to the bottom layout;
     * buttonAction then refers only to the newest one, and each action method calls this at most
     * once.
     */
    private void addButton(){
        buttonAction = new Button(getActivity());
        buttonAction.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        linearLayout.addView(buttonAction);
    }
}
