/*
 * Decides whether a mentor may be replaced at a position, using only a predicate that reports
 * which packed chunk positions are loaded.
 */
package com.alviren.kaipath;

import java.util.function.LongPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

final class KaiMentorSpawnRules {
    private KaiMentorSpawnRules() {}
    static boolean canReplaceMentor(BlockPos target,int radius,KaiNpcSavedData.Mentor saved,LongPredicate loaded) {
        if (!entitiesReady(target, 0, loaded)) return false;
        // The target chunk must be loaded first. With no saved mentor the whole radius must be
        // loaded; otherwise only the saved home's chunk must be.
        return saved == null ? entitiesReady(target, radius, loaded) : entitiesReady(saved.home(), 0, loaded);
    }
    // True when every chunk overlapping the square of the given radius around centre is loaded
    static boolean entitiesReady(BlockPos centre,int radius,LongPredicate loaded) {
        // Subtraction binds before >>, and the arithmetic shift rounds negatives down. For
        // example, x=20 with radius 16 scans chunks 4>>4=0 through 36>>4=2, and x=-1 with radius 0
        // gives chunk -1.
        for (int x=centre.m_123341_()-radius>>4;x<=centre.m_123341_()+radius>>4;x++)
            for (int z=centre.m_123343_()-radius>>4;z<=centre.m_123343_()+radius>>4;z++)
                if (!loaded.test(ChunkPos.m_45589_(x,z))) return false;
        return true;
    }
}
