/*
 * Shows one links_item row in a WebView. onCreateView inflates the layout, turns on JavaScript and
 * starts the loader with the fragment's arguments, from which GadgetParamBundle takes the parent
 * id used as the row _id. When the cursor arrives, the row's url is loaded into the page and given
 * to the button, which opens the same address in another app through ACTION_VIEW. Both steps
 * happen only when CheckInternetConnection reports a connection; otherwise the page stays blank
 * and the button does nothing.
 */
package com.lannoren.appmakerstorenative.gadgets.links;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

public class LinksContentFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id; onCreateLoader and onLoadFinished both switch on it to recognise this query.
     */
    public static final int LOADER = 1;

    private WebView webView;

    private Button button;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_links_content, container, false);

        webView = (WebView) rootView.findViewById(R.id.webView);
        button = (Button) rootView.findViewById(R.id.button);

        final WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        // The arguments are passed on as the loader bundle because onCreateLoader reads the parent
        // id from them. The views are looked up before this call because a finished load writes to
        // webView and button.
        getLoaderManager().initLoader(LOADER, getArguments(), this);

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cursorLoader = null;
        switch (i) {
            case LOADER:
                long id = GadgetParamBundle.getParentId(bundle);
                // Selects the single row whose _id equals the parent id, with all columns and no
                // sort order; an id of 42 becomes the selection argument "42".
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri("links_item"), null, "_id = ?", new String[]{String.valueOf(id)}, null);
            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER:
                // An empty cursor leaves both the page and the button untouched.
                if (cursor.moveToFirst()) {
                    final String url = cursor.getString(cursor.getColumnIndex("url"));
                    if (CheckInternetConnection.isConnect(getActivity())) {
                        webView.loadUrl(url);
                        // The listener captures url as a final local. It is attached only on a
                        // connected load, so when offline the button has no handler.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}
}
