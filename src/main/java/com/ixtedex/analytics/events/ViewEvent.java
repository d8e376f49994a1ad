/*
 * Records a screen being opened or the orientation changing, with a name string saying which
 * screen or state.
 */
package com.ixtedex.analytics.events;

public class ViewEvent extends BaseAnalyticEvent {
    public Type type;
    public String name;

    public ViewEvent(Type type, String name) {
        super();
        this.type = type;
        this.name = name;
    }

    public enum Type {
        ScreenView("openscreen"),
        OrientationChanged("orientationchanged");

        public String eventName;

        Type(String eventName) {
            this.eventName = eventName;
        }

    }
}
