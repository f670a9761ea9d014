package com.lannoren.appmakerstorenative.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Implemented by gadget hosts; a gadget list opens one of its rows as a child fragment in place of
 * itself.
 */
public interface OnGadgetChildFragmentInteractionListener {
    void onGadgetChildSelected(Class<? extends Fragment> fragmentClass, Bundle params, boolean addToBackStack);
}
