// Stand-in for Noea Bosses: DestroyerTrial, the trials of the Destroyer path; each is one bit of a trials mask.
package com.butterjaffa.noeabosses;

public enum DestroyerTrial {
    ENDURANCE, RESTRAINT, JUDGMENT;

    public int bit() {
        return 1 << ordinal();
    }

    public boolean completed(int mask) {
        return (mask & bit()) != 0;
    }

    /** The first trial not yet in the mask, or null when all are done. */
    public static DestroyerTrial next(int mask) {
        for (DestroyerTrial trial : values()) if (!trial.completed(mask)) return trial;
        return null;
    }
}
