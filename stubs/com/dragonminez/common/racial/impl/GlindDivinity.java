// Stand-in for DragonMineZ: GlindDivinity, the Glind racial ability.
package com.dragonminez.common.racial.impl;

import com.dragonminez.common.stats.StatsData;

public class GlindDivinity {
    /** Active while a living, created character has its racial ability switched on. */
    public static boolean isActive(StatsData data) {
        return data != null && data.getStatus().isHasCreatedCharacter() && data.getStatus().isAlive()
                && data.getStatus().isRacialSkillActive();
    }
}
