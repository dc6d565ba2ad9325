/*
 * One revenue milestone read from the remote config: an event name, a value threshold, a
 * single-event flag and a time limit. It only has getters, so parsing alone sets the fields.
 */
package com.vellaria.ad.model;

/**
 * One ad-revenue milestone from the remote config: the event logged once revenue reaches the threshold.
 */
public class AdrConfigBean {
    private String eventName;
    private double valueThreshold;
    private boolean singleEvent;
    private int timeLimit;

    public String getEventName() {
        return eventName;
    }

    public double getValueThreshold() {
        return valueThreshold;
    }

    public boolean isSingleEvent() {
        return singleEvent;
    }

    public int getTimeLimit() {
        return timeLimit;
    }
}
