/*
 * Shows one goods item read from the app's content provider and offers a share link, plus, when
 * the item has a link, a button that opens it in a browser. onCreateView loads the goods_item row
 * whose _id is the parent id from the arguments, and fills in the name, the image through Picasso,
 * and the HTML description. It then reads viewuid from the first app_content row to build
 * shareUrl. onCreateOptionsMenu puts that shareUrl into the share intent of the share action.
 */
package com.lannoren.appmakerstorenative.gadgets.goods;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.squareup.picasso.Picasso;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class GoodsContentFragment extends Fragment {

    /**
     * These pieces sit between the host and the ids: with viewuid "abc" and id 7, shareUrl ends in
     * "/appm/abc#goods-7".
     */
    public static final String APPM = "/appm/";
    public static final String GOODS = "#goods-";

    private String shareUrl;
    /**
     * This is a field rather than a local so the click listener reads the final, possibly
     * prefixed, value.
     */
    private String link = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_goods_content, container, false);

        // Without this, onCreateOptionsMenu is not called and no share action appears.
        setHasOptionsMenu(true);

        //get id goods
        Bundle bundle = this.getArguments();
        long id = GadgetParamBundle.getParentId(bundle);

        TextView textViewName = (TextView) rootView.findViewById(R.id.textViewNameGoodsContent);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageViewGoodsContent);
        HtmlTextView htmlTextViewDescription = (HtmlTextView) rootView.findViewById(R.id.htmlTextViewGoodsContent);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutBottomGoodsContent);
        // The id is bound through the "?" placeholder as a string.
        Cursor cursor = getActivity().getContentResolver().query(
                AppProvider.contentUri("goods_item"),
                null,
                "_id = ?",
                new String [] {Long.toString(id)},
                null);
        // If no row matches, the views stay empty, no button is added and link stays null.
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("title"));
            String urlImage = cursor.getString(cursor.getColumnIndex("photo_original"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            link = cursor.getString(cursor.getColumnIndex("link"));

            textViewName.setText(name);
            Picasso
                    .with(getActivity())
                    .load(urlImage)
                    .into(imageView);

            htmlTextViewDescription.setHtmlFromString(description, false);

            // A null or empty link adds no button.
            if (link != null && !link.equals("")) {
                Button buttonAction = new Button(getActivity());
                buttonAction.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                buttonAction.setText(getString(R.string.go_site));

                if (!link.startsWith("http") && !link.startsWith("https")) {
                    link = "http://" + link;
                }

                buttonAction.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The link is parsed at click time, using the value after prefixing.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(browserIntent);
                    }
                });
                linearLayout.addView(buttonAction);
            }
        }
        // The first cursor is closed before the variable is reused for the second query.
        cursor.close();
        cursor = getActivity().getContentResolver().query(
                AppProvider.contentUri("app_content"),
                null,
                null,
                null,
                null);

        String viewUid = null;
        // Only the first app_content row's viewuid is used.
        if (cursor.moveToFirst()) {
            viewUid = cursor.getString(cursor.getColumnIndex("viewuid"));
        }

        shareUrl = "http://store-builder.example" + APPM + viewUid + GOODS + String.valueOf(id);
        cursor.close();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_action, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_item_share);
        ShareActionProvider shareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
        // The share intent is built once, here, from the shareUrl value at that moment.
        shareActionProvider.setShareIntent(getDefaultShareIntent());
        super.onCreateOptionsMenu(menu, inflater);
    }

    private Intent getDefaultShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The link is shared as plain text in EXTRA_TEXT.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        return intent;
    }
}
