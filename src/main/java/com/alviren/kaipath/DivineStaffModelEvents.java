/*
 * Registers, during client setup, an item property on the angel_staff item in the dmzultra
 * namespace. Its value is 1 while AngelStaffWeapon.enabled() returns true and 0 otherwise, so the
 * item's model overrides can pick a staff-combat model.
 */
package com.alviren.kaipath;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Client-only item property that switches the angel staff model while staff combat is enabled. */
@Mod.EventBusSubscriber(modid = "kaipath", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DivineStaffModelEvents {
    private DivineStaffModelEvents() {}

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration until Forge runs the setup event's queued work,
        // rather than running it in the parallel event handler.
        event.enqueueWork(() -> {
            Item staff = ForgeRegistries.ITEMS.getValue(new ResourceLocation("dmzultra", "angel_staff"));
            // If the lookup gives null or Items.f_41852_, registration is skipped and the staff
            // keeps its plain model.
            if (staff == null || staff == Items.f_41852_) {
                return;
            }
            // The property function is read when the stack's model is chosen, so changing the
            // staff-combat setting takes effect without registering again.
            ItemProperties.register(staff, new ResourceLocation("kaipath", "staff_combat"),
                    (stack, level, entity, seed) -> AngelStaffWeapon.enabled() ? 1f : 0f);
        });
    }
}
