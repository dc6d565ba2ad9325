/*
 * Mutable pair holding one behaviour's name and how often it happened; the count starts at zero
 * until set.
 */
package com.vellaria.ad.util.customuservalue;

/**
 * How many times the user did one behaviour.
 */
public class BehaviorCountBean {
    private String behaviorName;
    private int behaviorTimes;

    public String getBehaviorName() {
        return behaviorName;
    }

    public void setBehaviorName(String behaviorName) {
        this.behaviorName = behaviorName;
    }

    public int getBehaviorTimes() {
        return behaviorTimes;
    }

    public void setBehaviorTimes(int behaviorTimes) {
        this.behaviorTimes = behaviorTimes;
    }
}
