// Stand-in for Minecraft 1.20.1: BuiltInRegistries, the game's registries, with only the members kaipath calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    /** Items. */
    public static final Registry<Item> f_257033_ = new Registry<>();
    /** Sound events. */
    public static final Registry<SoundEvent> f_256894_ = new Registry<>();
}
