package com.lannoren.appmakerstorenative.data.entity;

/**
 * Answer of events/{eventId}/attends.json; no field of it is read.
 */
public class EventsAllAttendsResponse {
}
