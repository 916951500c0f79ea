/*
 * Turns a player's Angel path stage (0..7) and career rank (0..3), read from PlayerPersisted tags,
 * into a multiplicative bonus on seven stats and into staff melee and guard modifiers. Every
 * player tick reconciles the staff and the named bonus, and once per 20 ticks the status text goes
 * to the client if it has changed. Hurt events at highest priority raise damage for a
 * staff-wielding attacker and lower it for a staff-wielding defender. Login and respawn reconcile
 * at once, and SENT_STATUS entries are dropped at logout and at server stop.
 */
package com.alviren.kaipath;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.BonusStats;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class AngelPowerService {
    /**
     * update finds and replaces only bonus entries carrying this name, so other bonuses on the
     * same stats are untouched.
     */
    static final String BONUS = "kaipath:angel_progression";
    static final String[] STATS = {"STR", "SKP", "DEF", "STM", "VIT", "PWR", "ENE"};
    /**
     * Holds the last status text sent to each player UUID so that unchanged text is not sent
     * again.
     */
    private static final Map<UUID, String> SENT_STATUS = new HashMap<>();
    private AngelPowerService() {}

    static CompoundTag persisted(ServerPlayer player) {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }
    static int stage(ServerPlayer player) {
        return Math.max(0, Math.min(7, persisted(player).m_128469_("dmzultra_angel_path").m_128451_("stage")));
    }
    static int career(ServerPlayer player) {
        return Math.max(0, Math.min(3, persisted(player).m_128469_("dmzultra_angel_career").m_128451_("rank")));
    }
    /**
     * Requires the dmzultra mod loaded, both player-state checks, a nonzero stage or career, and
     * no DivinePathLock block on the Angel path.
     */
    static boolean eligible(ServerPlayer player) {
        return ModList.get().isLoaded("dmzultra") && player.m_6084_() && !player.m_5833_()
                && (stage(player) > 0 || career(player) > 0)
                && !DivinePathLock.blocks(player, DivinePathLock.Path.ANGEL);
    }
    /**
     * Matches by the registry id dmzultra:angel_staff, and an empty stack never matches.
     */
    public static boolean isStaff(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return !stack.m_41619_() && key != null && key.toString().equals("dmzultra:angel_staff");
    }
    /** A native main or stack form is active. */
    private static boolean transformed(ServerPlayer player) {
        StatsData stats = DivinePowerService.stats(player);
        return stats != null && (stats.getCharacter().hasActiveForm() || stats.getCharacter().hasActiveStackForm());
    }
    /** Staff combat on, an eligible Angel holding the staff in the main hand, at the staff minimums. */
    static boolean validStaff(ServerPlayer player) {
        return AngelStaffWeapon.enabled() && eligible(player) && isStaff(player.m_21205_())
                && stage(player) >= DivinePowerConfig.STAFF_MIN_STAGE.get()
                && career(player) >= DivinePowerConfig.STAFF_MIN_CAREER.get()
                && (DivinePowerConfig.STAFF_WITH_FORMS.get() || !transformed(player));
    }
    /**
     * Clamps the stage and career, then combines them linearly. Example: stage 5, career 2, st
     * 2.0, ca 5.0 gives 10 + 10 = 20.
     */
    static double scaled(int s, int c, double st, double ca) {
        return Math.max(0, Math.min(7, s)) * st + Math.max(0, Math.min(3, c)) * ca;
    }
    /**
     * Gives 0 when divine power is off, Angel is off, or the player is not eligible. It also gives
     * 0 when the player is transformed and ANGEL_WITH_FORMS is false.
     */
    static double percent(ServerPlayer player) {
        if (!DivinePowerConfig.enabled() || !DivinePowerConfig.ANGEL_ENABLED.get() || !eligible(player)
                || !DivinePowerConfig.ANGEL_WITH_FORMS.get() && transformed(player)) return 0.0;
        return scaled(stage(player), career(player), DivinePowerConfig.ANGEL_STAGE.get(), DivinePowerConfig.ANGEL_CAREER.get());
    }
    /**
     * A stat is left alone if it has exactly one BONUS entry with "*", the exact multiplier and
     * applyMultipliers, or if percent is at most 0 and no entry exists. Otherwise every BONUS
     * entry is removed and, for a positive percent, one is re-added. Example: percent 20 gives a
     * multiplier of 1.2. The return value lets callers sync only when something changed.
     */
    static boolean update(BonusStats bonuses, double percent) {
        boolean changed = false;
        for (String stat : STATS) {
            var matches = bonuses.getBonuses(stat).stream().filter(b -> b.name.equals(BONUS)).toList();
            double multiplier = 1.0 + percent / 100.0;
            boolean correct = percent > 0.0 && matches.size() == 1
                    && matches.get(0).value == multiplier && matches.get(0).operation.equals("*")
                    && matches.get(0).applyMultipliers;
            if (correct || percent <= 0.0 && matches.isEmpty()) continue;
            bonuses.removeBonus(stat, BONUS);
            if (percent > 0.0) bonuses.addBonus(stat, BONUS, "*", multiplier, true);
            changed = true;
        }
        return changed;
    }
    static void reconcile(ServerPlayer player) {
        StatsData stats = DivinePowerService.stats(player);
        if (stats != null && update(stats.getBonusStats(), percent(player))) DivinePowerService.sync(player);
    }
    public static void clear(ServerPlayer player) {
        StatsData stats = DivinePowerService.stats(player);
        if (stats != null && update(stats.getBonusStats(), 0.0)) DivinePowerService.sync(player);
    }
    /**
     * Bonuses are reconciled every START tick. Status is checked every 20th tick of the player's
     * own counter, and because Map.put returns the previous text, the first status or any change
     * sends a packet.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.START || !(e.player instanceof ServerPlayer player)) return;
        AngelStaffWeapon.reconcile(player);
        reconcile(player);
        if (player.f_19797_ % 20 != 0) return;
        String status = description(player);
        if (!status.equals(SENT_STATUS.put(player.m_20148_(), status)))
            KaiNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new KaiNetwork.AngelCombatStatusPacket(status));
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        SENT_STATUS.remove(e.getEntity().m_20148_());
    }
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { SENT_STATUS.clear(); }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) reconcile(p);
    }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) reconcile(p);
    }

    /**
     * Ignores non-finite or non-positive damage. The attacker bonus applies only to direct hits,
     * where the direct entity is the attacker and the source id is "player". The defender cut is
     * (stage + career) * STAFF_GUARD percent, capped at 75, and needs a living cause. Example:
     * stage 7, career 3, guard 5 gives 50%, halving damage, while guard 10 is capped at 75%. Both
     * modifiers apply when a player hits a player.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hit(LivingHurtEvent e) {
        if (!Float.isFinite(e.getAmount()) || e.getAmount() <= 0.0F) return;
        if (e.getSource().m_7639_() instanceof ServerPlayer attacker) {
            DivinePowerService.validate(attacker); reconcile(attacker);
            if (e.getSource().m_7640_() == attacker && e.getSource().m_19385_().equals("player")
                    && validStaff(attacker)) {
                e.setAmount((float) (e.getAmount() * (1.0 + scaled(stage(attacker), career(attacker),
                        DivinePowerConfig.STAFF_STAGE.get(), DivinePowerConfig.STAFF_CAREER.get()) / 100.0)));
            }
        }
        if (e.getEntity() instanceof ServerPlayer defender) {
            DivinePowerService.validate(defender); reconcile(defender);
            if (e.getSource().m_7639_() instanceof LivingEntity && validStaff(defender)) {
                e.setAmount((float) (e.getAmount() * (1.0 - Math.min(75.0,
                        (stage(defender) + career(defender)) * DivinePowerConfig.STAFF_GUARD.get()) / 100.0)));
            }
        }
    }
    /**
     * Uses the same formulas and the same 75% guard cap as hit, so the text matches the live
     * modifiers.
     */
    public static String description(ServerPlayer p) {
        return String.format(Locale.ROOT,
                "Angel stage %d/7, career %d/3: +%.1f%% all stats. Staff %s: +%.1f%% melee, %.1f%% guard. "
                        + "Requires active Angel path; main-hand staff; valid owner/bond. Staff minimum stage "
                        + DivinePowerConfig.STAFF_MIN_STAGE.get() + ", career "
                        + DivinePowerConfig.STAFF_MIN_CAREER.get()
                        + ".\nGrand Priest Emissary is earned career rank 3; native report requirements remain intact."
                        + reports(p) + "\n" + AngelSparring.status(p),
                stage(p), career(p), percent(p),
                validStaff(p) ? "ACTIVE" : "inactive",
                scaled(stage(p), career(p), DivinePowerConfig.STAFF_STAGE.get(),
                        DivinePowerConfig.STAFF_CAREER.get()),
                Math.min(75.0, (stage(p) + career(p)) * DivinePowerConfig.STAFF_GUARD.get()));
    }
    /**
     * Reads the report interval, the days until the next report and the stored report count
     * through reflection. It returns an empty string when the classes or methods cannot be
     * reached, which drops the Emissary line from description.
     */
    private static String reports(ServerPlayer player) {
        try {
            Class<?> guard = Class.forName("com.dmzultra.angelpath.AngelGuard");
            Class<?> options = Class.forName("com.dmzultra.angelpath.AngelOptions");
            int interval = (int) options.getMethod("get", String.class)
                    .invoke(null, "guard.reportDays");
            int remaining = (int) guard.getMethod("daysUntilReport", ServerPlayer.class)
                    .invoke(null, player);
            int reports = persisted(player).m_128469_("dmzultra_angel_career").m_128451_("reports");
            return "\nEmissary: " + reports + "/3 reports; " + interval + " real days between reports ("
                    + 3 * interval + " days for three normal intervals); next report in " + remaining
                    + " days. Native visits, duty and other promotion objectives still apply.";
        } catch (ReflectiveOperationException | LinkageError e) { return ""; }
    }
}
