/*
 * Handles the server-side Forge events of the Kai path: login grants or revokes Kai techniques by
 * rank and pushes client syncs, and each server player tick runs the Kai services and keeps
 * creation energy within its cap. Energy regenerates only on the configured interval, with a
 * rounded-up shared-fate boost and the Glind affinity adjustment applied in turn. Meditation
 * blocking of KI charging is enforced by three handlers that cancel charge events, zero charge
 * regen and clear charge state. The last blocked value sent per character key is kept so a sync
 * packet goes out only on change. SEEN_KEYS maps each account to its last character key so
 * switchNotice can spot character switches.
 */
package com.alviren.kaipath;

import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.init.MainEffects;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class KaiEvents {
    /**
     * Character key to the blocked state last sent to that client; a missing or different entry
     * triggers a new sync packet, and entries are dropped on logout and cleared when the server
     * stops.
     */
    private static final Map<UUID, Boolean> MEDITATION_CHARGE_BLOCKED = new HashMap<>();

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        KaiProfile k = KaiService.profile(p);
        // The three active ranks get the Creation, Restoration and Balance techniques, and Kai Kai
        // only once its level is above zero; a disqualified profile loses its energy and its Kai
        // techniques.
        if (k.rank == KaiRank.CANDIDATE || k.rank == KaiRank.TRAINING || k.rank == KaiRank.SUPREME_KAI) {
            DMZTechniqueBridge.grantCreation(p);
            DMZTechniqueBridge.grantRestoration(p);
            DMZTechniqueBridge.grantBalance(p);
            if (KaiKaiService.level(p) > 0) DMZTechniqueBridge.grantKaiKai(p);
        } else if (k.rank == KaiRank.DISQUALIFIED) {
            k.creationEnergy = 0;
            DMZTechniqueBridge.revokeKaiTechniques(p);
        }
        KaiNetwork.syncRestoredPlanets(p);
        KaiNetwork.syncCreationBlacklist(p);
        KaiNameplates.sync(p);
        // Seeding the account's current key here means the first switchNotice of the session
        // compares against the same key and stays silent.
        SEEN_KEYS.put(DivineCharacters.account(p), DivineCharacters.key(p));
    }


    /**
     * Keyed by account, valued by character key, so a logout removes by value.
     */
    private static final Map<UUID, UUID> SEEN_KEYS = new HashMap<>();

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            UUID key = DivineCharacters.key(p);
            // Removes every account entry that points at the leaving character key, since the key
            // is not the map key.
            SEEN_KEYS.values().removeIf(k -> k.equals(key));
            MEDITATION_CHARGE_BLOCKED.remove(key);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) DivineLinkService.propagateDeath(p);
    }

    @SubscribeEvent
    public static void meditationChargeLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        MEDITATION_CHARGE_BLOCKED.remove(DivineCharacters.key(e.getEntity()));
    }

    @SubscribeEvent
    public static void meditationChargeServerStop(ServerStoppedEvent e) {
        MEDITATION_CHARGE_BLOCKED.clear();
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        KaiCommands.register(e.getDispatcher());
        KaiOfficeDiagnostics.register(e.getDispatcher());
        AngelResignation.register(e.getDispatcher());
        AngelUniverseService.register(e.getDispatcher());
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent e) {
        // Meditation teaching gates itself to every 20th server tick.
        if (e.phase == TickEvent.Phase.END) MeditationTrainingService.tick(e.getServer());
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        // Runs once per 20 values of f_19797_.
        if (p.f_19797_ % 20 == 0) {
            switchNotice(p);
            KaiNameplates.sync(p);
            DivinePotentialService.validate(p);
            DivinePotentialService.drain(p);
            if (KaiService.profile(p).divinePotentialActive) {
                p.m_284548_().m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1.0D, p.m_20189_(), 2, 0.35D, 0.7D, 0.35D, 0.01D);
            }
        }
        BalanceService.tick(p);
        RestorationService.tick(p);
        if (UltraCompatConfig.installed()) RestorationPopulationRespawn.tick(p);
        CreationService.tick(p);
        KaiService.tickSupremeDuty(p);
        KaiSavedData data = KaiSavedData.get(p.m_284548_());
        // Lowers stored energy to the current effective cap, which can drop between ticks, and
        // marks the saved data dirty only when something changed.
        if (p.f_19797_ % 20 == 0) {
            KaiProfile profile = KaiService.profile(p);
            boolean affinity = GlindKaiAffinity.active(p, profile.rank);
            int cap = KaiConfig.effectiveCap(p, data, profile.rank);
            if (profile.creationEnergy > cap) {
                profile.creationEnergy = cap;
                data.dirty();
            }
            // A leftover affinity remainder is discarded once affinity is no longer active, so it
            // cannot carry into later regen.
            if (!affinity && profile.glindRegenRemainder != 0) {
                profile.glindRegenRemainder = 0;
                data.dirty();
            }
        }
        // Regen fires every regenIntervalSeconds * 20 values, floored at 20: an interval of 3
        // gives 60, and 0 or a negative interval gives 20.
        if (p.f_19797_ % Math.max(20, data.regenIntervalSeconds() * 20) != 0) return;
        UltraTickCompat.sharedFateEnergy(p, data);
        KaiProfile k = KaiService.profile(p);
        // This early return also skips the remainder cleanup below.
        if (k.divinePotentialActive && data.divinePotentialBlockRegen()) return;
        int effectiveCap = KaiConfig.effectiveCap(p, data, k.rank);
        if (k.rank.hasCreationEnergy() && k.creationEnergy < effectiveCap) {
            int regen = KaiConfig.regen(data, k.rank);
            // The boost needs the option on, Supreme Kai rank, divine bond at or above the
            // threshold, and an online destroyer link.
            if (data.sharedFateBoosts() && k.rank == KaiRank.SUPREME_KAI && k.divineBond >= data.sharedFateThreshold() && DivineLinkService.onlineDestroyer(p) != null) {
                // Adds a percentage of regen rounded up, computed in long and capped at
                // Integer.MAX_VALUE; regen 10 at 25 percent adds (250 + 99) / 100 = 3 for 13, and
                // a negative result adds nothing.
                regen = (int) Math.min(Integer.MAX_VALUE, regen + Math.max(0L, ((long) regen * data.sharedEnergyRegenPercent() + 99L) / 100L));
            }
            boolean affinity = GlindKaiAffinity.active(p, k.rank);
            regen = GlindKaiAffinity.regenerate(k, regen, affinity, affinity
                    ? GlindKaiAffinity.REGEN_PERCENT.get() : 0);
            // The result is clamped into 0..effectiveCap, so a negative regen cannot push energy
            // below zero.
            k.creationEnergy = Math.max(0, Math.min(effectiveCap, k.creationEnergy + regen));
            // Reaching the cap exactly discards any fractional carry.
            if (k.creationEnergy == effectiveCap) k.glindRegenRemainder = 0;
            data.dirty();
        } else if (k.glindRegenRemainder != 0) {
            k.glindRegenRemainder = 0;
            data.dirty();
        }
    }

    @SubscribeEvent
    public static void divinePotentialDamage(LivingHurtEvent e) {
        // The attacker multiplier applies first, then the victim's: 10 damage with outgoing 1.5
        // and incoming 0.5 becomes 7.5. A multiplier of exactly 1.0 leaves the amount untouched.
        if (e.getSource().m_7639_() instanceof ServerPlayer a) {
            double m = DivinePotentialService.outgoing(a);
            if (m != 1.0D) e.setAmount((float) (e.getAmount() * m));
        }
        if (e.getEntity() instanceof ServerPlayer d) {
            double m = DivinePotentialService.incoming(d);
            if (m != 1.0D) e.setAmount((float) (e.getAmount() * m));
        }
    }

    /**
     * Cancels KI charging while meditation blocks it and clears the charge
     * state; the KICHARGE effect is removed unless an aura is enabled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void meditationKiCharge(DMZEvent.KiChargeEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer p)) return;
        if (meditationKiChargeBlocked(p)) {
            e.setCanceled(true);
            // Without the stats capability the event is still cancelled, but no status is cleared.
            p.getCapability(StatsCapability.INSTANCE).ifPresent(stats ->
                    suppressMeditationKiCharge(p, (StatsData) stats));
        }
    }

    /**
     * Zeroes energy regeneration from KI charging while meditation blocks it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void meditationChargeRegen(DMZEvent.EnergyRegenEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer p)) return;
        // Regen is zeroed only while the player is actually charging KI.
        if (e.getStatsData().getStatus().isChargingKi() && meditationKiChargeBlocked(p)) {
            e.setAmount(0.0D);
            suppressMeditationKiCharge(p, e.getStatsData());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void meditationChargeTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        boolean blocked = meditationKiChargeBlocked(p);
        // put returns the prior value, which decides whether to sync.
        Boolean previous = MEDITATION_CHARGE_BLOCKED.put(DivineCharacters.key(p), blocked);
        // The null check comes first because comparing a null Boolean with a boolean would unbox
        // it and throw.
        if (previous == null || previous != blocked) {
            KaiNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                    new KaiNetwork.SyncMeditationChargeBlockPacket(blocked));
        }
        // Charge state and effect are cleared every tick while blocked, not only when the state
        // changes.
        if (blocked) {
            p.getCapability(StatsCapability.INSTANCE).ifPresent(stats ->
                    suppressMeditationKiCharge(p, (StatsData) stats));
        }
    }

    /**
     * All three must hold: the owner setting for charging during meditation is off, the meditation
     * compat is ready, and the player is meditating.
     */
    public static boolean meditationKiChargeBlocked(ServerPlayer p) {
        return p != null
                && !KaiSavedData.get(p.m_284548_()).ownerMeditationChargeKi()
                && LivingWorldMeditationCompat.ready()
                && LivingWorldMeditationCompat.isMeditating(p);
    }

    /** Notifies the player when the account has switched to a different character. */
    private static void switchNotice(ServerPlayer p) {
        if (!DivineCharacters.slotsActive()) return;
        UUID account = DivineCharacters.account(p);
        if (account == null) return;
        UUID key = DivineCharacters.key(p);
        // The map is updated before the comparison, so a switch is reported once.
        UUID previous = SEEN_KEYS.put(account, key);
        // A first sighting of the account, or the same character, produces no message.
        if (previous == null || previous.equals(key)) return;
        // An account conflict takes precedence over the no-path message.
        if (DivinePathLock.accountConflict(p, DivinePathLock.Path.KAI) != null) {
            KaiService.msg(p, "Another character of your account already follows a divine path.");
        } else if (KaiService.profile(p).rank == KaiRank.NONE) {
            KaiService.msg(p, "Switched characters: this character does not yet follow a Kai path.");
        }
    }

    /**
     * Any of the three aura flags counts; a null status counts as no aura.
     */
    static boolean auraEnabled(Status status) {
        return status != null && (status.isAuraActive()
                || status.isPermanentAura()
                || status.isForcedAura());
    }

    private static void suppressMeditationKiCharge(ServerPlayer p, StatsData stats) {
        if (stats == null) return;
        Status status = stats.getStatus();
        status.setChargingKi(false);
        // With an aura enabled the KICHARGE effect is left in place and only the charging flag is
        // cleared.
        if (auraEnabled(status)) return;
        MobEffect effect = MainEffects.KICHARGE.get();
        if (effect != null) p.m_21195_(effect);
    }

    @SubscribeEvent
    public static void techniqueCast(DMZEvent.KiAttackCastEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer p)) return;
        String id = e.getKiAttack().getId();
        // Creation matches either its id or the name Creation in any case; the other techniques
        // match by exact id only.
        boolean creation = "kaipath_creation".equals(id) || "Creation".equalsIgnoreCase(e.getKiAttack().getName());
        if (creation) {
            // Each recognised technique clears the technique charge before its service runs;
            // unrecognised ids are left untouched.
            e.getStatsData().getTechniques().clearTechniqueCharge();
            CreationService.attempt(p);
        } else if ("kaipath_preservation".equals(id)) {
            e.getStatsData().getTechniques().clearTechniqueCharge();
            RestorationService.attempt(p);
        } else if ("kaipath_balance".equals(id)) {
            e.getStatsData().getTechniques().clearTechniqueCharge();
            BalanceService.attempt(p);
        } else if ("kaipath_kai_kai".equals(id)) {
            e.getStatsData().getTechniques().clearTechniqueCharge();
            // Kai Kai opens the teleport menu on the client rather than acting directly.
            KaiNetwork.openKaiKaiMenu(p);
        }
    }
}
