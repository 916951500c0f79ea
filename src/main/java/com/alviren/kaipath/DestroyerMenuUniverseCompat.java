/*
 * Connects the Destroyer menu to DMZUltra's DestroyerDomains, which is reached only by reflection
 * and only while UltraUniverseCompat is enabled. openUltraConversation resolves a master, checks
 * it and passes it to DestroyerDomains.handle. beforeOpen chooses a universe number and passes it
 * to DestroyerDomains.sendView. Both log a warning and stop when the reflective call fails.
 */
package com.alviren.kaipath;

import com.butterjaffa.noeabosses.DestroyerAction;
import com.butterjaffa.noeabosses.DestroyerRank;
import com.butterjaffa.noeabosses.DestroyerRoleSavedData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.slf4j.LoggerFactory;

/** Optional bridges between KaiPath's Destroyer UI and DMZUltra's universe UI. */
public final class DestroyerMenuUniverseCompat {
    private DestroyerMenuUniverseCompat() {}

    /** Route a nearby Destroyer NPC directly into its associated universe menu. */
    public static boolean openUltraConversation(ServerPlayer player, int masterId) {
        if (!UltraUniverseCompat.enabled()) {
            return false;
        }
        // A negative masterId means no NPC was named, so the closest master is looked up. OPEN
        // applies no god or angel filter.
        int source = masterId >= 0 ? masterId
                : DestroyerEnrollment.nearbyMaster(player,
                DestroyerAction.OPEN);
        Entity entity = source < 0 ? null : player.m_284548_().m_6815_(source);
        // These checks repeat nearbyMaster's because an explicit masterId skips that search. Any
        // entity that is not a QuestNPCEntity fails here, because npcPool returns null for it.
        if (entity == null || !entity.m_6084_()
                || entity.m_20280_(player) > 144.0
                || entity.m_19880_().contains("noeabosses.divine_visitor")
                || DestroyerEnrollment.npcPool(entity) == null) {
            return false;
        }
        try {
            // Only a Boolean TRUE reply counts as handled. Any other reply, including null,
            // returns false.
            return Boolean.TRUE.equals(Class.forName("com.dmzultra.divine.DestroyerDomains")
                    .getMethod("handle", ServerPlayer.class, DestroyerAction.class, int.class)
                    .invoke(null, player, DestroyerAction.OPEN, source));
        } catch (ReflectiveOperationException | LinkageError failure) {
            LoggerFactory.getLogger(DestroyerMenuUniverseCompat.class)
                    .warn("Could not open the nearby Destroyer's universe menu", failure);
            return false;
        }
    }

    /** Keep the Destroyer menu's universe view aligned with the assignment or the NPC. */
    public static void beforeOpen(ServerPlayer player, int masterId) {
        if (!UltraUniverseCompat.enabled()) {
            return;
        }
        DestroyerRoleSavedData registry =
                DestroyerRoleSavedData.get(player.m_284548_());
        DestroyerRoleSavedData.Assignment assignment =
                        registry.assignment(player.m_20148_());
        // The universe comes first from a named NPC's pool, then from the player's assignment, and
        // last from UltraUniverseCompat.poolFor.
        String desired = assignment.rank() == DestroyerRank.NONE ? null
                : UltraUniverseCompat.destroyerPoolFor(assignment.poolId());
        if (masterId >= 0) {
            String npcPool = DestroyerEnrollment.npcPool(player.m_284548_().m_6815_(masterId));
            // A named NPC with no resolvable pool stops the sync outright instead of falling back
            // to the assignment.
            if (npcPool == null) {
                return;
            }
            desired = npcPool;
        }
        if (desired == null) {
            desired = UltraUniverseCompat
                    .poolFor(player);
        }
        // Strips the universe_ prefix, so universe_7 becomes 7.
        int universe = Integer.parseInt(desired.substring("universe_".length()));
        try {
            Class.forName("com.dmzultra.divine.DestroyerDomains")
                    .getMethod("sendView", ServerPlayer.class, int.class, Component.class)
                    .invoke(null, player, universe, null);
        } catch (ReflectiveOperationException | LinkageError failure) {
            LoggerFactory.getLogger(DestroyerMenuUniverseCompat.class)
                    .warn("Could not synchronize the Destroyer menu universe", failure);
        }
    }
}
