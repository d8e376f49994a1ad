/*
 * Holds one mutable, static monetization state that starts at None; each value carries a lowercase
 * string form.
 */
package com.ixtedex.enums;

public class MonetizationState {
    public static State state = State.None;

    public enum State {
        Preroll("preroll"),
        None("none");

        public String monetizationState;

        State(String setting) {
            monetizationState = setting;
        }
    }

}
