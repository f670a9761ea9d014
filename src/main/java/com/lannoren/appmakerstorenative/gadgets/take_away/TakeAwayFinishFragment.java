/*
 * Finishes a take-away order once the user has chosen a payment method, reading the payment,
 * currency, address, gadget id and any saved PayPal proof from the fragment arguments.
 * onViewCreated takes one of three paths. With a saved proof, it sends that proof to the server.
 * With PayPal, it fetches the cart, builds a PayPalPayment and opens PaymentActivity; the result
 * sends the proof, stores it locally, and the store is cleared once the server accepts it.
 * Otherwise it posts the cart and then requests an invoice. Every path ends in a stopProgress
 * overload, which shows an outcome message in the text view.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayProcessCartRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayProcessPaypalCartRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayRequestInvoiceRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayShowCartItemsRequest;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ShippingAddress;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Fragment to provide payment value
 */
public class TakeAwayFinishFragment extends BaseAppFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Id of the only loader; it reads the gadget title used as the PayPal soft descriptor.
     */
    private static final int LOADER_GADGET = 1;
    private String mPayment, mCurrency, mAddress;
    private String mGadgetName;
    private long mWidgetId;
    private String token;
    private Bundle arguments;
    private TextView mTextView;
    /**
     * True when the "payment" argument is "paypal", but cleared again by startPaypalService when
     * no client id is configured.
     */
    private boolean mIsPaypal;
    private PayPalConfiguration mPaypalConfig;
    /**
     * A non-empty value makes onViewCreated send this proof directly instead of opening PayPal
     * again.
     */
    private String mPaypalProof;
    /**
     * Request code passed to startActivityForResult for PaymentActivity.
     */
    private static final int REQUEST_PAY = 1;
    /**
     * Set only when PayPal was chosen but has no client id; onCreateView then shows the
     * not-configured message and onViewCreated skips every request.
     */
    private boolean mNoPaypalConfig;

    public static TakeAwayFinishFragment newInstance() {
        return new TakeAwayFinishFragment();
    }

    public TakeAwayFinishFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate, because a missing bundle makes the next lines
        // throw a NullPointerException.
        arguments = getArguments();
        mPayment = arguments.getString("payment");
        mCurrency = arguments.getString("currency");
        mAddress = arguments.getString("address", null);
        mWidgetId = arguments.getLong("gadget_id");
        mPaypalProof = arguments.getString("proof_of_payment");
        // Calling equals on the constant means a null "payment" argument simply selects the
        // non-PayPal path.
        mIsPaypal = "paypal".equals(mPayment);
        // This must run in onCreate, before onCreateView, so mNoPaypalConfig is already decided
        // when the view is built.
        startPaypalService();
        // mGadgetName stays null until onLoadFinished delivers the title.
        getLoaderManager().initLoader(LOADER_GADGET, Bundle.EMPTY, this);
    }

    private void startPaypalService() {
        if (mIsPaypal) {
            String paypalClientId = AppContentSettings.getInstance().getPaypalClientId();
            if (!TextUtils.isEmpty(paypalClientId)) {
                // The same configuration object is handed to PayPalService through the intent
                // extra below.
                mPaypalConfig = new PayPalConfiguration().environment("live")
                                .clientId(paypalClientId);

                Intent intent = new Intent(getActivity(), PayPalService.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, mPaypalConfig);
                getActivity().startService(intent);
            } else {
                // Clearing mIsPaypal also keeps stopPaypalService from stopping a service that was
                // never started.
                mIsPaypal = false;
                mNoPaypalConfig = true;
            }
        }
    }

    private void stopPaypalService() {
        // mIsPaypal is still true here only if startPaypalService actually started the service.
        if (mIsPaypal) {
            Intent intent = new Intent(getActivity(), PayPalService.class);
            getActivity().stopService(intent);
        }
    }

    @Override
    public void onDestroy() {
        stopPaypalService();
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_take_away_finish, container, false);
        mTextView = (TextView) rootView.findViewById(R.id.take_away_payed);
        // The login token is read once and reused by the cart-processing and invoice requests.
        token = DataStore.LoginUser.getToken();

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        if (mNoPaypalConfig) {
            // Shows the configuration error at once, with no progress state and no network
            // request.
            stopProgress(true, R.string.take_away_error_paypal_not_configured);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!mNoPaypalConfig) {
            startProgress();
            // Used only by the non-PayPal path: on success it chains straight into the invoice
            // request.
            BaseErrorRequestListener<Void> requestListener = new BaseErrorRequestListener<Void>(getActivity()) {
                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    stopProgress(true);
                }

                @Override
                public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                    super.onRequestFailure(statusCode, errorResponse);
                    stopProgress(true);
                }

                @Override
                public void onRequestSuccess(Void aVoid) {
                    stopProgress(false);
                    goToRequestInvoice();
                }
            };
            // A saved proof takes priority over the payment type, so PayPal is not shown a second
            // time for an already-paid cart.
            if (!TextUtils.isEmpty(mPaypalProof)) {
                confirmPaypalPayment(mPaypalProof);
            } else if (mIsPaypal) {
                startProgress();
                getSpiceManager().execute(
                        new TakeAwayShowCartItemsRequest(getActivity(), mWidgetId),
                        new BaseErrorRequestListener<TakeAwayCartItemsResponse>(getActivity()) {
                            @Override
                            public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                                super.onRequestFailure(statusCode, errorResponse);
                                stopProgress(true);
                            }

                            @Override
                            public void onNoNetwork() {
                                super.onNoNetwork();
                                stopProgress(true);
                            }

                            @Override
                            public void onRequestSuccess(TakeAwayCartItemsResponse takeAwayCartItemsResponse) {
                                // Progress is not stopped here; it stays until onActivityResult or
                                // the follow-up confirmation ends it.
                                createPaypalRequestAndProcess(takeAwayCartItemsResponse);
                            }
                        }
                );
            } else {
                // The whole arguments bundle is passed along with the payment type and token.
                getSpiceManager().execute(
                        new TakeAwayProcessCartRequest(getActivity(), mWidgetId, mPayment, token, arguments),
                        requestListener
                );
            }
        }
    }

    /**
     * Turns the cart into a PayPal payment. Each item gives one PayPalItem, priced by its size
     * when it has one, and each sub-product gives another named "product - sub". The title lists
     * names and quantities, for example "Pizza: 2(Cheese: 1,Ham: 1),Cola: 1". The total comes from
     * the response rather than from summing the items.
     */
    private void createPaypalRequestAndProcess(TakeAwayCartItemsResponse takeAwayCartItemsResponse) {
        BigDecimal totalPrice = new BigDecimal(takeAwayCartItemsResponse.totalPrice);
        List<TakeAwayCartItemsResponse.Item> list = takeAwayCartItemsResponse.items;

        final ArrayList<PayPalItem> payPalItemList = new ArrayList<>(list.size());
        StringBuilder paypalOrderTitle = new StringBuilder();
        int itemIndex = 0;
        for (TakeAwayCartItemsResponse.Item item : list) {
            float price;
            // A chosen size carries its own price, which replaces the item's base price.
            if (item.size != null) {
                price = item.size.price;
            } else {
                price = item.price;
            }
            final String productName = item.product.getName();
            // new BigDecimal(float) widens to double and keeps the exact binary value, so 2.1f
            // becomes 2.099999904632568359375; the item id becomes the SKU.
            payPalItemList.add(new PayPalItem(productName, item.quantity, new BigDecimal(price), mCurrency, String.valueOf(item.itemId)));
            boolean hasSubproducts = item.subProducts != null && item.subProducts.size() > 0;
            paypalOrderTitle.append(productName).append(": ").append(item.quantity).append(hasSubproducts ? "(" : "");
            if (hasSubproducts) {
                for (TakeAwayCartItemsResponse.Item subproduct : item.subProducts) {
                    payPalItemList.add(new PayPalItem(productName + " - " + subproduct.subProduct.name, subproduct.quantity, new BigDecimal(subproduct.price), mCurrency, String.valueOf(subproduct.itemId)));
                    // Appends the sub-product's own quantity, as its PayPal item does.
                    paypalOrderTitle.append(subproduct.subProduct.name).append(": ").append(subproduct.quantity);
                    // Puts a comma after each sub-product except the one equal to the last element
                    // of the list.
                    if (!item.subProducts.get(item.subProducts.size() - 1).equals(subproduct)) {
                        paypalOrderTitle.append(",");
                    }
                }
            }
            if (hasSubproducts) {
                paypalOrderTitle.append(")");
            }
            itemIndex++;
            // itemIndex counts the items emitted so far, so the separating comma is skipped after
            // the final item.
            if (itemIndex != list.size()) {
                paypalOrderTitle.append(",");
            }
        }
        // The title is capped: a 45-character title keeps its first 30 characters and gains "...",
        // for 33 in total.
        if (paypalOrderTitle.length() > 30) {
            paypalOrderTitle.setLength(30);
            paypalOrderTitle.append("...");
        }

        PayPalPayment payment = new PayPalPayment(totalPrice, mCurrency,
                paypalOrderTitle.toString(),
                PayPalPayment.PAYMENT_INTENT_SALE)
                .items(payPalItemList.toArray(new PayPalItem[payPalItemList.size()]))
                .softDescriptor(mGadgetName);
        if (mAddress != null) {
            // The whole address string goes into line1; no other address fields are filled.
            payment.providedShippingAddress(new ShippingAddress().line1(mAddress));
        }

        Intent intent = new Intent(getActivity(), PaymentActivity.class);

        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

        // The outcome comes back in onActivityResult with REQUEST_PAY.
        startActivityForResult(intent, REQUEST_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a confirmation continues the order; a null confirmation leaves the
        // progress state as it is.
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                try {
                    // toString(4) can throw JSONException before the proof is read, and that would
                    // skip both sending and saving the proof.
                    Log.i("paymentExample", confirm.toJSONObject().toString(4));

                    String proof = confirm.getProofOfPayment().getPaymentId();
                    // The proof is sent to the server and, separately, stored locally; finishOrder
                    // removes the local row once the server accepts it.
                    confirmPaypalPayment(proof);
                    //Save payment proof!
                    SaveProofAsyncHandler saveProof = new SaveProofAsyncHandler(
                            getActivity().getContentResolver(), proof, mWidgetId);
                    saveProof.start();
                } catch (JSONException e) {
                    Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("paymentExample", "The user canceled.");
            // A cancel shows its own message rather than the generic payment error.
            stopProgress(true, R.string.take_away_error_payment_canceled);
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            stopProgress(true);
        } else {
            stopProgress(true);
        }
    }

    /**
     * A positive messageRes always wins. With 0 and isEmpty true, the generic payment error is
     * shown; with 0 and isEmpty false, the existing text is kept. The view is made visible in
     * every case.
     */
    public void stopProgress(boolean isEmpty, int messageRes) {
        super.stopProgress(isEmpty);
        if (messageRes > 0) {
            mTextView.setText(messageRes);
        } else if (isEmpty) {
            mTextView.setText(R.string.take_away_error_payment_error);
        }
        mTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopProgress(boolean isEmpty) {
        // 0 means "no specific message", which the overload above treats as a request for its
        // default handling.
        stopProgress(isEmpty, 0);
    }

    private void confirmPaypalPayment(String proof) {
        // The session id comes from the arguments and is sent to the server with the proof.
        String sessionId = getArguments().getString("session_id");
        getSpiceManager().execute(new TakeAwayProcessPaypalCartRequest(
                        getActivity(), mWidgetId, proof, sessionId),
                new BaseErrorRequestListener<Void>(getActivity()) {
                    @Override
                    public void onRequestSuccess(Void aVoid) {
                        stopProgress(false);
                        // finishOrder runs only after the server has accepted the proof.
                        finishOrder();
                    }

                    @Override
                    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                        super.onRequestFailure(statusCode, errorResponse);
                        stopProgress(true);
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        stopProgress(true);
                    }
                }
        );
    }

    /**
     * Deletes every locally stored cart row for this gadget, then saves the session token through
     * DataStore.
     */
    private void finishOrder() {
        //Delete payment proof on success!
        DeleteProofAfterConfirmAsyncHandler deleteProof = new DeleteProofAfterConfirmAsyncHandler(
                getActivity().getContentResolver(), mWidgetId);
        deleteProof.start();
        DataStore.LoginUser.saveSessionToken(getActivity());
    }

    /**
     * Reads the gadget id from the arguments again, which is the same value as mWidgetId, and ends
     * the progress state with the invoice result.
     */
    private void goToRequestInvoice() {
        getSpiceManager().execute(
                new TakeAwayRequestInvoiceRequest(getActivity(), getArguments().getLong("gadget_id"), token),
                new BaseErrorRequestListener<Void>(getActivity()) {
                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        stopProgress(true);
                    }

                    @Override
                    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                        super.onRequestFailure(statusCode, errorResponse);
                        stopProgress(true);
                    }

                    @Override
                    public void onRequestSuccess(Void aVoid) {
                        stopProgress(false);
                    }
                });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Unknown loader ids fall through and return null.
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER_GADGET:
                cursorLoader = new CursorLoader(
                        getActivity(),
                        AppProvider.contentUri("gadget",
                                mWidgetId),
                        new String[]{"title"},
                        null,
                        null,
                        null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_GADGET:
                // Only the first row is read; an empty cursor leaves mGadgetName unchanged.
                if (cursor.moveToFirst()) {
                    mGadgetName = cursor.getString(0);
                }
                break;
            default:
                break;
        }


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    //Async handlers
    private static class SaveProofAsyncHandler extends AsyncQueryHandler {
        /**
         * Inserts a proof row asynchronously; no completion callback is overridden, so the insert
         * result is ignored.
         */
        private String proof;
        private long widgetId;

        public SaveProofAsyncHandler(ContentResolver cr, String proof, long widgetId) {
            super(cr);
            this.proof = proof;
            this.widgetId = widgetId;
        }

        void start() {
            ContentValues values = new ContentValues(1);
            values.put("proof_of_payment", proof);
            values.put("product_id", widgetId);
            // The current session token is stored in the "name" column next to the proof and
            // gadget id.
            values.put("name", DataStore.LoginUser.getSessionToken());

            startInsert(0, null,
                    AppProvider.contentUri("take_away_item_cart"),
                    values
            );
        }
    }

    /**
     * Removes stored proof rows asynchronously; like the insert, its completion is not observed.
     */
    private static class DeleteProofAfterConfirmAsyncHandler extends AsyncQueryHandler {
        private long widgetId;

        public DeleteProofAfterConfirmAsyncHandler(ContentResolver cr, long widgetId) {
            super(cr);
            this.widgetId = widgetId;
        }

        void start() {
            // Matches every row whose product_id is this gadget id, not only the row inserted by
            // SaveProofAsyncHandler.
            String where = "product_id = ?";
            String[] args = new String[]{String.valueOf(widgetId)};

            startDelete(0, null,
                    AppProvider.contentUri("take_away_item_cart"),
                    where,
                    args
            );
        }
    }
}
