/*
 * Constants naming mobile theme codes; HONG_KONG is null, so compare with it as the argument of
 * equals, never as the receiver.
 */
package com.lannoren.appmakerstorenative.data.entity;

public class MobileThemes {
    public static final String SYDNEY = "theme1";
    public static final String MONTE_CARLO = "theme2";
    public static final String NEW_YORK = "theme3";
    public static final String LONDON = "theme4";
    public static final String HONG_KONG = null;
    public static final String CALCULATOR = "calculator";
}
