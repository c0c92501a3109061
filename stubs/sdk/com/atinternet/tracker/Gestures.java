/*
 * Stand-in for the AT Internet analytics SDK (see Tracker): gesture hits.
 */
package com.atinternet.tracker;

public class Gestures {
    public Gesture add(String name, String page) {
        return new Gesture(name, page);
    }
}
