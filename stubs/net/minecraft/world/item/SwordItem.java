// Stand-in for Minecraft 1.20.1: SwordItem (not named by kaipath; the kind of item Items.f_42383_ is).
package net.minecraft.world.item;

import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

public class SwordItem extends Item {
    static final UUID BASE_ATTACK_DAMAGE = UUID.nameUUIDFromBytes("stand-in:base_attack_damage".getBytes());
    static final UUID BASE_ATTACK_SPEED = UUID.nameUUIDFromBytes("stand-in:base_attack_speed".getBytes());

    private final int enchantmentValue;
    private final Multimap<Attribute, AttributeModifier> mainHandModifiers;

    public SwordItem(double attackDamage, double attackSpeed, int enchantmentValue, Properties properties) {
        super(properties.m_41487_(1));
        this.enchantmentValue = enchantmentValue;
        this.mainHandModifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(BASE_ATTACK_SPEED, "Weapon modifier", attackSpeed, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? mainHandModifiers : super.getDefaultAttributeModifiers(slot);
    }

    @Override
    public int m_6473_() { return enchantmentValue; }

    @Override
    public boolean m_8120_(ItemStack stack) { return true; }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return action.name().equals("sword_dig") || action.name().equals("sword_sweep");
    }

    /** A creative player cannot break blocks with a sword. */
    @Override
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) { return !player.isCreative(); }

    /**
     * This stub returns 1.5 for every state, whereas Minecraft's sword gives 15 on cobweb, 1.5 on
     * its sword-efficient blocks and 1 otherwise.
     */
    @Override
    public float m_8102_(ItemStack stack, BlockState state) { return 1.5F; }

    /**
     * Minecraft's sword damages the stack by 1 per hit, but this stub leaves the stack unchanged.
     */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return true; }

    /**
     * Minecraft's sword damages the stack by 2 when the block's hardness is not zero, but this
     * stub leaves it unchanged.
     */
    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return true; }
}
