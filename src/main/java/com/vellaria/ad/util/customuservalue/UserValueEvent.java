/*
 * Describes one user value event through getters only. The hour bounds default to -1, meaning
 * unbounded, and the conditions list stays null when absent.
 */
package com.vellaria.ad.util.customuservalue;

import java.util.List;

/**
 * A user value event from the remote config: logged when one of its conditions holds within its hours since install
 * (-1 = no bound).
 */
public class UserValueEvent {
    private String eventName;
    private int minHours = -1;
    private int maxHours = -1;
    private int logToMMP;
    private List<CustomEventCondition> conditions;

    public String getEventName() {
        return eventName;
    }

    public int getMinHours() {
        return minHours;
    }

    public int getMaxHours() {
        return maxHours;
    }

    public int getLogToMMP() {
        return logToMMP;
    }

    public List<CustomEventCondition> getConditions() {
        return conditions;
    }
}
