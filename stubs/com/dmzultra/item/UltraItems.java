// Stand-in for DMZ Ultra: UltraItems, the registered Ultra items kaipath reads (the Angel staff).
package com.dmzultra.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class UltraItems {
    private UltraItems() {}

    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "dmzultra");

    static {
        ITEMS.register("angel_staff", () -> new AngelStaffItem(new Item.Properties().m_41487_(1)));
    }

    /** The host registers these with register(modBus), as Ultra's own mod constructor would. */
    public static void register(IEventBus bus) { ITEMS.register(bus); }
}
