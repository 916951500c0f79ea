/*
 * Lists the Kai path ranks, each carrying a display name, a creation energy cap and a passive
 * regeneration amount. parse maps a stored name back to a rank.
 */
package com.alviren.kaipath;

public enum KaiRank {
    NONE("None", 0, 0),
    CANDIDATE("Kai Candidate", 100, 1),
    TRAINING("Kai in Training", 500, 2),
    SUPREME_KAI("Supreme Kai", 2000, 5),
    DISQUALIFIED("Disqualified from Kai Path", 0, 0);
    private final String displayName;
    private final int creationCap;
    private final int passiveRegen;

    KaiRank(String displayName, int creationCap, int passiveRegen) {
        this.displayName = displayName;
        this.creationCap = creationCap;
        this.passiveRegen = passiveRegen;
    }

    public String displayName() {
        return displayName;
    }

    public int creationCap() {
        return creationCap;
    }

    public int passiveRegen() {
        return passiveRegen;
    }

    /**
     * NONE and DISQUALIFIED are excluded, matching their zero cap and zero regeneration.
     */
    public boolean hasCreationEnergy() {
        return this == CANDIDATE || this == TRAINING || this == SUPREME_KAI;
    }

    /**
     * Matching ignores case, so "supreme_kai" gives SUPREME_KAI; a null value or an unknown name
     * throws inside the try block and yields NONE.
     */
    public static KaiRank parse(String value) {
        try {
            return valueOf(value.toUpperCase());
        } catch (Exception ignored) {
            return NONE;
        }
    }
}
