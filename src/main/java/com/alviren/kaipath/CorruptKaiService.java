/*
 * Server-side handling of the corruption path for disqualified Kai players. Kills are recorded
 * into each profile's CorruptKaiProgress, and earning corruption unlocks a capped energy pool and
 * Rosé stat boosts, with the active state broadcast to clients. An attack handler at highest
 * priority marks hits as training when either player is excluded by UltraTrainingCompat, and the
 * death handler at lowest priority consumes that mark. TRAINING and SENT are in-memory maps
 * cleared on logout and server stop, while progress lives in KaiSavedData, which is marked dirty
 * after each change.
 */
package com.alviren.kaipath;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class CorruptKaiService {
    /**
     * The attacker key and the f_8924_.m_129921_() value at the moment of the excluded hit.
     */
    private record TrainingStrike(UUID killer, int tick) {}

    /**
     * Keyed by victim, and holds only the latest excluded hit on that victim.
     */
    private static final Map<UUID, TrainingStrike> TRAINING = new HashMap<>();
    /**
     * The active flag last broadcast for each player, used to resend only when it changes.
     */
    private static final Map<UUID, Boolean> SENT = new HashMap<>();

    private CorruptKaiService() {
    }

    public static boolean earned(KaiProfile profile) {
        return profile.rank == KaiRank.DISQUALIFIED && profile.corruption.earned;
    }

    public static boolean active(KaiProfile profile) {
        return earned(profile) && DivinePowerConfig.corruptionEnabled();
    }
    public static boolean active(ServerPlayer player) {
        return active(KaiService.profile(player));
    }
    public static boolean roseAccess(KaiProfile profile, DivineForms.Definition form) {
        return active(profile) && form.corruptKaiRose();
    }
    public static long energy(ServerPlayer player) {
        // Energy above the configured cap is reported as the cap, even before regenerate() clamps
        // it.
        return Math.min(KaiService.profile(player).corruption.energy, DivinePowerConfig.CORRUPT_CAP.get());
    }
    static boolean spend(ServerPlayer player, long amount) {
        KaiProfile profile = KaiService.profile(player);
        // Spending fails when corruption is inactive or the amount exceeds the capped energy, and
        // the data is marked dirty only on success.
        if (!active(profile) || !profile.corruption.spend(amount, DivinePowerConfig.CORRUPT_CAP.get()))
            return false;
        KaiSavedData.get(player.m_284548_()).dirty();
        return true;
    }

    public static double boost(double normal, String stat, boolean corrupt,
                               DivineForms.Definition form) {
        // Only STR, SKP, PWR and DEF (matched case-insensitively) are boosted, and only for a
        // corrupt player in a Rosé form; for example, normal 100 with a 25 percent bonus gives
        // 125.
        return corrupt && form.corruptKaiRose()
            && Set.of("STR", "SKP", "PWR", "DEF").contains(stat.toUpperCase(Locale.ROOT))
            ? normal * (1.0 + form.corruptKaiBonusPercent() / 100.0) : normal;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        if (!DivinePowerConfig.corruptionEnabled()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        // Only hits whose m_7639_() source is a player count, and only a DISQUALIFIED attacker can
        // earn corruption, so other hits record nothing.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) {
            return;
        }
        if (KaiService.profile(killer).rank != KaiRank.DISQUALIFIED) {
            return;
        }
        if (UltraTrainingCompat.excluded(killer) || UltraTrainingCompat.excluded(victim)) {
            TRAINING.put(DivineCharacters.key(victim),
                new TrainingStrike(DivineCharacters.key(killer), killer.f_8924_.m_129921_()));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        // The mark is removed on every player death, even when the kill is then ignored, so it
        // cannot match a later death.
        TrainingStrike strike = TRAINING.remove(DivineCharacters.key(victim));
        // Prefers the damage source's m_7639_() player and falls back to the victim's m_21232_()
        // player, so a kill can still be credited when the final blow had no player source.
        ServerPlayer killer = event.getSource().m_7639_() instanceof ServerPlayer direct ? direct
            : victim.m_21232_() instanceof ServerPlayer credited ? credited : null;
        // Kills are ignored while corruption is disabled, when no killer is found, or when the
        // killer fails the m_5833_() or m_6084_() checks.
        if (!DivinePowerConfig.corruptionEnabled() || killer == null || killer.m_5833_()
            || !killer.m_6084_()) {
            return;
        }
        // A kill counts as training when the stored hit came from this killer with the same
        // m_129921_() value, or when either side is currently excluded.
        boolean training = strike != null && strike.killer.equals(DivineCharacters.key(killer))
            && strike.tick == killer.f_8924_.m_129921_()
            || UltraTrainingCompat.excluded(killer) || UltraTrainingCompat.excluded(victim);
        KaiProfile profile = KaiService.profile(killer);
        // Captured before record() so the first-earn branch below runs exactly once, on the
        // transition to earned.
        boolean wasEarned = profile.corruption.earned;
        if (!profile.corruption.record(profile.rank, DivineCharacters.key(killer),
            DivineCharacters.key(victim), KaiService.profile(victim).rank, training,
            DivinePowerConfig.CORRUPT_KILLS.get(), DivinePowerConfig.CORRUPT_CAP.get())) {
            return;
        }
        KaiSavedData.get(killer.m_284548_()).dirty();
        // On first earning, divine potential is turned off, the Creation, Restoration and Balance
        // actions are cancelled, Kai techniques are revoked, and nameplates and the corrupt flag
        // are resynced.
        if (!wasEarned && profile.corruption.earned) {
            profile.divinePotentialActive = false;
            CreationService.cancel(DivineCharacters.key(killer));
            RestorationService.cancel(DivineCharacters.key(killer));
            BalanceService.cancel(killer);
            DMZTechniqueBridge.revokeKaiTechniques(killer);
            KaiNameplates.sync(killer);
            sync(killer);
            KaiService.msg(killer, "You have become a Corrupt Kai. Rosé and your corrupt energy pool are now available. Open /divinepower.");
        } else {
            KaiService.msg(killer, "Corruption: " + profile.corruption.kills + "/"
                + DivinePowerConfig.CORRUPT_KILLS.get()
                + ". Your next counted kill must be a different Kai player.");
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
            || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // The work below runs only when f_19797_ is a multiple of 20.
        if (player.f_19797_ % 20 == 0) {
            KaiProfile profile = KaiService.profile(player);
            boolean active = active(profile);
            // Also resends when nothing is in SENT yet, because a null entry never equals a
            // boolean.
            if (!Objects.equals(SENT.get(DivineCharacters.key(player)), active)) {
                sync(player);
                KaiNameplates.sync(player);
            }
            if (!active) {
                return;
            }
            // Converts regenIntervalSeconds to a multiple of 20 with 20 as the minimum, so the
            // check below can land on one of the ticks that reach this block.
            int interval = Math.max(20,
                KaiSavedData.get(player.m_284548_()).regenIntervalSeconds() * 20);
            // On other ticks the gain is 0, but regenerate() is still called so energy above a
            // lowered cap is pulled back down.
            int gain = player.m_6084_() && player.f_19797_ % interval == 0
                ? DivinePowerConfig.CORRUPT_REGEN.get() : 0;
            if (profile.corruption.regenerate(DivinePowerConfig.CORRUPT_CAP.get(), gain)) {
                KaiSavedData.get(player.m_284548_()).dirty();
            }
        }
    }

    public static void sync(ServerPlayer player) {
        // Does nothing until the DivinePowerConfig spec is loaded, since active() reads that
        // config.
        if (!DivinePowerConfig.SPEC.isLoaded()) {
            return;
        }
        boolean active = active(player);
        SENT.put(DivineCharacters.key(player), active);
        // Sends to every connected player, so each client can show this player's corrupt state.
        KaiNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
            new KaiNetwork.SyncCorruptKaiPacket(player.m_20148_(), active));
    }

    public static void clear(ServerPlayer player) {
        KaiService.profile(player).corruption.clear();
        KaiSavedData.get(player.m_284548_()).dirty();
        // Progress is wiped and saved even when the config spec is not loaded, but the broadcast
        // and DivinePowerService.validate run only once it is.
        if (DivinePowerConfig.SPEC.isLoaded()) {
            sync(player);
            DivinePowerService.validate(player);
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Sends the joining player the current flag of each player returned by m_11314_() before
        // broadcasting its own.
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            KaiNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new KaiNetwork.SyncCorruptKaiPacket(other.m_20148_(), active(other)));
        }
        sync(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        TRAINING.remove(DivineCharacters.key(event.getEntity()));
        SENT.remove(DivineCharacters.key(event.getEntity()));
        // Tells every client the player is no longer corrupt, so the stale flag is not left shown.
        KaiNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
            new KaiNetwork.SyncCorruptKaiPacket(event.getEntity().m_20148_(), false));
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        TRAINING.clear();
        SENT.clear();
    }

    public static String status(ServerPlayer player) {
        KaiProfile profile = KaiService.profile(player);
        CorruptKaiProgress progress = profile.corruption;
        // Earned corruption takes priority over the kill counter, which is shown only to
        // disqualified players who have not earned it yet.
        String state = earned(profile) ? "Corrupt Kai"
            : profile.rank == KaiRank.DISQUALIFIED
                ? "Disqualified Kai — corruption " + progress.kills + "/"
                    + DivinePowerConfig.CORRUPT_KILLS.get()
                : "Corruption requires disqualification";
        return state + (DivinePowerConfig.corruptionEnabled() ? ""
            : " (corruption gameplay paused)")
            + "\nKill player Kais in Training or Supreme Kais; consecutive counted "
            + "victims must differ. Arena/sparring kills do not count."
            + (progress.lastVictim == null ? "" : "\nLast counted victim: " + progress.lastVictim)
            + "\nCorrupt energy: " + energy(player) + "/" + DivinePowerConfig.CORRUPT_CAP.get()
            + "; regenerates " + DivinePowerConfig.CORRUPT_REGEN.get()
            + " per Kai regeneration interval."
            + "\nRosé combat bonus: +" + DivinePowerConfig.CORRUPT_BONUS.get()
            + "% after mastery (form overrides may differ).";
    }
}
