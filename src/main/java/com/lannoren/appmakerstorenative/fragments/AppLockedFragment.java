package com.lannoren.appmakerstorenative.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;

/**
 * Use the {@link AppLockedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AppLockedFragment extends BaseAppFragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AppLockedFragment.
     */
    public static AppLockedFragment newInstance() {
        // Takes no arguments, so there is nothing to put in a bundle.
        AppLockedFragment fragment = new AppLockedFragment();
        return fragment;
    }
    public AppLockedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_locked, container, false);
        // The locked view opens the pricing page in whatever app handles ACTION_VIEW for the URL;
        // if no app can handle it, startActivity throws ActivityNotFoundException.
        view.findViewById(R.id.app_locked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pricingUrl = "http://builder.example/pricing_plan";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pricingUrl));
                startActivity(i);
            }
        });

        return view;
    }
}
