package com.lannoren.appmakerstorenative.fragments;

/**
 * Implemented by the hosts of the gadget list and the sub-gadget strip; a tap there opens the
 * gadget with this key and id.
 */
public interface OnGadgetFragmentInteractionListener {
    void onNewGadgetSelected(String gadgetKey, long gadgetId);
}
