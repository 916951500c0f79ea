/*
 * Makes the DMZ Ultra Angel staff act like another item while AngelStaffWeapon.enabled() is true.
 * The mixin's Item overrides are merged into the staff class, and each either borrows the
 * behaviour of the vanilla item held in Items.f_42383_ or falls back to inherited behaviour. The
 * flag is read on every call, so a change to it applies from the next call.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.AngelStaffWeapon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "com.dmzultra.item.AngelStaffItem", remap = false)
public abstract class UltraAngelStaffWeaponMixin extends Item {
    /**
     * Present only because the class extends Item; the mixin class itself is never constructed.
     */
    protected UltraAngelStaffWeaponMixin(Properties properties) { super(properties); }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        // The delegating overrides pass the staff's own stack to the other item's method.
        return AngelStaffWeapon.enabled() ? Items.f_42383_.canPerformAction(stack, action) : super.canPerformAction(stack, action);
    }

    @Override
    public int m_6473_() {
        return AngelStaffWeapon.enabled() ? Items.f_42383_.m_6473_() : super.m_6473_();
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        // Returns true whenever the flag is set, without consulting Items.f_42383_; otherwise it
        // gives the inherited answer.
        return AngelStaffWeapon.enabled() || super.m_8120_(stack);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // The enchantment is tested against the stack that Items.f_42383_.m_7968_() returns, not
        // the staff stack, so the staff accepts what that item would.
        return AngelStaffWeapon.enabled()
                ? enchantment.canApplyAtEnchantingTable(Items.f_42383_.m_7968_())
                : super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public boolean m_6777_(BlockState state, Level level,
                           BlockPos pos, Player player) {
        return AngelStaffWeapon.enabled() ? Items.f_42383_.m_6777_(state, level, pos, player)
                : super.m_6777_(state, level, pos, player);
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        return AngelStaffWeapon.enabled() ? Items.f_42383_.m_8102_(stack, state) : super.m_8102_(stack, state);
    }

    @Override
    public boolean m_8096_(BlockState state) {
        return AngelStaffWeapon.enabled() ? Items.f_42383_.m_8096_(state) : super.m_8096_(state);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target,
                           LivingEntity attacker) {
        // Hit and block callbacks also receive the staff stack, so any change the delegated item
        // makes to that stack applies to the staff.
        return AngelStaffWeapon.enabled() ? Items.f_42383_.m_7579_(stack, target, attacker)
                : super.m_7579_(stack, target, attacker);
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level,
                           BlockState state, BlockPos pos,
                           LivingEntity miner) {
        return AngelStaffWeapon.enabled() ? Items.f_42383_.m_6813_(stack, level, state, pos, miner)
                : super.m_6813_(stack, level, state, pos, miner);
    }
}
