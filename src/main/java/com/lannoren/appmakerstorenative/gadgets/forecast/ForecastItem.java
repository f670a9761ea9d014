package com.lannoren.appmakerstorenative.gadgets.forecast;

/**
 * Answer of forecast/ten_days.json; no screen reads it yet.
 */
public class ForecastItem {
}
