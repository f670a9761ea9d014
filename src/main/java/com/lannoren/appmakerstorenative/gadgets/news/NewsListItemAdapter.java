/*
 * Binds news rows from a cursor into list items. newView inflates the item layout and caches its
 * four views in a ViewHolder set as the view's tag. bindView fills those views from the title,
 * description, pub_date and url_image columns for each row the list shows. Recycled views pass
 * through bindView again, so each field is set on every bind, including clearing the date. The two
 * SimpleDateFormat fields are shared by every bind of one adapter.
 */
package com.lannoren.appmakerstorenative.gadgets.news;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.Glider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsListItemAdapter extends CursorAdapter {

    /**
     * Parses feed dates with English day and month names, so English feeds parse whatever the
     * device locale is.
     */
    private SimpleDateFormat feedDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
    /**
     * Formats dates for display in the device locale, with the full month name.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());

    public NewsListItemAdapter(Context context, Cursor cursor) {
        // Flag 0 registers no content observer, so the list refreshes only when a new cursor is
        // handed to the adapter.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_gadget_news_secondary_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitleNewsSecondFragmentItem);
        viewHolder.textViewDate = (TextView) view.findViewById(R.id.textViewDateNewsSecondFragmentItem);
        viewHolder.imageView = (ImageView) view.findViewById(R.id.imageViewNewsSecondFragmentItem);
        viewHolder.textViewDescription = (TextView) view.findViewById(R.id.text_view_description);

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.textViewTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
        // Caps the stripped description at four lines per item.
        viewHolder.textViewDescription.setMaxLines(4);
        // Tags are stripped first, then entities are decoded, so the text shows with no markup. An
        // item without a description shows none.
        String description = CursorUtils.getString(cursor, "description");
        if (description == null) {
            description = "";
        }
        viewHolder.textViewDescription.setText(Html.fromHtml(description.replaceAll("<.*?>","")));
        String date = cursor.getString(cursor.getColumnIndex("pub_date"));
        // Cleared first because a recycled view may still show the previous row's date.
        viewHolder.textViewDate.setText("");
        if (date != null) {
            try {
                // Input must match the pattern, e.g. "Tue, 3 Jun 2014 10:00:00 GMT" becomes "3
                // June 2014" in English. On a parse failure or a null date, the date view stays
                // empty.
                Date publicationDate = feedDateFormat.parse(date);
                viewHolder.textViewDate.setText(displayDateFormat.format(publicationDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Prefer the first image link found in the description over the stored image URL
        String imageUrl = null;
        // Matches an http or https address made of slash-separated segments that ends in lowercase
        // .jpg, .gif or .png. The raw description, still holding its tags, is searched, so an
        // image address inside an img tag is found.
        Pattern pattern = Pattern.compile("(http(s?):/)(/[^/]+)+\\.(?:jpg|gif|png)");
        Matcher matcher = pattern.matcher(description);
        if (matcher.find()) {
            imageUrl = matcher.group();
        }
        if (imageUrl == null) {
            imageUrl = cursor.getString(cursor.getColumnIndex("url_image"));
        }

        // With neither source, the image view is hidden, so a recycled row does not keep showing
        // the previous row's image.
        if (imageUrl != null) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            Glider.showDontTransform(context, imageUrl, viewHolder.imageView);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views found once in newView so that bindView does not search the layout again for
     * every row.
     */
    private class ViewHolder {
        TextView textViewTitle;
        TextView textViewDate;
        ImageView imageView;
        TextView textViewDescription;
    }
}
