/*
 * Validates and stores a player's chosen Creation lifeform, charges Creation Energy and rolls for
 * success when an attempt is made, then manifests the lifeform after a countdown that advances
 * once per tick call. select and attempt each build a throwaway instance to confirm the type is
 * living, not a player, not a DragonMineZ Master and not blacklisted by an operator. attempt
 * derives the cost, the chance and the visual scale from the lifeform's max HP. A successful roll
 * stores a PendingCreation in the static PENDING map under DivineCharacters.key. tick counts it
 * down over 50 calls, rechecks the rules, spawns the entity and then awards TP and rank progress;
 * cancel only removes the pending entry.
 */
package com.alviren.kaipath;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/** Server-authoritative Creation selection and delayed manifestation. */
public final class CreationService {
    private CreationService() {}
    /**
     * Holds at most one pending creation per player key; it lives only in this static map and not
     * in KaiSavedData.
     */
    private static final Map<UUID, PendingCreation> PENDING = new HashMap<>();
    static void cancel(UUID player) { PENDING.remove(player); }
    static void cancel(ServerPlayer player) { cancel(DivineCharacters.key(player)); }
    private static final DustParticleOptions PINK = new DustParticleOptions(new Vector3f(1.0f, 0.45f, 0.72f), 1.25f);

    // Missing entities, players and DragonMineZ Masters can never be created.
    private static boolean forbidden(Entity entity, ResourceLocation id) {
        // A null entity or id counts as forbidden, so callers can pass construction results
        // straight in.
        if (entity == null || id == null || entity instanceof Player) return true;
        String className = entity.getClass().getName();
        return "dragonminez".equals(id.m_135827_())
                && (className.contains("AllMastersEntity$Master") || id.m_135815_().contains("master"));
    }

    public static boolean isOperatorBlacklisted(ServerPlayer player, ResourceLocation id) {
        return id != null && KaiSavedData.get(player.m_284548_()).isCreationBlacklisted(id.toString());
    }

    public static boolean select(ServerPlayer player, String raw) {
        // A raw string that does not parse yields null and is rejected on the next line.
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        if (id == null || isOperatorBlacklisted(player, id)) return false;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null || type == EntityType.f_20532_) return false;
        Entity probe;
        try {
            probe = type.m_20615_(player.m_284548_());
        } catch (Throwable throwable) {
            // An entity that cannot be constructed is not accepted.
            return false;
        }
        // The probe is discarded on both the reject path and the accept path.
        if (forbidden(probe, id) || !(probe instanceof LivingEntity)) {
            if (probe != null) probe.m_146870_();
            return false;
        }
        probe.m_146870_();
        KaiSavedData data = KaiSavedData.get(player.m_284548_());
        // select only records the id; energy, chance and the blacklist are checked again at
        // attempt time.
        KaiService.profile(player).selectedCreation = id.toString();
        data.dirty(); return true;
    }

    public static void attempt(ServerPlayer player) {
        KaiProfile kai = KaiService.profile(player);
        if (!kai.rank.hasCreationEnergy()) { KaiService.msg(player, "Your current path has no Creation authority."); return; }
        // A second attempt is refused while one is still counting down.
        if (PENDING.containsKey(DivineCharacters.key(player))) { KaiService.msg(player, "Your current Creation is still taking form."); return; }
        ResourceLocation id = ResourceLocation.m_135820_(kai.selectedCreation);
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) { KaiService.msg(player, "Your selected lifeform no longer exists."); return; }
        // The blacklist is checked again here because it may have changed since select.
        if (isOperatorBlacklisted(player, id)) { KaiService.msg(player, "That lifeform has been blacklisted from Creation by a server operator."); return; }
        Entity e;
        try {
            e = type.m_20615_(player.m_284548_());
        } catch (Throwable throwable) {
            KaiService.msg(player, "That lifeform cannot be created safely."); return;
        }
        if (forbidden(e, id)) {
            if (e != null) e.m_146870_();
            KaiService.msg(player, "Old Kai forbids using Creation to manifest Masters or trainers."); return;
        }
        if (!(e instanceof LivingEntity living)) {
            if (e != null) e.m_146870_();
            KaiService.msg(player, "Creation can only form living entities."); return;
        }
        // HP is floored at 1, and the instance is discarded once its HP and name have been read.
        float hp = Math.max(1.0f, living.m_21233_()); String display = living.m_5446_().getString(); living.m_146870_();
        // Cost grows with max HP, clamped between 5 and 100.
        long cost = Math.max(5, Math.min(100, Math.round(5.0f + hp / 4.0f)));
        KaiSavedData savedData = KaiSavedData.get(player.m_284548_());
        // When the owner grants free creation, the energy check, the deduction and the recorded
        // spend are all skipped.
        boolean free = savedData.ownerFreeCreation();
        if (!free && kai.creationEnergy < cost) { KaiService.msg(player, "You need " + cost + " Creation Energy for this lifeform."); return; }
        // Ranks not listed get a base of 0, which the floor of .08 below raises before
        // GlindKaiAffinity adjusts it.
        double base = switch (kai.rank) { case CANDIDATE -> .72; case TRAINING -> .86; case SUPREME_KAI -> .97; default -> 0; };
        // Max HP above 20 lowers the base chance, which never drops below 8%.
        double chance = GlindKaiAffinity.creationChance(player, kai.rank, Math.max(.08, base - Math.max(0, hp - 20f) * .0025));
        // Energy is deducted before the roll, so a failed roll still costs it.
        if (!savedData.ownerFreeCreation()) kai.creationEnergy -= cost;
        savedData.dirty();
        // The attempt fails when the random double drawn from the player's random source exceeds
        // the chance.
        if (player.m_217043_().m_188500_() > chance) {
            KaiService.msg(player, "Your attempt to create " + display + (free ? " failed. No Creation Energy was spent." : " failed. Creation Energy was still consumed."));
            return;
        }
        Vec3 look = player.m_20154_();
        // The spot is 2.5 blocks along the horizontal part of the look vector and .6 above the
        // feet; the extra .6 is taken off again at spawn.
        double x = player.m_20185_() + look.f_82479_ * 2.5, y = player.m_20186_() + .6, z = player.m_20189_() + look.f_82481_ * 2.5;
        // Example: max HP 20 gives a scale of about 1.13, max HP 60 gives 1.8, and from max HP 102
        // the scale is capped at 2.5.
        double scale = Math.max(.8, Math.min(2.5, .8 + hp / 60.0));
        // Free creations record 0 energy spent, so the TP award at the end reflects only what was
        // actually paid.
        PENDING.put(DivineCharacters.key(player), new PendingCreation(id, display, x, y, z, 50, scale, free ? 0 : cost));
        player.m_284548_().m_6263_(null, x, y, z, SoundEvents.f_11887_, SoundSource.PLAYERS, .8f, 1.35f);
        KaiService.msg(player, "You gather divine energy to create " + display + "...");
    }

    public static void tick(ServerPlayer player) {
        PendingCreation pending = PENDING.get(DivineCharacters.key(player));
        if (pending == null) return;
        // The radius grows from scale*(1 - 49/50), which is 2% of the scale on the first call, up
        // to the full scale when left reaches 0.
        int left = pending.ticks - 1; double r = pending.scale * (1.0 - left / 50.0);
        // Particles are emitted only on even values of the player's tick counter.
        if (player.f_19797_ % 2 == 0) {
            player.m_284548_().m_8767_(PINK, pending.x, pending.y + .5, pending.z, 7, r, .45 * r, r, .01);
            player.m_284548_().m_8767_(ParticleTypes.f_123810_, pending.x, pending.y + .5, pending.z, 3, r * .7, .35 * r, r * .7, .01);
        }
        // The record cannot be changed, so a copy with the lower tick count replaces it.
        if (left > 0) { PENDING.put(DivineCharacters.key(player), new PendingCreation(pending.id, pending.display, pending.x, pending.y, pending.z, left, pending.scale, pending.energySpent)); return; }
        // The entry is removed before the final checks, so a failed manifestation is not retried.
        PENDING.remove(DivineCharacters.key(player));
        if (isOperatorBlacklisted(player, pending.id)) {
            KaiService.msg(player, "Creation was halted because that lifeform is now blacklisted.");
            return;
        }
        // Construct the entity anew so the forbidden check runs again at manifestation time.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(pending.id); Entity e = null;
        try { if (type != null) e = type.m_20615_(player.m_284548_()); } catch (Throwable ignored) {}
        if (!(e instanceof LivingEntity living) || forbidden(e, pending.id)) { if (e != null) e.m_146870_(); KaiService.msg(player, "The lifeform could not finish manifesting."); return; }
        // The .6 added at attempt time is subtracted here, and the new entity faces the player's
        // yaw.
        living.m_7678_(pending.x, pending.y - .6, pending.z, player.m_146908_(), 0f);
        // If the level does not accept the entity, it is discarded and the player is told.
        if (!player.m_284548_().m_7967_(living)) { living.m_146870_(); KaiService.msg(player, "The lifeform could not manifest here."); return; }
        player.m_284548_().m_8767_(PINK, pending.x, pending.y + .6, pending.z, 45, pending.scale, pending.scale * .8, pending.scale, .08);
        player.m_284548_().m_8767_(ParticleTypes.f_123810_, pending.x, pending.y + .6, pending.z, 30, pending.scale, pending.scale * .8, pending.scale, .06);
        player.m_284548_().m_6263_(null, pending.x, pending.y, pending.z, SoundEvents.f_12275_, SoundSource.PLAYERS, .75f, 1.55f);
        KaiProfile kai = KaiService.profile(player); KaiSavedData data = KaiSavedData.get(player.m_284548_());
        KaiService.recordSupremeDuty(player, "creation");
        // TP is awarded according to the energy actually spent, so a free creation passes 0.
        int creationTp = DMZProgression.awardCreationTp(player, data, pending.energySpent);
        if (creationTp > 0) KaiService.msg(player, "Creation awarded " + creationTp + " TP for " + pending.energySpent + " Creation Energy spent.");
        // A candidate's trial count increases by one per success until it reaches the required
        // number.
        if (kai.rank == KaiRank.CANDIDATE && kai.creationTrial < data.candidateCreationReq()) { kai.creationTrial++; data.dirty(); }
        if (kai.rank == KaiRank.TRAINING) {
            int before = kai.creationMasteryMask; float mh = living.m_21233_();
            // At most one tier bit is set per creation: the highest tier whose threshold is met
            // and whose bit is still clear. For example, with bit 4 already set and HP above every
            // threshold, bit 2 is set.
            if (mh >= data.masteryHp3() && (kai.creationMasteryMask & 4) == 0) kai.creationMasteryMask |= 4;
            else if (mh >= data.masteryHp2() && (kai.creationMasteryMask & 2) == 0) kai.creationMasteryMask |= 2;
            else if (mh >= data.masteryHp1() && (kai.creationMasteryMask & 1) == 0) kai.creationMasteryMask |= 1;
            if (before != kai.creationMasteryMask) data.dirty();
        }
        // Only the low three mask bits count toward the x/3 shown here.
        if (kai.rank == KaiRank.TRAINING) KaiService.msg(player, "Creation succeeded: " + pending.display + ". Creation Mastery " + Integer.bitCount(kai.creationMasteryMask & 7) + "/3.");
        else if (kai.rank == KaiRank.CANDIDATE) KaiService.msg(player, "Creation succeeded: " + pending.display + ". Trial progress " + Math.min(kai.creationTrial, data.candidateCreationReq()) + "/" + data.candidateCreationReq() + ".");
        else KaiService.msg(player, "Creation succeeded: " + pending.display + ". Supreme Kai Creation duty " + kai.dutyCreation + "/" + data.supremeDutyCreation() + ".");
    }

    private record PendingCreation(ResourceLocation id, String display, double x, double y, double z,
                                   int ticks, double scale, long energySpent) {}
}
