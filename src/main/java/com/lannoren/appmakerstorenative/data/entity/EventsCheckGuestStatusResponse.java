package com.lannoren.appmakerstorenative.data.entity;

import java.util.ArrayList;

/**
 * One entry of events/check_status.json; no field of it is read.
 */
public class EventsCheckGuestStatusResponse {

    public static class EventsCheckGuestStatusResponseList extends ArrayList<EventsCheckGuestStatusResponse> {
    }
}
