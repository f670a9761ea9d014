package com.lannoren.appmakerstorenative.gadgets.twitter;

import java.util.ArrayList;

/**
 * An entry of the Twitter proxy's answer; no screen reads it yet.
 */
public class TwitterItemResponse {

    public static class TwitterItemResponseList extends ArrayList<TwitterItemResponse> {
    }
}
