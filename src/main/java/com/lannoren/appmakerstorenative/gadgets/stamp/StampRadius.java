/*
 * Holds a radius, a latitude/longitude pair kept as strings, a gadget id and an id. All are set
 * once in the constructor and are read only through getters.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

public class StampRadius {
    private int radius;
    private String latitude;
    private String longitude;
    private long gadgetId;
    private long id;

    public StampRadius(int radius, String latitude, String longitude, long gadgetId, long id) {
        this.radius = radius;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gadgetId = gadgetId;
        this.id = id;
    }

    public int getRadius() {
        return radius;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public long getGadgetId() {
        return gadgetId;
    }

    public long getId() {
        return id;
    }
}
