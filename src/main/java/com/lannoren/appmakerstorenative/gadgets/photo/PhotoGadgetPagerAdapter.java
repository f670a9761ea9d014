/*
 * Creates a FIT_CENTER ImageView for each photo and has Glide load its image url. Whenever the
 * pager reports its front page, two text views outside the pager are updated. Pages are identified
 * by their own views, so destroyItem only removes that view. The item list, read by position, is
 * the only state shared.
 */
package com.lannoren.appmakerstorenative.gadgets.photo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One page per photo, showing its image; the title and description views outside the pager show
 * the page currently in front.
 */
public class PhotoGadgetPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<PhotoItem> photoItems;
    private final TextView textViewTitle;
    private final TextView textViewDescription;

    public PhotoGadgetPagerAdapter(Context context, List<PhotoItem> photoItems, TextView textViewTitle, TextView textViewDescription) {
        this.context = context;
        this.photoItems = photoItems;
        this.textViewTitle = textViewTitle;
        this.textViewDescription = textViewDescription;
    }

    @Override
    public int getCount() {
        return photoItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so page key and view are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(photoItems.get(position).getImageUrl()).into(imageView);
        // The pager does not add the page; it must be in the container before being returned.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this again when the front page changes, so the texts follow each swipe.
        PhotoItem item = photoItems.get(position);
        textViewTitle.setText(item.getTitle());
        textViewDescription.setText(item.getDescription());
    }
}
