/*
 * Links players in a live 1v1 PVP match, read by reflection from a match object of another mod,
 * and boosts their rewards when one of them is a qualifying Angel teacher. track stores one shared
 * Pair under both players' UUIDs. opponent and current recheck that the match is still live before
 * any boost. multiplier raises normal combat-hit TP for both sides by the better teacher's factor,
 * and the fractional TP left over is carried per player in persisted NBT. Separately, attack
 * records same-tick staff swings and hit turns them into capped daily form mastery for both
 * fighters, with a per-match cooldown. All maps are static and are emptied on logout and server
 * stop.
 */
package com.alviren.kaipath;

import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.extras.FormMasteries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class AngelSparring {
    /**
     * One Pair instance is stored under both UUIDs; its match is always compared by reference.
     */
    private record Pair(Object match, UUID a, UUID b) {
    }

    /**
     * tick is the server tick count read when the staff swing was seen.
     */
    private record Strike(UUID target, int tick) {
    }

    /**
     * Maps each player to the Pair of their match; track evicts any older match, so a player is in
     * at most one.
     */
    private static final Map<UUID, Pair> PAIRS = new HashMap<>();
    private static final Map<UUID, Strike> STRIKES = new HashMap<>();
    /**
     * Keyed by match identity, so two distinct matches that compare equal still get separate
     * cooldowns; the value is the server tick of the last mastery award.
     */
    private static final Map<Object, Integer> LAST_REWARD = new IdentityHashMap<>();

    /**
     * getMethod finds only public methods and is resolved on the runtime class, so the match type
     * needs no compile-time link.
     */
    private static Object call(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
    }

    /**
     * The enum is compared by constant name, which keeps the foreign enum types out of this code.
     */
    private static String enumName(Object target, String method) throws ReflectiveOperationException {
        return ((Enum<?>) call(target, method)).name();
    }

    /**
     * Accepts only a PVP_1V1 match in phase FIGHT whose two sides are distinct online players. Any
     * failed check, including a reflection error, removes the match so no stale Pair is left
     * behind.
     */
    public static void track(Object match, MinecraftServer server) {
        if (!DivinePowerConfig.sparringEnabled()) {
            remove(match);
            return;
        }
        try {
            if (!enumName(match, "kind").equals("PVP_1V1") || !enumName(match, "phase").equals("FIGHT")) {
                remove(match);
                return;
            }
            Object a = call(call(match, "a"), "who");
            Object b = call(call(match, "b"), "who");
            if (!Boolean.TRUE.equals(call(a, "isPlayer")) || !Boolean.TRUE.equals(call(b, "isPlayer"))) {
                remove(match);
                return;
            }
            UUID ai = (UUID) call(a, "playerId");
            UUID bi = (UUID) call(b, "playerId");
            if (server.m_6846_().m_11259_(ai) == null ||
                    server.m_6846_().m_11259_(bi) == null) {
                remove(match);
                return;
            }
            if (ai.equals(bi)) {
                remove(match);
                return;
            }
            // If either player is still filed under another match, that whole match is dropped
            // first, which also frees its other player.
            for (UUID id : List.of(ai, bi)) {
                Pair previous = PAIRS.get(id);
                if (previous != null && previous.match != match) {
                    remove(previous.match);
                }
            }
            Pair pair = new Pair(match, ai, bi);
            PAIRS.put(ai, pair);
            PAIRS.put(bi, pair);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            remove(match);
        }
    }

    /**
     * removeIf by reference drops both UUID entries of the pair, and the match's cooldown is
     * forgotten with it.
     */
    private static void remove(Object match) {
        PAIRS.entrySet().removeIf(e -> e.getValue().match == match);
        LAST_REWARD.remove(match);
    }

    /**
     * A teacher must be eligible, a living character, and at or above the configured minimum stage
     * and career.
     */
    static boolean teacher(ServerPlayer p) {
        return AngelPowerService.eligible(p) && livingCharacter(p) &&
                AngelPowerService.stage(p) >= DivinePowerConfig.SPAR_MIN_STAGE.get() &&
                AngelPowerService.career(p) >= DivinePowerConfig.SPAR_MIN_CAREER.get();
    }

    /**
     * Adds the scaled bonus as a percent and caps the result: a bonus of 25 gives 1.25, and a
     * bonus of 150 with cap 2.0 gives 2.0.
     */
    public static double rewardMultiplier(int stage, int career, double perStage, double perCareer, double cap) {
        return Math.min(cap, 1.0D + AngelPowerService.scaled(stage, career, perStage, perCareer) / 100.0D);
    }

    public record TpScale(int gain, double remainder) {
    }

    /**
     * An out-of-range or non-finite carry resets to 0. Zero or negative TP, or a factor of 1 or
     * less, passes through unchanged. Example: normal 3, factor 1.5, carry 0.4 gives 4.9, so gain
     * 4 and remainder 0.9. The epsilon keeps a product like 3.9999999999 from flooring to 3, and
     * the MAX_VALUE clamp keeps the int cast in range.
     */
    public static TpScale scaleTp(int normal, double multiplier, double remainder) {
        double carry = Double.isFinite(remainder) && remainder >= 0.0D && remainder < 1.0D
                ? remainder : 0.0D;
        if (normal <= 0 || !Double.isFinite(multiplier) || multiplier <= 1.0D) {
            return new TpScale(normal, carry);
        }
        double scaled = Math.min((double) Integer.MAX_VALUE, normal * multiplier + carry);
        int gain = (int) Math.floor(scaled + 1.0E-9D);
        return new TpScale(gain, Math.max(0.0D, scaled - gain));
    }

    /**
     * Returns the other player only if the match is still live, that player's own entry points to
     * the same match, and both are online in the same level and alive as characters; otherwise
     * null.
     */
    private static ServerPlayer opponent(ServerPlayer p) {
        Pair pair = PAIRS.get(p.m_20148_());
        if (pair == null || !current(pair)) {
            return null;
        }
        UUID other = pair.a.equals(p.m_20148_()) ? pair.b :
                pair.b.equals(p.m_20148_()) ? pair.a : null;
        if (other == null || PAIRS.get(other) == null || PAIRS.get(other).match != pair.match) {
            return null;
        }
        ServerPlayer q = p.f_8924_.m_6846_().m_11259_(other);
        return q == null || p.m_284548_() != q.m_284548_() || !livingCharacter(p) || !livingCharacter(q) ? null : q;
    }

    /**
     * Non-teachers give 1.0, so a pair without a teacher gets no boost.
     */
    private static double teacherMultiplier(ServerPlayer p) {
        return teacher(p) ? rewardMultiplier(AngelPowerService.stage(p), AngelPowerService.career(p),
                DivinePowerConfig.SPAR_STAGE.get(), DivinePowerConfig.SPAR_CAREER.get(),
                DivinePowerConfig.SPAR_MAX.get()) : 1.0D;
    }

    /**
     * target must be p's current opponent. The larger of the two teacher factors applies to both,
     * so the student gains the teacher's boost on their own hits too.
     */
    public static double multiplier(ServerPlayer p, ServerPlayer target) {
        if (!DivinePowerConfig.sparringEnabled() || opponent(p) != target || target == null) {
            return 1.0D;
        }
        return Math.max(teacherMultiplier(p), teacherMultiplier(target));
    }

    /** True while both players are the two sides of one live tracked match. */
    public static boolean together(ServerPlayer a, ServerPlayer b) {
        return a != null && b != null && opponent(a) == b;
    }

    /** The TP of a hit granted as a double keeps its fraction, so no remainder is carried. */
    public static double multiplyExactHitTp(double normal, ServerPlayer p, ServerPlayer target) {
        // Zero, negative or non-finite TP is returned untouched.
        if (!Double.isFinite(normal) || normal <= 0.0D) {
            return normal;
        }
        double multiplier = multiplier(p, target);
        return multiplier <= 1.0D ? normal : normal * multiplier;
    }

    /**
     * Example with factor 1.5 and stored carry 0.2 on a 2.5 TP hit: whole is 2 and extra is 0.2 +
     * 0.5 × 1.5 = 0.95. scaleTp(2, 1.5, 0.95) gives 3.95, so the hit pays 3 and 0.95 is stored. On
     * the next such hit, extra is 1.7, which pays 1 through extraWhole plus 3 from scaleTp(2, 1.5,
     * 0.7), so the hit pays 4 and 0.7 is stored.
     */
    public static float multiplyHitTp(float normal, ServerPlayer p, ServerPlayer target) {
        if (!Float.isFinite(normal) || normal <= 0.0F) {
            return normal;
        }
        double multiplier = multiplier(p, target);
        if (multiplier <= 1.0D) {
            return normal;
        }
        CompoundTag persistent = p.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag data = persistent.m_128469_("kaipath_angel_sparring");
        // The whole part of the float TP is scaled as an int. Its fractional part is scaled and
        // folded into the carry, so it is not lost. The remainder is kept per player.
        double carry = data.m_128459_("tpRemainder");
        int whole = (int) normal;
        double extra = (Double.isFinite(carry) && carry >= 0.0D && carry < 1.0D ? carry : 0.0D) +
                (normal - whole) * multiplier;
        int extraWhole = (int) Math.floor(extra);
        TpScale result = scaleTp(whole, multiplier, extra - extraWhole);
        // Both compounds are put back, so the write sticks even when the getters handed back new
        // empty tags for absent keys.
        data.m_128347_("tpRemainder", result.remainder());
        persistent.m_128365_("kaipath_angel_sparring", data);
        p.getPersistentData().m_128365_("PlayerPersisted", persistent);
        return (float) result.gain() + extraWhole;
    }

    /**
     * Re-reads phase, kind and both sides' alive flags on every call; any reflection failure
     * counts as not live.
     */
    private static boolean current(Pair pair) {
        try {
            return enumName(pair.match, "phase").equals("FIGHT") &&
                    enumName(pair.match, "kind").equals("PVP_1V1") &&
                    Boolean.TRUE.equals(call(call(pair.match, "a"), "alive")) &&
                    Boolean.TRUE.equals(call(call(pair.match, "b"), "alive"));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * The old strike is cleared first, so an attack without the staff or on a non-player erases an
     * earlier staff swing.
     */
    @SubscribeEvent
    public static void attack(AttackEntityEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        STRIKES.remove(p.m_20148_());
        if (AngelPowerService.isStaff(p.m_21205_()) && e.getTarget() instanceof ServerPlayer target) {
            STRIKES.put(p.m_20148_(), new Strike(target.m_20148_(), p.f_8924_.m_129921_()));
        }
    }

    /**
     * Needs the entity checks to pass and stats showing a created character that is alive; missing
     * stats fail the check.
     */
    private static boolean livingCharacter(ServerPlayer p) {
        StatsData s = DivinePowerService.stats(p);
        return p.m_6084_() && !p.m_5833_() && s != null &&
                s.getStatus().isHasCreatedCharacter() && s.getStatus().isAlive();
    }

    /**
     * At LOWEST priority this listener runs after the others and does not receive a cancelled
     * event. The filter keeps only a finite, positive hit where the same player is both the
     * causing and the direct entity and the source id is "player".
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingDamageEvent e) {
        if (!DivinePowerConfig.sparringEnabled() || DivinePowerConfig.SPAR_MASTERY.get() <= 0.0D ||
                e.getAmount() <= 0.0F ||
                !Float.isFinite(e.getAmount()) ||
                !(e.getSource().m_7639_() instanceof ServerPlayer attacker) ||
                !(e.getEntity() instanceof ServerPlayer defender) ||
                e.getSource().m_7640_() != attacker ||
                !e.getSource().m_19385_().equals("player")) {
            return;
        }
        Pair pair = PAIRS.get(attacker.m_20148_());
        if (pair == null || PAIRS.get(defender.m_20148_()) == null ||
                PAIRS.get(defender.m_20148_()).match != pair.match || !current(pair) ||
                !livingCharacter(attacker) || !livingCharacter(defender) ||
                attacker.m_284548_() != defender.m_284548_()) {
            return;
        }
        // Only a staff swing at this defender recorded in the same tick counts as instruction
        Strike strike = STRIKES.get(attacker.m_20148_());
        if (strike == null || !strike.target.equals(defender.m_20148_()) ||
                strike.tick != attacker.f_8924_.m_129921_() || !teacher(attacker) ||
                !AngelPowerService.validStaff(attacker)) {
            return;
        }
        // The cooldown is per match, not per player: with cooldown 40 and a last reward at tick
        // 100, tick 130 is skipped and tick 140 pays.
        int tick = attacker.f_8924_.m_129921_();
        Integer last = LAST_REWARD.get(pair.match);
        if (last != null && tick - last < DivinePowerConfig.SPAR_COOLDOWN.get()) {
            return;
        }
        // Only the attacker's factor is used, since the attacker has just passed the teacher
        // check.
        double multiplier = rewardMultiplier(AngelPowerService.stage(attacker),
                AngelPowerService.career(attacker), DivinePowerConfig.SPAR_STAGE.get(),
                DivinePowerConfig.SPAR_CAREER.get(), DivinePowerConfig.SPAR_MAX.get());
        // The cooldown is stamped before awarding, so a hit that yields no mastery because of the
        // daily cap still starts it.
        LAST_REWARD.put(pair.match, tick);
        award(attacker, multiplier);
        award(defender, multiplier);
    }

    /**
     * The day is overworld game time divided by 24000, and a new day resets masteryPaid. The gain
     * is tried on the active form, then on the active stack form, each limited to what is left of
     * the daily cap. Example: cap 10, 8 already paid, gain 3: the form may take 2, and if it does
     * the stack form may take 0.
     */
    private static void award(ServerPlayer p, double multiplier) {
        StatsData s = DivinePowerService.stats(p);
        if (s == null) {
            return;
        }
        CompoundTag persistent = p.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag data = persistent.m_128469_("kaipath_angel_sparring");
        long day = p.f_8924_.m_129783_().m_46467_() / 24000L;
        boolean sameDay = day == data.m_128454_("day");
        double masteryPaid = sameDay ? data.m_128459_("masteryPaid") : 0.0D;
        double gain = DivinePowerConfig.SPAR_MASTERY.get() * multiplier;
        double awardedMastery = 0.0D;
        if (gain > 0.0D) {
            for (boolean stack : List.of(false, true)) {
                FormConfig.FormData f = stack ? s.getCharacter().getActiveStackFormData() :
                        s.getCharacter().getActiveFormData();
                if (f == null) {
                    continue;
                }
                FormMasteries m = stack ? s.getCharacter().getStackFormMasteries() : s.getCharacter().getFormMasteries();
                String group = DivinePowerService.group(s, stack);
                String form = DivinePowerService.form(s, stack);
                double before = m.getMastery(group, form);
                double allowed = Math.max(0.0D, Math.min(gain, DivinePowerConfig.SPAR_MASTERY_CAP.get() -
                        masteryPaid - awardedMastery));
                m.addMastery(group, form, allowed, f.getMaxMastery());
                // Only the measured change is counted, so mastery cut off by the form's max does
                // not use up the daily allowance.
                awardedMastery += Math.max(0.0D, m.getMastery(group, form) - before);
            }
        }
        // The day and running total are written even when nothing was gained.
        data.m_128356_("day", day);
        data.m_128347_("masteryPaid", masteryPaid + awardedMastery);
        persistent.m_128365_("kaipath_angel_sparring", data);
        p.getPersistentData().m_128365_("PlayerPersisted", persistent);
        // Syncing and the overlay message happen only when some mastery was actually added.
        if (awardedMastery > 0.0D) {
            DivinePowerService.sync(p);
            p.m_5661_(Component.m_237113_(String.format(Locale.ROOT,
                    "Angel staff instruction: +%.2f mastery", awardedMastery)), true);
        }
    }

    /**
     * Builds a one-line report; a factor is shown only when a live opponent is found, and teacher
     * status and the daily mastery line are always added.
     */
    public static String status(ServerPlayer p) {
        ServerPlayer other = opponent(p);
        double multiplier = other == null ? 1.0D : multiplier(p, other);
        return "Angel sparring TP: " + (!DivinePowerConfig.sparringEnabled() ? "disabled by server" :
                other != null ? String.format(Locale.ROOT, "%.2fx normal combat-hit TP", multiplier) :
                        "requires an active Ultra PVP sparring match") +
                "; teacher stage >= " + DivinePowerConfig.SPAR_MIN_STAGE.get() +
                ", career >= " + DivinePowerConfig.SPAR_MIN_CAREER.get() +
                "; " + (teacher(p) ? "you qualify to teach" : "you do not currently qualify to teach (earned Angel progression required)") +
                "; applies to each participant's normal hits; no flat staff-hit TP payout. " + dailyStatus(p);
    }

    /**
     * Read-only: stored data from an earlier day shows as 0 paid without being reset.
     */
    private static String dailyStatus(ServerPlayer p) {
        CompoundTag data = p.getPersistentData().m_128469_("PlayerPersisted")
                .m_128469_("kaipath_angel_sparring");
        boolean today = data.m_128454_("day") == p.f_8924_.m_129783_().m_46467_() / 24000L;
        double mastery = today ? data.m_128459_("masteryPaid") : 0.0D;
        return String.format(Locale.ROOT, "Optional staff mastery: %.2f/%.2f today; %s; resets each overworld game day.",
                mastery, DivinePowerConfig.SPAR_MASTERY_CAP.get(),
                DivinePowerConfig.SPAR_MASTERY.get() > 0.0D ? "enabled" : "disabled");
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        STRIKES.remove(e.getEntity().m_20148_());
        Pair p = PAIRS.get(e.getEntity().m_20148_());
        if (p != null) {
            remove(p.match);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        PAIRS.clear();
        STRIKES.clear();
        LAST_REWARD.clear();
    }
}
