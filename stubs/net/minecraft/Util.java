// Stand-in for Minecraft 1.20.1: Util, with only the members kaipath calls.
package net.minecraft;

public class Util {
    /** Milliseconds from a monotonic clock. */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
}
