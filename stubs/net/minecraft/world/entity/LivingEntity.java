// Stand-in for Minecraft 1.20.1 with Forge: LivingEntity: health and attributes, effects, equipment, hurting and dying.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float f_20883_;
    public float f_20885_;
    public float f_20886_;
    private float health;
    private boolean dead;
    private LivingEntity lastHurtBy;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier == null) throw new IllegalStateException("No attributes registered for entity type " + type);
        this.attributes = supplier.createInstances();
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return new AttributeSupplier.Builder().add(Attributes.f_22276_).add(Attributes.f_22279_);
    }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    // ---- health ----

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(m_21233_(), health)); }

    public float m_21233_() {
        AttributeInstance max = attributes.get(Attributes.f_22276_);
        return max == null ? 0.0F : (float) max.getValue();
    }

    /**
     * Forge's game first posts a cancelable LivingHealEvent that may change the amount; this stub
     * heals directly.
     */
    public void m_5634_(float amount) {
        if (health > 0.0F) m_21153_(health + amount);
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && !isDeadOrDying(); }

    public MobType m_6336_() { return MobType.f_21640_; }

    /** The entity that gets credit for this one's death: the last living entity that hurt it. */
    public LivingEntity m_21232_() { return lastHurtBy; }

    /**
     * Hurts the entity as the engine does with Forge: attack event (cancelable), hurt event (may change the amount),
     * damage event (may change it again), then health drops, and at 0 health the entity dies.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || isRemoved() || isDeadOrDying()) return false;
        if (isInvulnerable() && !source.bypassesInvulnerability()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0.0F) return false;
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) lastHurtBy = attacker;
        // Unlike the game, no armor, Resistance, absorption or hurt cooldown lowers or blocks the
        // amount, so all of it comes off health.
        m_21153_(health - damage.getAmount());
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Dies unless a LivingDeathEvent listener cancels it; a dead non-player leaves its level. */
    public void die(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        // The game drops loot and removes the body only after a 20-tick death animation; here a
        // non-player leaves at once and drops nothing.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    @Override
    public void m_6074_() { hurt(DamageSource.genericKill(), Float.MAX_VALUE); }

    // ---- effects ----

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    /** Adds the effect, or replaces one of the same kind that is weaker or (at equal strength) shorter. */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) return false;
        // The game also posts Forge's cancelable applicability event and keeps a weaker but longer
        // effect hidden underneath; here the old one is simply replaced.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21205_() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    // ---- senses ----

    /** Same level, within 128 blocks, and no block with a collision shape on the line between the eyes. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        double fx = m_20185_(), fy = getEyeY(), fz = m_20189_();
        double dx = other.m_20185_() - fx, dy = other.getEyeY() - fy, dz = other.m_20189_() - fz;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > 128.0) return false;
        int steps = (int) Math.ceil(length * 4);
        for (int i = 1; i < steps; i++) {
            double t = i / (double) steps;
            BlockPos pos = BlockPos.m_274561_(fx + dx * t, fy + dy * t, fz + dz * t);
            // Any cell with a non-empty collision shape blocks sight here, while the game traces
            // the ray against the shape itself, so a partial block beside the line still blocks
            // here.
            if (!m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_()) return false;
        }
        return true;
    }

    // ---- ticking and saving ----

    /** A tick also runs the effects down; regeneration heals 1 point every 50 >> amplifier ticks. */
    @Override
    public void tick() {
        super.tick();
        activeEffects.values().removeIf(effect -> {
            if (effect.getEffect() == MobEffects.f_19605_ && effect.getDuration() % Math.max(1, 50 >> effect.getAmplifier()) == 0) m_5634_(1.0F);
            return !effect.tick();
        });
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // The game also saves effects, attributes and more; only health survives a save here.
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }
}
