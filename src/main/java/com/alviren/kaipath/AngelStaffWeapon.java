/*
 * Gives the Angel staff held in the main hand extra attack damage and speed, and keeps a player's
 * live attribute values in step with it. attributes adds config-driven modifiers under two fixed
 * UUIDs, but only where the item does not already set those attributes. reconcile reads the held
 * stack's main-hand modifiers, picks out the two with these UUIDs, and through update adds,
 * replaces or removes the player's matching modifiers. When the feature is off or no staff is
 * held, both are removed.
 */
package com.alviren.kaipath;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class AngelStaffWeapon {
    /**
     * Fixed ids let update find and replace the same modifier on later calls.
     */
    private static final UUID DAMAGE = UUID.fromString("42683849-a011-49a0-981f-e1af205a0051");
    private static final UUID SPEED = UUID.fromString("42683849-a011-49a0-981f-e1af205a0052");

    private AngelStaffWeapon() {
    }

    /**
     * Both the global divine-power switch and the staff switch must be on.
     */
    public static boolean enabled() {
        return DivinePowerConfig.enabled() && DivinePowerConfig.STAFF_ENABLED.get();
    }

    /**
     * Only modifiers carrying these two UUIDs are taken from the stack. If the item already set
     * damage or speed, attributes added none, so update removes the player's copy.
     */
    public static void reconcile(ServerPlayer player) {
        ItemStack stack = player.m_21205_();
        Multimap<Attribute, AttributeModifier> attrs = enabled() && AngelPowerService.isStaff(stack) ?
                stack.m_41638_(EquipmentSlot.MAINHAND) : ImmutableMultimap.of();
        update(player.m_21051_(Attributes.f_22281_), DAMAGE, attrs.get(Attributes.f_22281_)
                .stream().filter(m -> m.m_22209_().equals(DAMAGE)).findFirst().orElse(null));
        update(player.m_21051_(Attributes.f_22283_), SPEED, attrs.get(Attributes.f_22283_)
                .stream().filter(m -> m.m_22209_().equals(SPEED)).findFirst().orElse(null));
    }

    /**
     * A missing attribute instance is ignored. An unchanged amount and operation leave the
     * modifier as it is; otherwise the old one is removed by id and the desired one, if any, is
     * added.
     */
    static void update(AttributeInstance attribute, UUID id, AttributeModifier desired) {
        if (attribute == null) {
            return;
        }
        AttributeModifier old = attribute.m_22111_(id);
        if (old == null && desired == null || old != null && desired != null &&
                old.m_22218_() == desired.m_22218_() && old.m_22217_() == desired.m_22217_()) {
            return;
        }
        attribute.m_22120_(id);
        if (desired != null) {
            attribute.m_22118_(desired);
        }
    }

    @SubscribeEvent
    public static void attributes(ItemAttributeModifierEvent e) {
        if (!enabled() || e.getSlotType() != EquipmentSlot.MAINHAND ||
                !AngelPowerService.isStaff(e.getItemStack())) {
            return;
        }
        if (!e.getModifiers().containsKey(Attributes.f_22281_)) {
            e.addModifier(Attributes.f_22281_, new AttributeModifier(DAMAGE,
                    "Kai Path Angel staff", DivinePowerConfig.STAFF_DAMAGE.get(), AttributeModifier.Operation.ADDITION));
        }
        if (!e.getModifiers().containsKey(Attributes.f_22283_)) {
            e.addModifier(Attributes.f_22283_, new AttributeModifier(SPEED,
                    "Kai Path Angel staff speed", DivinePowerConfig.STAFF_SPEED.get(), AttributeModifier.Operation.ADDITION));
        }
    }
}
