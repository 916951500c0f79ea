// Stand-in for DMZ Ultra: BodyIds, the id/seed mixing used for celestial bodies.
package com.dmzultra.space.catalogue;

public final class BodyIds {
    private BodyIds() {}

    /** SplitMix64 finaliser. */
    public static long mix64(long z) {
        z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
        z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
        return z ^ (z >>> 31);
    }
}
