/*
 * Decides whether a player may join or advance one of three divine paths and, if not, why.
 * `reason` checks in order: the planet-destruction ban (Kai only), then the config-driven
 * exclusivity in `DivinePathPolicy`, then a world-level Kai/Destroyer exclusivity flag. It returns
 * the first message or null. `deny` sends that message to the player. `activeAngel` reads
 * persisted angel-path progress or the stats race. The two progression predicates sort another
 * system's actions into those that join or advance a path.
 */
package com.alviren.kaipath;

import com.butterjaffa.noeabosses.DestroyerAction;
import com.butterjaffa.noeabosses.DestroyerRank;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class DivinePathLocks {
    private DivinePathLocks() {
    }

    /**
     * Returns false without reading any player data when the Ultra addon is not installed.
     * Otherwise the player counts as an angel if the persisted angel stage is positive or the
     * character race is "angel" in any letter case. A missing stats capability or character gives
     * false.
     */
    public static boolean activeAngel(ServerPlayer player) {
        if (!UltraCompatConfig.installed()) return false;
        if (angelPathActive(player.getPersistentData())) return true;
        return StatsProvider.get(StatsCapability.INSTANCE, player)
                .map(stats -> stats.getCharacter() != null && "angel".equalsIgnoreCase(stats.getCharacter().getRaceName()))
                .orElse(false);
    }

    static boolean angelPathActive(CompoundTag persistedData) {
        // A missing tag at any level reads as an empty compound and a stage of 0, so a player with
        // no saved angel data is not active.
        CompoundTag ultra = persistedData.m_128469_("PlayerPersisted").m_128469_("dmzultra_angel_path");
        return ultra.m_128451_("stage") > 0;
    }

    /**
     * Returns null when the request is allowed. The angel check is only evaluated when path
     * exclusivity is on, because the `&&` short-circuits first.
     */
    public static String reason(ServerPlayer player, DivinePathPolicy.Path requested) {
        if (requested == DivinePathPolicy.Path.KAI && KaiPlanetEligibility.banned(player)) {
            return "You destroyed a planet in this life and cannot enter the Kai Path. Complete a character reset or a successful prestige to become eligible again.";
        }
        UltraCompatConfig config = UltraCompatConfig.get(player.m_284548_());
        KaiRank kai = KaiService.profile(player).rank;
        DestroyerRank god = NoeaDestroyerCompat.rank(player);
        DivinePathPolicy.Path conflict = DivinePathPolicy.conflict(
                requested,
                config.pathExclusivity(),
                kai,
                god,
                config.pathExclusivity() && activeAngel(player));
        // This second rule runs only when the policy found no conflict, and it is independent of
        // the config flag. For example, requesting KAI with exclusivity off while holding
        // DESTROYER rank, with the saved flag on, yields conflict GOD and the message "Your active
        // God of Destruction path prevents you from joining or advancing the Kai path...".
        if (conflict == null && KaiSavedData.get(player.m_284548_()).kaiDestroyerExclusivity()) {
            if (requested == DivinePathPolicy.Path.KAI && DivinePathPolicy.activeGod(god)) {
                conflict = DivinePathPolicy.Path.GOD;
            }
            if (requested == DivinePathPolicy.Path.GOD && DivinePathPolicy.activeKai(kai)) {
                conflict = DivinePathPolicy.Path.KAI;
            }
        }
        return conflict == null ? null
                : "Your active " + label(conflict) + " path prevents you from joining or advancing the "
                + label(requested) + " path. Leave or have your current path cleared before choosing another.";
    }

    /**
     * A true result means the request is blocked and the reason has already been sent to the
     * player.
     */
    public static boolean deny(ServerPlayer player, DivinePathPolicy.Path requested) {
        String reason = reason(player, requested);
        if (reason == null) return false;
        KaiService.msg(player, reason);
        return true;
    }

    private static String label(DivinePathPolicy.Path path) {
        return switch (path) {
            case GOD -> "God of Destruction";
            case ANGEL -> "Angel";
            case KAI -> "Kai";
        };
    }

    /**
     * Only these five actions count as joining or advancing the Destroyer path. Every other action
     * returns false.
     */
    public static boolean destroyerProgression(DestroyerAction action) {
        return action == DestroyerAction.BEGIN_CANDIDACY
                || action == DestroyerAction.TRAIN_WITH_WHIS
                || action == DestroyerAction.ATTEMPT_NEXT_TRIAL
                || action == DestroyerAction.ACCEPT_APPRENTICESHIP
                || action == DestroyerAction.SEEK_APPOINTMENT;
    }

    /**
     * Matches by enum constant name, so it takes Object. A null or non-enum argument fails the
     * `instanceof` and gives false.
     */
    public static boolean angelProgression(Object action) {
        return action instanceof Enum<?> value
                && switch (value.name()) {
                    case "BEGIN", "ENTER_CHAMBER", "START_DRILL", "ADVANCE" -> true;
                    default -> false;
                };
    }
}
