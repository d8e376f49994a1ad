/*
 * Wraps one app lifecycle change as an analytics payload; each Type carries its lowercase event
 * name, and the base class captures orientation, network and preroll phase when the event is
 * built.
 */
package com.ixtedex.analytics.events;

public class ApplicationEvent extends BaseAnalyticEvent {
    public Type type;

    public ApplicationEvent(Type type) {
        super();
        this.type = type;
    }

    public enum Type {
        AppLaunched("applaunched"),
        AppCrashed("appcrashed"),
        AppSuspended("appsuspended"),
        AppResumed("appresumed"),
        AppRefreshed("apprefreshed");

        public String eventName;

        Type(String eventName) {
            this.eventName = eventName;
        }

    }
}
