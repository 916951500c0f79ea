/*
 * Performs Divine Healing on the server. attempt() checks the caster's rank, the server toggle,
 * the Creation Energy cost and the cooldown, then resolves the target. It then spends energy,
 * heals, grants Regeneration, shows particles and sound, and reports. Cost, percent, cooldown and
 * regeneration length come from KaiSavedData, and the spent energy and last-use time are written
 * to the caster's KaiProfile before the data is marked dirty.
 */
package com.alviren.kaipath;

import com.dragonminez.common.combat.logic.player.TargetHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** server-authoritative Divine Healing paid for with Creation Energy */
public final class DivineHealService {
    /** sentinel: heal yourself */
    public static final int SELF_TARGET_ID = -1;

    private DivineHealService() {}

    public static int healAmount(float maxHealth, int percent) {
        // Percent is clamped to 0..100 and the result is never below 1; e.g. 20 max health at 25
        // percent heals 5, and 0 percent still heals 1.
        int clamped = Math.max(0, Math.min(100, percent));
        return Math.max(1, (int) Math.floor(Math.max(0F, maxHealth) * clamped / 100D));
    }

    /** milliseconds left on a cooldown; no previous use or an elapsed window yields 0 */
    public static long cooldownRemainingMillis(long lastUseAt, int cooldownSeconds) {
        // The cooldown is clamped to 0..86400 seconds before it becomes milliseconds; e.g. 60
        // seconds, last used 15000 ms ago, leaves 45000.
        long window = Math.max(0L, Math.min(86_400, cooldownSeconds)) * 1_000L;
        // A zero or negative timestamp means never used, so there is nothing to wait for.
        if (lastUseAt <= 0L) return 0L;
        return Math.max(0L, window - (System.currentTimeMillis() - lastUseAt));
    }

    /** targetId SELF_TARGET_ID (or the player's own id) self-heals; any other living target
     *  must be friendly to the player */
    public static void attempt(ServerPlayer kai, int targetId) {
        KaiProfile profile = KaiService.profile(kai);
        if (!profile.rank.hasCreationEnergy()) {
            KaiService.msg(kai, "Your current path cannot channel Creation Energy for Divine Healing.");
            return;
        }

        KaiSavedData data = KaiSavedData.get(kai.m_284548_());
        if (!data.divineHealEnabled()) {
            KaiService.msg(kai, "Divine Healing is disabled on this server.");
            return;
        }

        if (profile.creationEnergy < data.divineHealCost()) {
            KaiService.msg(kai, "Divine Healing requires " + data.divineHealCost()
                    + " Creation Energy. You have " + profile.creationEnergy + ".");
            return;
        }

        // With the owner bypass on, the stored timestamp is not consulted at all.
        long remaining = data.ownerNoHealCooldown() ? 0L
                : cooldownRemainingMillis(profile.lastDivineHealAt, data.divineHealCooldownSeconds());
        if (remaining > 0L) {
            KaiService.msg(kai, "Divine Healing cannot be used again for "
                    + BalanceService.formatDuration(remaining) + ".");
            return;
        }

        LivingEntity target = resolveTarget(kai, targetId);
        if (target == null) {
            KaiService.msg(kai, "Divine Healing only reaches yourself or a friendly target.");
            return;
        }
        // resolveTarget returns the caster without checking whether they are alive, so this also
        // stops a dead caster before any cost is paid.
        if (!target.m_6084_()) return;

        // the last-use timestamp is only advanced while the owner cooldown bypass is off
        int healed = healAmount(target.m_21233_(), data.divineHealPercent());
        // Energy is deducted before the heal and floored at zero.
        profile.creationEnergy -= data.divineHealCost();
        if (profile.creationEnergy < 0L) profile.creationEnergy = 0L;
        if (!data.ownerNoHealCooldown()) profile.lastDivineHealAt = System.currentTimeMillis();
        data.dirty();

        target.m_5634_(healed);
        // Regeneration lasts the configured seconds times 20 ticks, at amplifier 1.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19605_,
                data.divineHealRegenSeconds() * 20, 1));

        ServerLevel level = kai.m_284548_();
        level.m_8767_(ParticleTypes.f_123750_, target.m_20185_(), target.m_20186_() + 1.8D,
                target.m_20189_(), 8, 0.5D, 0.5D, 0.5D, 0D);
        level.m_8767_(ParticleTypes.f_123810_, target.m_20185_(), target.m_20186_() + 1D,
                target.m_20189_(), 12, 0.4D, 0.7D, 0.4D, 0.02D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.7F, 1.4F);

        // A self-heal reports the regeneration length; a heal on another target names the target
        // and also tells a player target.
        if (target == kai) {
            KaiService.msg(kai, "Divine Healing succeeded: restored " + healed
                    + " health and granted Regeneration for " + data.divineHealRegenSeconds() + " seconds.");
        } else {
            KaiService.msg(kai, "Divine Healing succeeded: restored " + healed
                    + " health for " + target.m_7755_().getString() + ".");
            if (target instanceof ServerPlayer beneficiary) {
                KaiService.msg(beneficiary, "A Kai's divine light restored " + healed + " of your health.");
            }
        }
    }

    private static LivingEntity resolveTarget(ServerPlayer kai, int targetId) {
        // The sentinel and the caster's own entity id both select the caster.
        if (targetId == SELF_TARGET_ID || targetId == kai.m_19879_()) return kai;
        Entity entity = kai.m_284548_().m_6815_(targetId);
        // An unknown id, a non-living entity or a dead one yields null, which attempt() reports as
        // an invalid target.
        if (!(entity instanceof LivingEntity living) || !living.m_6084_()) return null;
        if (entity == kai) return living;
        // any other target must be friendly to the healer
        return TargetHelper.getRelation(kai, entity) == TargetHelper.Relation.FRIENDLY ? living : null;
    }
}
