package com.lannoren.appmakerstorenative.gadgets.take_away;

import android.os.Bundle;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

/**
 * The take-away cart of a gadget: its lines, quantities and total, then the payment solution and
 * the delivery address before TakeAwayFinishFragment.
 */
public class TakeAwayCartFragment extends BaseAppFragment {

    public static Bundle newInstanceBundle(long gadgetId, boolean privacyPolicy, String privacyPolicyText) {
        Bundle bundle = new Bundle();
        bundle.putLong("gadget_id", gadgetId);
        bundle.putBoolean(TakeAwayItemFragment.PRIVACY_POLICY, privacyPolicy);
        bundle.putString(TakeAwayItemFragment.PRIVACY_POLICY_TEXT, privacyPolicyText);
        return bundle;
    }
}
