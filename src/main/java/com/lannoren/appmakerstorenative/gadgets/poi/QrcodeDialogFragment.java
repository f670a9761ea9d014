/*
 * Shows one image from a URL in an alert dialog with an OK button. newInstance stores the URL in
 * the arguments, where it stays when the dialog is recreated. onCreateDialog builds a bare
 * ImageView, lets Glide load the URL into it with an error drawable, and wraps it in the dialog.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lannoren.appmakerstorenative.R;

/**
 * Shows a point of interest's QR code image in a dialog.
 */
public class QrcodeDialogFragment extends DialogFragment {

    private static final String IMAGE_URL = "image_url";

    public static QrcodeDialogFragment newInstance(String imageUrl) {
        QrcodeDialogFragment fragment = new QrcodeDialogFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        // A height from the start, so the image is loaded for a laid-out view.
        imageView.setMinimumHeight((int) (240 * getResources().getDisplayMetrics().density));
        // Glide loads asynchronously and ties the request to this fragment's lifecycle; the error
        // drawable replaces the image when loading fails.
        Glide.with(this).load(getArguments().getString(IMAGE_URL)).error(R.drawable.ic_no_image).into(imageView);
        // With a null listener the OK button only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setView(imageView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
