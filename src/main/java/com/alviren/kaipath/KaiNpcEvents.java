/*
 * Keeps one mentor entity per universe near set spots in two dimensions from another mod, checked
 * on the server at the end of level ticks. The tick handler gates on that mod being loaded, config
 * switches and a spawn interval, then picks a base per universe and hands it to attempt. attempt
 * either adopts an existing mentor and updates its home, possibly moving it, or spawns a new one
 * on a spot found by findFloor. KaiNpcSavedData carries each universe's UUID, home and last target
 * between runs and is updated after each adoption or accepted spawn.
 */
package com.alviren.kaipath;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class KaiNpcEvents
{
    private KaiNpcEvents()
    {
    }

    private static final ResourceKey<Level> BEERUS = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("dmzultra", "beerus_planet"));

    private static final ResourceKey<Level> REALMS = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("dmzultra", "divine_realms"));

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || !ModList.get().isLoaded("dmzultra"))
            return;
        UltraCompatConfig config = UltraCompatConfig.get(level);

        if (!config.active() || !config.on(UltraCompatConfig.Setting.AUTO_SPAWN))
        {
            return;
        }
        // Passes only when the level's game time is a multiple of the interval in seconds times
        // 20; an interval of 30 runs at 0, 600, 1200 and so on.
        if (level.m_46467_() % (config.value(UltraCompatConfig.Setting.SPAWN_INTERVAL, 0) * 20L) != 0)
        {
            return;
        }

        // Each universe except 7 gets its sanctuary centre with Y replaced by SANCTUARY_Y;
        // universes with no centre are skipped.
        if (level.m_46472_().equals(REALMS))
        {
            for (int universe = 1; universe <= 12; universe++)
            {
                // Universe 7's mentor lives on Beerus' planet instead of the divine realms
                if (universe == 7)
                {
                    continue;
                }

                BlockPos centre = UltraSanctuaryCompat.centre(universe);
                if (centre != null)
                {
                    attempt(level, universe, centre.m_175288_(config.value(UltraCompatConfig.Setting.SANCTUARY_Y, 0)),
                            config);
                }
            }
        }

        else if (level.m_46472_().equals(BEERUS))
        {
            attempt(level, 7, new BlockPos(30, 40, 28), config);
        }
    }

    /**
     * Returns early, leaving entities and saved data untouched, when the universe is disabled, no
     * player is within PLAYER_RANGE of the target, entities at the target are not ready, or no
     * floor is found.
     */
    private static void attempt(ServerLevel level, int universe, BlockPos base, UltraCompatConfig config)
    {
        if (!config.on(UltraCompatConfig.Setting.NPC_ENABLED, universe))
        {
            return;
        }

        BlockPos target = base.m_7918_(
                config.value(UltraCompatConfig.Setting.OFFSET_X, universe),
                config.value(UltraCompatConfig.Setting.OFFSET_Y, universe),
                config.value(UltraCompatConfig.Setting.OFFSET_Z, universe));

        if (level.m_45924_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5,
                config.value(UltraCompatConfig.Setting.PLAYER_RANGE, 0), false) == null)
        {
            return;
        }

        int radius = config.value(UltraCompatConfig.Setting.SEARCH_RADIUS, 0);
        if (!KaiMentorSpawnRules.entitiesReady(target, 0, level::m_143319_))
        {
            return;
        }

        KaiNpcSavedData data = KaiNpcSavedData.get(level);
        KaiNpcSavedData.Mentor saved = data.mentor(universe);

        // Spans the full build height and radius blocks each way on X and Z, with +1 on the upper
        // bounds; radius 8 at x=100, z=50 covers blocks 92 to 108 and 42 to 58.
        AABB search = new AABB(target.m_123341_() - radius, level.m_141937_(), target.m_123343_() - radius,
                target.m_123341_() + radius + 1, level.m_151558_(), target.m_123343_() + radius + 1);
        List<KaiMentorEntity> existing = level.m_6443_(KaiMentorEntity.class, search,
                e -> e.m_6084_() && e.universe() == universe);

        KaiMentorEntity keeper = null;
        // The saved UUID wins over the box search, so a mentor outside the box is still kept if
        // alive and of this universe.
        if (saved != null && level.m_8791_(saved.uuid()) instanceof KaiMentorEntity kai && kai.m_6084_()
                && kai.universe() == universe)
        {
            keeper = kai;
        }
        if (keeper == null && !existing.isEmpty())
        {
            keeper = existing.get(0);
        }

        if (keeper != null)
        {
            // A saved home is trusted only when it belongs to this keeper; otherwise the keeper's
            // current position becomes its home.
            BlockPos home = saved != null && saved.uuid().equals(keeper.m_20148_()) ? saved.home() : keeper.m_20183_();
            // With no saved target, the previous one is taken as the base for universe 7 and the
            // base at Y 100 elsewhere.
            BlockPos previousTarget = saved != null && saved.target() != null ? saved.target()
                    : (universe == 7 ? base : base.m_175288_(100));
            boolean edited = !target.equals(previousTarget);
            // If no floor exists near the new target, the step is abandoned without saving, so the
            // next interval tries again.
            if (config.on(UltraCompatConfig.Setting.RELOCATE) && edited)
            {
                BlockPos relocated = findFloor(level, target, config);
                if (relocated == null)
                {
                    return;
                }
                home = relocated;
                keeper.m_7678_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, keeper.m_146908_(), keeper.m_146909_());
            }
            keeper.setHome(home);
            // With RELOCATE off, the old target is stored so the change still counts as edited
            // once RELOCATE is turned on.
            BlockPos trackedTarget = edited && !config.on(UltraCompatConfig.Setting.RELOCATE) ? previousTarget : target;
            data.remember(universe, keeper, home, trackedTarget);
            if (config.on(UltraCompatConfig.Setting.CLEAN_DUPLICATES))
            {
                for (KaiMentorEntity duplicate : existing)
                {
                    if (duplicate != keeper)
                    {
                        duplicate.m_146870_();
                    }
                }
            }
            return;
        }

        if (!KaiMentorSpawnRules.canReplaceMentor(target, radius, saved, level::m_143319_))
        {
            return;
        }

        BlockPos spawn = findFloor(level, target, config);
        if (spawn == null)
        {
            return;
        }

        KaiMentorEntity spawned = (KaiMentorEntity) ((EntityType) KaiMentorRegistry.MENTOR.get()).m_20615_(level);
        if (spawned == null)
        {
            return;
        }
        spawned.setUniverse(universe);
        spawned.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 180.0F, 0.0F);
        spawned.setHome(spawn);
        spawned.m_21530_();
        // Saved data changes only if the level accepted the entity.
        if (level.m_7967_(spawned))
        {
            data.remember(universe, spawned, spawn, target);
        }
    }

    /**
     * Scans from FLOOR_ABOVE above the target down to FLOOR_BELOW below it, skipping heights whose
     * floor or two blocks above fall outside build limits, and returns the block above the first
     * floor that passes its state check with two air blocks over it, or null.
     */
    private static BlockPos findFloor(ServerLevel level, BlockPos target, UltraCompatConfig config)
    {
        for (int dy = config.value(UltraCompatConfig.Setting.FLOOR_ABOVE, 0); dy >= -config.value(UltraCompatConfig.Setting.FLOOR_BELOW, 0); dy--)
        {
            BlockPos floor = target.m_7918_(0, dy, 0);
            if (floor.m_123342_() < level.m_141937_() || floor.m_123342_() + 2 >= level.m_151558_())
                continue;
            if (level.m_8055_(floor).m_60804_(level, floor) && level.m_8055_(floor.m_7494_()).m_60795_()
                    && level.m_8055_(floor.m_6630_(2)).m_60795_())
            {
                return floor.m_7494_();
            }
        }
        return null;
    }
}
