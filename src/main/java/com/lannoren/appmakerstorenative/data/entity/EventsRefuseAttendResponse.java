package com.lannoren.appmakerstorenative.data.entity;

/**
 * Answer of events/refuse.json; no field of it is read.
 */
public class EventsRefuseAttendResponse {
}
