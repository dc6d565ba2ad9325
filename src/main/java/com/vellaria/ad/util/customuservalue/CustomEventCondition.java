/*
 * Describes one condition of a user value event, with getters only. A maxCount of -1 means no
 * limit, and the trigger and detail lists stay null when absent.
 */
package com.vellaria.ad.util.customuservalue;

import java.util.List;

/**
 * One condition of a user value event: the triggers it listens to, how often it may log (-1 = no limit),
 * and the details that must all hold.
 */
public class CustomEventCondition {
    private String eventId;
    private int maxCount = -1;
    private List<String> triggers;
    private List<CustomEventConditionDetail> detailList;

    public String getEventId() {
        return eventId;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public List<String> getTriggers() {
        return triggers;
    }

    public List<CustomEventConditionDetail> getDetailList() {
        return detailList;
    }
}
