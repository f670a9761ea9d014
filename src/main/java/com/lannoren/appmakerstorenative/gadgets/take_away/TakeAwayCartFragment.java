/*
 * Shows the server-side cart of one gadget and collects the order details. onCreate reads the
 * gadget id and the privacy flag from the arguments and the currency code from the stored
 * settings. onViewCreated either forwards a pending payment proof straight to the finish screen or
 * requests the cart. Each quantity change or removal is a request that ends in CartListener, which
 * rebuilds every line view from the response. order checks the address and privacy consent, then
 * opens TakeAwayFinishFragment in place of this fragment, passing payment, currency and address in
 * a new Bundle.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayRemoveItemFromCartRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayShowCartItemsRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayUpdateCartItemsRequest;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.util.Collections;

/**
 * The take-away cart of a gadget: its lines, quantities and total, then the payment solution and
 * the delivery address before TakeAwayFinishFragment.
 */
public class TakeAwayCartFragment extends BaseAppFragment {

    /**
     * Sent with every cart request and passed on to the finish screen.
     */
    private long mGadgetId;
    private boolean mPrivacyPolicy;
    /**
     * Default currency code, and also the fallback when reading the settings fails.
     */
    private String mCurrency = "USD";
    private LinearLayout mLines;
    private TextView mTotal;
    private RadioGroup mPayment;
    private EditText mStreet, mCity, mCountry;
    private CheckBox mPrivacyCheck;

    /**
     * proof_of_payment and session_id, which onViewCreated reads, are not set here, so a fragment
     * built only from this bundle always loads the cart.
     */
    public static Bundle newInstanceBundle(long gadgetId, boolean privacyPolicy, String privacyPolicyText) {
        Bundle bundle = new Bundle();
        bundle.putLong("gadget_id", gadgetId);
        bundle.putBoolean(TakeAwayItemFragment.PRIVACY_POLICY, privacyPolicy);
        bundle.putString(TakeAwayItemFragment.PRIVACY_POLICY_TEXT, privacyPolicyText);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGadgetId = getArguments().getLong("gadget_id");
        mPrivacyPolicy = getArguments().getBoolean(TakeAwayItemFragment.PRIVACY_POLICY);
        // Reads the settings rows of this gadget; they are turned into a key-value result so the
        // nested currency code can be read.
        Cursor cursorSettings = getActivity().getContentResolver().query(
                AppProvider.contentUri("key_value_saveable"), null,
                "gadget_id = ? ", new String[]{String.valueOf(mGadgetId)}, null);
        try {
            // The path is currency, then code; any exception while following it, such as a missing
            // key or wrong type, is caught and falls back to USD.
            mCurrency = new DataStore.KeyValueSaveable.Result(cursorSettings).get("currency")
                    .getAsChildrenObject().get("code").getAsString();
        } catch (Exception e) {
            mCurrency = "USD";
        }
        // Closed after the try/catch, so the cursor is released whether or not parsing succeeded.
        cursorSettings.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_take_away_cart, container, false);
        mLines = (LinearLayout) rootView.findViewById(R.id.take_away_cart_lines);
        mTotal = (TextView) rootView.findViewById(R.id.take_away_total);
        mPayment = (RadioGroup) rootView.findViewById(R.id.take_away_payment);
        mStreet = (EditText) rootView.findViewById(R.id.take_away_address_street);
        mCity = (EditText) rootView.findViewById(R.id.take_away_address_city);
        mCountry = (EditText) rootView.findViewById(R.id.take_away_address_country);
        mPrivacyCheck = (CheckBox) rootView.findViewById(R.id.take_away_privacy_policy);
        // Without this the checkbox keeps the layout's visibility, and order() skips the consent
        // check.
        if (mPrivacyPolicy) {
            mPrivacyCheck.setText(getArguments().getString(TakeAwayItemFragment.PRIVACY_POLICY_TEXT));
            mPrivacyCheck.setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.take_away_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String proof = getArguments().getString("proof_of_payment");
        // A PayPal payment that was made but never confirmed goes straight on to its confirmation.
        if (!TextUtils.isEmpty(proof)) {
            Bundle args = new Bundle();
            args.putString("payment", "paypal");
            args.putString("currency", mCurrency);
            args.putLong("gadget_id", mGadgetId);
            args.putString("proof_of_payment", proof);
            // Passed on unchanged; it is null when the arguments lack it.
            args.putString("session_id", getArguments().getString("session_id"));
            // This branch makes no cart request, so the cart is never shown before moving on.
            openFinish(args);
        } else {
            // CartListener stops the progress on success, failure or no network.
            startProgress();
            getSpiceManager().execute(new TakeAwayShowCartItemsRequest(getActivity(), mGadgetId), new CartListener(getActivity()));
        }
    }

    /**
     * The initial load, every quantity change and each reload after removal all end here, so every
     * path renders through showCart.
     */
    private class CartListener extends BaseErrorRequestListener<TakeAwayCartItemsResponse> {
        CartListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
            super.onRequestFailure(statusCode, errorResponse);
            // Stopped with true, the same value showCart passes for an empty cart.
            stopProgress(true);
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            stopProgress(true);
        }

        @Override
        public void onRequestSuccess(TakeAwayCartItemsResponse cart) {
            // The response can arrive after the fragment is detached, when getActivity() and
            // getString in showCart would no longer work.
            if (isAdded()) {
                showCart(cart);
            }
        }
    }

    private void showCart(TakeAwayCartItemsResponse cart) {
        // Rows are rebuilt from scratch on every response, so no row keeps listeners bound to old
        // quantities.
        mLines.removeAllViews();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (final TakeAwayCartItemsResponse.Item item : cart.items) {
            View row = inflater.inflate(R.layout.fragment_take_away_cart_item, mLines, false);
            // A sized item shows its size name after the product, e.g. "Pizza, Large"; an item
            // without a size shows only the product name.
            String name = item.product.getName() + (item.size != null ? ", " + item.size.name : "");
            // The size's price, when present, replaces the item's own price.
            float price = item.size != null ? item.size.price : item.price;
            ((TextView) row.findViewById(android.R.id.text1)).setText(
                    getString(R.string.take_away_cart_line, name, String.valueOf(price), mCurrency));
            ((TextView) row.findViewById(R.id.take_away_quantity)).setText(String.valueOf(item.quantity));
            // The minus button cannot take a line below 1; removing the line is a separate button.
            row.findViewById(R.id.take_away_minus).setEnabled(item.quantity > 1);
            row.findViewById(R.id.take_away_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is captured from the response, so the new quantity is the shown
                    // quantity minus one; the reload then rebuilds the rows with fresh values.
                    changeQuantity(item.itemId, item.quantity - 1);
                }
            });
            row.findViewById(R.id.take_away_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeQuantity(item.itemId, item.quantity + 1);
                }
            });
            row.findViewById(R.id.take_away_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sized lines are removed as "size" and others as "product"; subproducts use
                    // "subproduct" further down.
                    remove(item.size != null ? "size" : "product", item.itemId);
                }
            });
            mLines.addView(row);
            // Subproduct rows have only a remove button and no quantity controls.
            if (item.subProducts != null) {
                for (final TakeAwayCartItemsResponse.Item subProduct : item.subProducts) {
                    View subRow = inflater.inflate(R.layout.fragment_take_away_cart_subproduct, mLines, false);
                    ((TextView) subRow.findViewById(android.R.id.text1)).setText(getString(R.string.take_away_cart_line,
                            "+ " + subProduct.subProduct.name, String.valueOf(subProduct.price), mCurrency));
                    subRow.findViewById(R.id.take_away_remove).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remove("subproduct", subProduct.itemId);
                        }
                    });
                    mLines.addView(subRow);
                }
            }
        }
        // The total comes from the server and is not summed from the lines here.
        mTotal.setText(getString(R.string.take_away_total, cart.totalPrice, mCurrency));
        // Passes true when the cart has no items.
        stopProgress(cart.items.isEmpty());
    }

    /**
     * Sends only the changed line with its new absolute quantity, not a difference.
     */
    private void changeQuantity(long itemId, int quantity) {
        TakeAwayUpdateCartEntity entity = new TakeAwayUpdateCartEntity();
        entity.items = Collections.singletonList(new TakeAwayUpdateCartEntity.Item(itemId, quantity));
        startProgress();
        // The update request is handled by CartListener, the same listener as the initial load, so
        // the cart is redrawn from its response.
        getSpiceManager().execute(new TakeAwayUpdateCartItemsRequest(getActivity(), mGadgetId, entity), new CartListener(getActivity()));
    }

    /**
     * The removal response carries no cart, so on success a fresh cart request follows.
     */
    private void remove(String type, long itemId) {
        startProgress();
        getSpiceManager().execute(new TakeAwayRemoveItemFromCartRequest(getActivity(), mGadgetId, type, itemId),
                new BaseErrorRequestListener<Void>(getActivity()) {
                    @Override
                    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                        super.onRequestFailure(statusCode, errorResponse);
                        stopProgress(false);
                    }

                    @Override
                    public void onRequestSuccess(Void aVoid) {
                        // The follow-up request is sent only while the fragment is attached; its
                        // CartListener then stops the progress.
                        if (isAdded()) {
                            getSpiceManager().execute(new TakeAwayShowCartItemsRequest(getActivity(), mGadgetId), new CartListener(getActivity()));
                        }
                    }
                });
    }

    private void order() {
        String street = mStreet.getText().toString().trim();
        String city = mCity.getText().toString().trim();
        String country = mCountry.getText().toString().trim();
        // Only the street is required; city and country may be empty.
        if (TextUtils.isEmpty(street)) {
            Toaster.showError(getActivity(), R.string.take_away_address_required);
            return;
        }
        // Checked only when the gadget asks for privacy consent.
        if (mPrivacyPolicy && !mPrivacyCheck.isChecked()) {
            Toaster.showError(getActivity(), R.string.privacy_policy_is_not_accepted);
            return;
        }
        Bundle args = new Bundle();
        // Any choice other than the PayPal button, including no choice at all, is sent as cash.
        args.putString("payment", mPayment.getCheckedRadioButtonId() == R.id.take_away_payment_paypal ? "paypal" : "cash");
        args.putString("currency", mCurrency);
        // Empty parts keep their place: street "Main 1", an empty city and country "X" give "Main
        // 1, , X".
        args.putString("address", TextUtils.join(", ", new String[]{street, city, country}));
        args.putLong("gadget_id", mGadgetId);
        args.putString("address_street", street);
        args.putString("address_city", city);
        args.putString("address_country", country);
        openFinish(args);
    }

    private void openFinish(Bundle args) {
        TakeAwayFinishFragment fragment = TakeAwayFinishFragment.newInstance();
        fragment.setArguments(args);
        // The cart is replaced inside R.id.container, and nothing is added to the back stack here.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }
}
