/*
 * Shows a dialog where the user types a code and sends it as a CreateAndClearStampByTokenRequest
 * run by RoboSpice. The request also carries the token, session id, gadget id, id and the
 * protection and clear flags passed in through newInstance. onCreateView reads those arguments
 * back and wires both buttons to onClick. While the request runs, a non-cancelable progress dialog
 * is shown. On success a toast appears and the dialog closes; on failure an error message is
 * picked from the exception.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.ApiSpiceService;
import com.lannoren.appmakerstorenative.data.network.request.CreateAndClearStampByTokenRequest;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.StringTokenizer;

public class StampCreateDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys for the newInstance arguments; they only need to match between newInstance and
     * onCreateView.
     */
    private static final String TOKEN = "token";
    private static final String SESSION_ID = "sessionId";
    private static final String GADGET_ID = "gadgetId";
    private static final String ID = "id";
    private static final String PROTECTION = "protection";
    private static final String CLEAR = "clear";

    /**
     * Compared with the first word of the failure cause's message; a match shows the
     * code_is_not_correct message instead of the exception text.
     */
    public static final String ERROR_CODE = "422";

    private String token;
    private String sessionId;
    private long gadgetId;
    private long id;
    private boolean protection;
    private boolean clear;

    private EditText editText;
    private ProgressDialog progressDialog;

    /**
     * Keeps every value in the arguments bundle rather than in fields, so the values survive the
     * system re-creating the fragment and are read back in onCreateView.
     */
    public static StampCreateDialogFragment newInstance(String token, String sessionId, long gadgetId, long id, boolean protection,
                                                        boolean clear) {
        StampCreateDialogFragment dialogFragment = new StampCreateDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TOKEN, token);
        bundle.putString(SESSION_ID, sessionId);
        bundle.putLong(GADGET_ID, gadgetId);
        bundle.putLong(ID, id);
        bundle.putBoolean(PROTECTION, protection);
        bundle.putBoolean(CLEAR, clear);

        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_stamp_create_dialog, container, false);

        // Read before the buttons get their listener, so the fields are set before any click can
        // reach onClick.
        token = getArguments().getString(TOKEN);
        sessionId = getArguments().getString(SESSION_ID);
        gadgetId = getArguments().getLong(GADGET_ID);
        id = getArguments().getLong(ID);
        protection = getArguments().getBoolean(PROTECTION);
        clear = getArguments().getBoolean(CLEAR);

        getDialog().setTitle(getString(R.string.send) + " " + getString(R.string.code).toLowerCase());

        editText = (EditText) rootView.findViewById(R.id.editText);
        Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
        Button buttonSend = (Button) rootView.findViewById(R.id.button_send);

        buttonCancel.setOnClickListener(this);
        buttonSend.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                getDialog().dismiss();

                break;
            case R.id.button_send:

                String code = editText.getText().toString();

                // An empty code stops before the progress dialog or the request, so nothing needs
                // dismissing.
                if (TextUtils.isEmpty(code)) {
                    Toaster.showError(getActivity(), getString(R.string.code_or_coordinates_are_not_present));

                    return;
                }

                progressBarShow();

                CreateAndClearStampByTokenRequest request = new CreateAndClearStampByTokenRequest(getActivity(), token, sessionId, gadgetId, id, code, protection, clear);
                // A new SpiceManager is started for each send and stopped once its request ends;
                // a fragment that has left its activity by then shows nothing.
                final SpiceManager spiceManager = new SpiceManager(ApiSpiceService.class);
                spiceManager.start(getActivity());
                spiceManager.execute(request,
                        new RequestListener<Stamp.StampCreate>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                // shouldStop runs first in both callbacks, so the per-send
                                // SpiceManager is stopped even when the fragment has left its
                                // activity and the callback returns early.
                                spiceManager.shouldStop();
                                progressBarDismiss();
                                if (getActivity() == null) {
                                    return;
                                }
                                // A cause message beginning with 422 shows code_is_not_correct,
                                // and any other first word shows the exception's own message. If
                                // the cause or its message is null, the NullPointerException is
                                // caught and the message is shown only while a connection is
                                // present, so an offline failure shows no toast.
                                try {
                                    // The cause message starts with the HTTP status code
                                    if (ERROR_CODE.equals(new StringTokenizer(spiceException.getCause()
                                            .getMessage()).nextToken())) {
                                        Toaster.showError(getActivity(), getString(R.string.code_is_not_correct));
                                    } else {
                                        Toaster.showError(getActivity(), spiceException.getMessage());
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    if (CheckInternetConnection.isConnect(getActivity())) {
                                        Toaster.showError(getActivity(), spiceException.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onRequestSuccess(Stamp.StampCreate stampCreate) {
                                spiceManager.shouldStop();
                                progressBarDismiss();
                                if (getActivity() == null) {
                                    return;
                                }
                                Toaster.showShort(getActivity(), getString(R.string.stamp_was_added_successfully));
                                // The code dialog closes only on success; after a failure it stays
                                // open so another code can be typed.
                                getDialog().dismiss();
                            }
                        });

                break;
        }
    }

    /**
     * Creates a new ProgressDialog for each send. Neither back nor an outside touch cancels it, so
     * it stays up until a callback dismisses it. setContentView comes after show so the custom
     * layout replaces the one ProgressDialog builds when first shown.
     */
    private void progressBarShow() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progressdialog);
    }

    private void progressBarDismiss() {
        // Skipped when the fragment has no activity, or when no send has shown a dialog yet.
        if (getActivity() != null && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
