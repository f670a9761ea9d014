package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.Glider;

import java.util.ArrayList;

/**
 * The cells of the stamp card: one stamp image per url. The first complete cells are stamped and
 * show the image in full; the others show it faded. A null url is an empty padding cell.
 */
public class StampDataAdapter extends BaseAdapter {

    private static final float NOT_STAMPED_ALPHA = 0.25f;

    private Context context;
    private ArrayList<String> urls;
    private int complete;

    public StampDataAdapter(Context context, ArrayList<String> urls, int complete) {
        this.context = context;
        this.urls = urls;
        this.complete = complete;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.fragment_gadget_stamp_grid_item, parent, false);
        }
        String url = urls.get(position);
        if (url == null) {
            imageView.setImageDrawable(null);
        } else {
            Glider.show(context, url, imageView);
        }
        imageView.setAlpha(position < complete ? 1f : NOT_STAMPED_ALPHA);
        return imageView;
    }
}
