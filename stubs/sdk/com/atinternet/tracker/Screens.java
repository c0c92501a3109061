/*
 * Stand-in for the AT Internet analytics SDK (see Tracker): screen hits.
 */
package com.atinternet.tracker;

public class Screens {
    public Screen add(String name) {
        return new Screen(name);
    }
}
