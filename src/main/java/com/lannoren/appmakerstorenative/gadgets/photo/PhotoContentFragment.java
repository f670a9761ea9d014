/*
 * Shows the photos of one photo gadget in a swipeable ViewPager and keeps a share action pointed
 * at the current photo. onCreate reads the gadget id and the starting position, then starts the
 * loader. The loader queries photo_item rows for that parent id in position order, and
 * onLoadFinished turns them into PhotoItem objects plus a parallel list of row ids before handing
 * the items to PhotoGadgetPagerAdapter. A single ACTION_SEND intent is shared by the options menu,
 * the load and the page listener, which rewrites its text whenever a page is selected. The current
 * position is saved across recreation.
 */
package com.lannoren.appmakerstorenative.gadgets.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

import java.util.ArrayList;
import java.util.List;

public class PhotoContentFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int LOADER = 1;

    /**
     * Key for the page index, used both in the arguments and in the saved state.
     */
    public static final String POSITION = "position";

    /**
     * APPM and PHOTO are path pieces that setShareText joins into the share text.
     */
    public static final String APPM = "/appm/";
    public static final String PHOTO = "#photo_";

    private int position = 0;

    private ViewPager viewPager;

    private TextView textViewTitle;
    private TextView textViewDescription;

    /**
     * Parallel to photoIds: index i of each list comes from the same cursor row, so setShareText
     * can read both with one position.
     */
    private List<PhotoItem> photoItemList;
    private List<Integer> photoIds;

    private long gadgetId;

    private String shareText;

    /**
     * Created once and then updated in place by the menu, the load and the page listener.
     */
    private Intent intent = new Intent(Intent.ACTION_SEND);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();

        // The gadget id is the parent id of the gadget parameters.
        gadgetId = GadgetParamBundle.getParentId(bundle);

        if (savedInstanceState != null) {
            // A position saved before recreation takes precedence over the starting position in
            // the arguments.
            position = savedInstanceState.getInt(POSITION);
        } else {
            position = bundle.getInt(POSITION);
        }

        // An empty bundle is enough because onCreateLoader reads the gadgetId field, not its
        // bundle.
        getLoaderManager().initLoader(LOADER, Bundle.EMPTY, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with the light app theme, whatever the hosting activity's theme is.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Light);

        LayoutInflater contextInflater = inflater.cloneInContext(contextThemeWrapper);

        View rootView = contextInflater.inflate(R.layout.fragment_gadget_photo_content, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        textViewTitle = (TextView) rootView.findViewById(R.id.textView_title);
        textViewDescription = (TextView) rootView.findViewById(R.id.text_view_description);

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER:
                // Takes only this gadget's rows, sorted by their position column, so the pager
                // index follows the stored order.
                cursorLoader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("photo_item"),
                        null,
                        "parent_id = ?",
                        new String[]{String.valueOf(gadgetId)}, "position");
                break;
            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER:
                // Each load builds fresh lists that replace those from any earlier load.
                photoItemList = new ArrayList<>(cursor.getCount());
                photoIds = new ArrayList<>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    int columnIndexOfTitle = cursor.getColumnIndex("title");
                    int columnIndexOfDescription = cursor.getColumnIndex("description");
                    int columnIndexOfUrl = cursor.getColumnIndex("photo_original");
                    int columnIndexOfId = cursor.getColumnIndex("_id");
                    do {
                        String title = cursor.getString(columnIndexOfTitle);
                        String description = cursor.getString(columnIndexOfDescription);
                        String image = cursor.getString(columnIndexOfUrl);
                        photoItemList.add(new PhotoItem(title, description, image));

                        int id = cursor.getInt(columnIndexOfId);
                        photoIds.add(id);

                    } while(cursor.moveToNext());
                }

                // The title and description views are handed to the adapter together with the
                // items.
                PhotoGadgetPagerAdapter adapter = new PhotoGadgetPagerAdapter(getActivity(), photoItemList, textViewTitle, textViewDescription);
                viewPager.setAdapter(adapter);
                // position comes from the saved state or from the arguments.
                viewPager.setCurrentItem(position);
                // Leaves eight pixels between pages.
                viewPager.setPageMargin(8);
                viewPager.addOnPageChangeListener(onPageChangeListener);

                // With no rows there is no page to share. The pager keeps its page within the list,
                // and the text goes into the share intent too, in case the menu was built first.
                if (!photoItemList.isEmpty()) {
                    // Uses the pager's actual page rather than position, so an out-of-range
                    // request does not index past the lists.
                    setShareText(viewPager.getCurrentItem());
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_action, menu);

        MenuItem menuItemShare = menu.findItem(R.id.menu_item_share);
        // The cast assumes the share_action menu item declares the support-library
        // ShareActionProvider.
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItemShare);

        intent.setType("text/plain");
        // If the menu is built before the first load finishes, shareText is still null here; the
        // load then puts the text into this intent.
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        shareActionProvider.setShareIntent(intent);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Rebuilds the text for the newly selected page before the extra is swapped.
            setShareText(position);

            intent.removeExtra(Intent.EXTRA_TEXT);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);

            // Stores the page so that onSaveInstanceState records it; the parameter shadows the
            // field, which is why the name is qualified.
            PhotoContentFragment.this.position = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void setShareText(int position) {
        // Joins the photo's title, a fixed web address, APPM, a string resource, PHOTO, the gadget
        // id and the row id in brackets. For example, gadget 7 and row 12 end the text with
        // #photo_7[12]. position must be a valid index in both lists.
        shareText = photoItemList.get(position).getTitle() + " http://gallery-share.example" + APPM + getResources().getString(R.string.api_key) + PHOTO + gadgetId + "[" + photoIds.get(position) + "]";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putInt(POSITION, position);
    }
}
