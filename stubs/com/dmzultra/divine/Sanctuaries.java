// Stand-in for DMZ Ultra: Sanctuaries, the sanctuary of each universe in the divine realms.
package com.dmzultra.divine;

import net.minecraft.core.BlockPos;

public final class Sanctuaries {
    private Sanctuaries() {}

    /** Sanctuaries sit 1024 blocks apart along x of the divine realms; null for an unknown universe. */
    public static BlockPos centre(int universe) {
        return universe < 1 || universe > 12 ? null : new BlockPos((universe - 7) * 1024, 100, 0);
    }
}
