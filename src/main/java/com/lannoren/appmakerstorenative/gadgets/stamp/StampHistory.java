package com.lannoren.appmakerstorenative.gadgets.stamp;

import java.util.ArrayList;

/**
 * One stamp card of the history: the gadget it belongs to, whether it was cleared (1) or not (0),
 * the stamps collected of the limit, its start and last update in epoch seconds, and where each
 * stamp was given.
 */
public class StampHistory {

    private int gadgetId;
    private int isCleared;
    private int collectedAmount;
    private int limitAmount;
    private int startTime;
    private int updatedAt;
    private ArrayList<StampHistoryCoordinates> coordinates;

    public StampHistory(int gadgetId, int isCleared, int collectedAmount, int limitAmount, int startTime, int updatedAt,
                        ArrayList<StampHistoryCoordinates> coordinates) {
        this.gadgetId = gadgetId;
        this.isCleared = isCleared;
        this.collectedAmount = collectedAmount;
        this.limitAmount = limitAmount;
        this.startTime = startTime;
        this.updatedAt = updatedAt;
        this.coordinates = coordinates;
    }

    public int getGadgetId() {
        return gadgetId;
    }

    public int getIsCleared() {
        return isCleared;
    }

    public int getStampHistoryCollectedAmount() {
        return collectedAmount;
    }

    public int getStampHistoryLimitAmount() {
        return limitAmount;
    }

    public int getStampHistoryStartTime() {
        return startTime;
    }

    public int getStampHistoryUpdatedAt() {
        return updatedAt;
    }

    public ArrayList<StampHistoryCoordinates> getCoordinates() {
        return coordinates;
    }

    /**
     * Where one stamp was given; both are null for a stamp given by code.
     */
    public static class StampHistoryCoordinates {
        private String latitude;
        private String longitude;

        public StampHistoryCoordinates(String latitude, String longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
