/*
 * Gates Destroyer candidacy writes behind a per-thread consent marker and finds or checks the
 * master NPC a player is dealing with. initiateFromConversation runs the registry's initiate call
 * inside withConsent, so code reached during that call can ask hasConsent for the same player.
 * When there is no consent, unsolicited logs a warning and builds the refusal Result. rejectStart
 * checks a given master id, while nearbyMaster searches around the player for the closest fitting
 * master, filtered by action and by the pool of any existing assignment. npcPool and
 * isUltraDestroyer query com.dmzultra.divine.Domains by reflection and return null or false when
 * it cannot be reached.
 */
package com.alviren.kaipath;

import com.butterjaffa.noeabosses.DestroyerAction;
import com.butterjaffa.noeabosses.DestroyerRank;
import com.butterjaffa.noeabosses.DestroyerRoleSavedData;
import com.alviren.kaipath.ultra.UltraUiBridge;
import com.dragonminez.common.init.MainEntities;
import com.dragonminez.common.init.entities.questnpc.QuestNPCEntity;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DestroyerEnrollment {

    /**
     * Holds the player whose conversation-driven action is running on the current thread, and is
     * empty outside withConsent.
     */
    private static final ThreadLocal<UUID> CONSENT = new ThreadLocal<>();

    private DestroyerEnrollment() {}

    public static DestroyerRoleSavedData.Result initiateFromConversation(
            DestroyerRoleSavedData registry,
            UUID player,
            String name,
            String pool,
            String source,
            long gameTime
    ) {
        return withConsent(player, () -> registry.initiate(player, name, pool, source, gameTime));
    }

    static <T> T withConsent(UUID player, Supplier<T> action) {
        Objects.requireNonNull(player, "player");
        // The previous value is saved so nested calls restore the outer player afterwards:
        // withConsent(A) wrapping withConsent(B) leaves A in place once B's action returns, even
        // if that action throws.
        UUID previous = CONSENT.get();

        CONSENT.set(player);
        try {
            return action.get();
        } finally {
            // Removing the entry, rather than storing null, leaves nothing behind on the thread
            // after the outermost call.
            if (previous == null) {
                CONSENT.remove();
            } else {
                CONSENT.set(previous);
            }
        }
    }

    public static boolean hasConsent(UUID player) {
        // A null player never has consent, and consent given for one UUID does not extend to
        // another.
        return player != null && player.equals(CONSENT.get());
    }

    public static DestroyerRoleSavedData.Result unsolicited(UUID player, String source) {
        UltraUiBridge.LOGGER.warn(
                "[kaipath] Blocked unsolicited Destroyer candidacy write player={} source={}; no voluntary conversation is active",
                player, source
        );
        return new DestroyerRoleSavedData.Result(
                false,
                null,
                List.of(),
                false,
                "Speak with a God of Destruction and choose candidacy to begin the Destroyer Path."
        );
    }

    /**
     * Returns true, after messaging the player, when the start must be refused. False means
     * masterId names an entity that passes m_6084_, is within the 144.0 cutoff on m_20280_, lacks
     * the divine_visitor tag, and is either the MASTER_BEERUS type or a QuestNPCEntity that
     * Domains reports as a god. A negative masterId always refuses.
     */
    public static boolean rejectStart(ServerPlayer player, int masterId) {
        Entity master = masterId < 0 ? null : player.m_284548_().m_6815_(masterId);
        boolean valid = master != null
                && master.m_6084_()
                && master.m_20280_(player) <= 144.0
                && !master.m_19880_().contains("noeabosses.divine_visitor")
                && (master.m_6095_() == MainEntities.MASTER_BEERUS.get()
                || (master instanceof QuestNPCEntity npc && isUltraDestroyer(npc.getNpcId())));
        if (valid) {
            return false;
        }
        player.m_213846_(Component.m_237113_(
                "Speak with a God of Destruction to begin the Destroyer Path."
        ));
        return true;
    }

    public static int nearbyMaster(
            ServerPlayer player,
            DestroyerAction action
    ) {
        // God actions accept only a god and angel actions only a non-god. Any other action, such
        // as OPEN, accepts either.
        boolean god = action == DestroyerAction.BEGIN_CANDIDACY
                || action == DestroyerAction.ACCEPT_APPRENTICESHIP;
        boolean angel = action == DestroyerAction.TRAIN_WITH_WHIS
                || action == DestroyerAction.SEEK_APPOINTMENT;
        String office = null;
        DestroyerRoleSavedData.Assignment assignment = DestroyerRoleSavedData.get(player.m_284548_())
                .assignment(player.m_20148_());
        // A player who already holds a rank is limited to masters of the pool their assignment
        // maps to. With rank NONE, targetOffice stays null and any pool is allowed.
        if (assignment.rank() != DestroyerRank.NONE) {
            office = UltraUniverseCompat.destroyerPoolFor(assignment.poolId());
        }

        // Copied so the lambda below captures an effectively final variable.
        String targetOffice = office;
        // Among the matching entities, the one with the smallest m_20280_ value wins and its
        // m_19879_ is returned. -1 means none matched.
        return player.m_284548_().m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(12.0),
                        entity -> {
                            if (!entity.m_6084_()
                                    || entity.m_20280_(player) > 144.0
                                    || entity.m_19880_().contains("noeabosses.divine_visitor")) {
                                return false;
                            }
                            boolean beerus = entity.m_6095_() == MainEntities.MASTER_BEERUS.get();
                            boolean whis = entity.m_6095_() == MainEntities.MASTER_WHIS.get();
                            // Beerus and Whis always belong to universe 7
                            String pool = !beerus && !whis ? npcPool(entity) : "universe_7";
                            // NPCs whose universe cannot be resolved are skipped, for example
                            // every QuestNPCEntity while UltraUniverseCompat is disabled.
                            if (pool == null || (targetOffice != null && !targetOffice.equals(pool))) {
                                return false;
                            }
                            if (beerus || whis) {
                                // BEGIN_CANDIDACY accepts only Beerus, TRAIN_WITH_WHIS only Whis,
                                // and actions outside both groups accept either.
                                return god ? beerus : angel ? whis : true;
                            }
                            if (entity instanceof QuestNPCEntity npc) {
                                boolean isGod = isUltraDestroyer(npc.getNpcId());
                                return god ? isGod : angel ? !isGod : true;
                            }
                            return false;
                        }).stream()
                .min(Comparator.comparingDouble(o -> o.m_20280_(player)))
                .map(LivingEntity::m_19879_)
                .orElse(-1);
    }

    /**
     * Only a QuestNPCEntity with Ultra support enabled gets a pool, and only universe_1 through
     * universe_12. A Domains universe of 0 or 13 gives null rather than a pool name.
     */
    public static String npcPool(Entity entity) {
        if (entity instanceof QuestNPCEntity npc
                && UltraUniverseCompat.enabled()) {
            try {
                Object domain = Class.forName("com.dmzultra.divine.Domains")
                        .getMethod("byNpc", String.class)
                        .invoke(null, npc.getNpcId());
                if (domain == null) {
                    return null;
                }
                int universe = (int) domain.getClass().getMethod("universe").invoke(domain);
                if (universe < 1 || universe > 12) {
                    return null;
                }
                return "universe_" + universe;
            } catch (ReflectiveOperationException | LinkageError invalid) {
                return null;
            }
        }
        return null;
    }

    /**
     * Null or blank ids are rejected before any reflection. A null or non-Boolean reply from isGod
     * counts as false.
     */
    static boolean isUltraDestroyer(String npcId) {
        if (npcId == null || npcId.isBlank()) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(
                    Class.forName("com.dmzultra.divine.Domains")
                            .getMethod("isGod", String.class)
                            .invoke(null, npcId));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }
}
