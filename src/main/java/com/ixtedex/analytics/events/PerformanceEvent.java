/*
 * Carries one timing measurement: which kind of timing, the target measured and the delay, which
 * arrives already formatted as a string rather than a number.
 */
package com.ixtedex.analytics.events;

public class PerformanceEvent extends BaseAnalyticEvent {

    public Type type;
    public String target;
    public String delay;

    public PerformanceEvent(Type type, String target, String delay) {
        super();
        this.type = type;
        this.target = target;
        this.delay = delay;
    }

    public enum Type {
        APIResponseTiming("apiresponsetiming"),
        VideoLoadTiming("videoloadtiming"),
        AdLoadTiming("adloadtiming");

        public String eventName;

        Type(String eventName) {
            this.eventName = eventName;
        }
    }
}
