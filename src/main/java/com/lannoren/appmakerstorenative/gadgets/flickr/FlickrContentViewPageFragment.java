/*
 * Shows a swipeable pager of Flickr items that opens on a chosen item. The fragment reads the item
 * list and the start index from its arguments. It passes them, with the title text view and the
 * progress bar, to FlickrPagerAdapter, then selects the start page.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;

import java.util.ArrayList;

public class FlickrContentViewPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_gadget_flickr_content_view_page, container, false);

        TextView textViewTitle = (TextView) rootView.findViewById(R.id.textView_title);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // The arguments must be set before this runs, or this call returns null and the next line
        // throws; getInt returns 0 when "position" is absent.
        Bundle bundle = this.getArguments();
        int position = bundle.getInt("position");

        ArrayList <FlickrItem> flickrItemList = bundle.getParcelableArrayList("flickr_data_items");
        FlickrPagerAdapter adapter = new FlickrPagerAdapter(getActivity(), flickrItemList, textViewTitle, progressBar);

        viewPager.setAdapter(adapter);
        // This runs after setAdapter so the pager has pages to select; position 3 opens on the
        // fourth item.
        viewPager.setCurrentItem(position);
        // ViewPager takes the page margin in pixels, so adjacent pages are 8 px apart.
        viewPager.setPageMargin(8);

        return rootView;
    }
}
