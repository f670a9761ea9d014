/*
 * Builds one ImageView per Flickr item and loads its image with Glide. It also drives a title view
 * and a progress bar that sit outside the pager. When Glide finishes a page, whether it succeeds
 * or fails, the page's position is added to the loaded list. notifyDataSetChanged then makes the
 * pager repopulate, which calls setPrimaryItem again. That call hides the bar once the front
 * page's position is in the list. Both instantiateItem and setPrimaryItem read items by the
 * pager's position.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * One page per Flickr photo; the title view outside the pager shows the page in front, and the
 * progress bar shows while that page's photo loads.
 */
public class FlickrPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final ArrayList<FlickrItem> items;
    private final TextView textViewTitle;
    private final ProgressBar progressBar;
    /**
     * Positions whose image load has ended, failures included, so a broken image does not leave
     * the bar showing. Entries are only ever added, so a page loaded twice appears twice; contains
     * only checks presence.
     */
    private final ArrayList<Integer> loaded = new ArrayList<>();

    public FlickrPagerAdapter(Activity activity, ArrayList<FlickrItem> items, TextView textViewTitle, ProgressBar progressBar) {
        this.activity = activity;
        this.items = items;
        this.textViewTitle = textViewTitle;
        this.progressBar = progressBar;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so the page key and its view are the same
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(activity).load(items.get(position).getUrlImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return onLoaded();
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return onLoaded();
                    }

                    private boolean onLoaded() {
                        // position is the final parameter captured by this listener, so each page
                        // records its own index.
                        loaded.add(position);
                        // Without this refresh the pager would not rerun setPrimaryItem, and the
                        // bar would stay over a front page that has finished loading.
                        notifyDataSetChanged();
                        // Returning false lets Glide carry on with its default handling, which on
                        // success puts the drawable into imageView.
                        return false;
                    }
                })
                .into(imageView);
        // The pager does not add the page itself; the view must be in the container before it is
        // returned.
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
        textViewTitle.setText(items.get(position).getTitle());
        // For example, swiping to position 3 while its load is pending shows the bar; once 3 is
        // added to loaded, the refresh hides it.
        progressBar.setVisibility(loaded.contains(position) ? View.GONE : View.VISIBLE);
    }
}
