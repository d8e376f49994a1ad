/*
 * Keeps one static, mutable playback state that all callers in the process share, starting at
 * Unknown. Each state carries the lowercase name held in analyticName.
 */
package com.ixtedex.enums;

public class PlaybackState {

    public static State state = State.Unknown;

    public enum State {
        Loading("loading"),
        Ready("ready"),
        Preroll("preroll"),
        Playing("playing"),
        Stalled("stalled"),
        Completed("completed"),
        Unknown("unknown");

        public String analyticName;

        State(String name) {
            this.analyticName = name;
        }
    }
}
