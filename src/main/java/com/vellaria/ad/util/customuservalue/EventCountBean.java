/*
 * Mutable record of how often one event, named and tied to a condition id, was logged; the count
 * starts at zero.
 */
package com.vellaria.ad.util.customuservalue;

/**
 * How many times one user value event (name and condition id) was logged.
 */
public class EventCountBean {
    private String eventName;
    private String eventId;
    private int logCount;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getLogCount() {
        return logCount;
    }

    public void setLogCount(int logCount) {
        this.logCount = logCount;
    }
}
