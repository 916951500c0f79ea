// Stand-in for DMZ Ultra: Guard, the arena's one running match.
package com.dmzultra.arena.v2;

public final class Guard {
    private static volatile Match current;

    private Guard() {}

    /** The running match, or null. */
    public static Match active() { return current; }

    /** Starts a match when none runs; returns whether it started. */
    public static synchronized boolean start(Match match) {
        if (current != null) return false;
        current = match;
        return true;
    }

    static synchronized void finished(Match match) {
        if (current == match) current = null;
    }
}
