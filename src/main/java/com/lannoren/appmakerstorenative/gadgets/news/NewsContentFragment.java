/*
 * Shows one news item built entirely from the fragment arguments, with no loader. The title goes
 * to the activity title, url_image goes into the image view through Glider, the HTML body goes
 * into a WebView, and link sits behind the button. The arguments bundle is kept in a field so that
 * the click handler can read link later.
 */
package com.lannoren.appmakerstorenative.gadgets.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.Glider;

public class NewsContentFragment extends Fragment {

    public static final String ITEM_RSS = "itemRSS";

    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_gadget_news_content, container, false);

        bundle = getArguments();

        getActivity().setTitle(bundle.getString("title"));

        ImageView newsImage = (ImageView) rootView.findViewById(R.id.imageView);
        Glider.showDontTransform(getActivity(), bundle.getString("url_image"), newsImage);

        WebView webView = (WebView) rootView.findViewById(R.id.webView);

        // content is preferred, and description is the fallback when content is absent. With null
        // base and history URLs, the markup is rendered as standalone data.
        if (bundle.getString("content") != null) {
            webView.loadDataWithBaseURL(null, bundle.getString("content"), "text/html", "UTF-8", null);
        } else {
            webView.loadDataWithBaseURL(null, bundle.getString("description"), "text/html", "UTF-8", null);
        }

        Button button = (Button) rootView.findViewById(R.id.button);
        button.setText(getString(R.string.go_site));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads link from the stored bundle when the button is clicked, and opens it in
                // whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("link")));
                startActivity(intent);
            }
        });

        return rootView;
    }
}
