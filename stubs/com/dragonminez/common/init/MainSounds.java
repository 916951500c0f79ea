// Stand-in for DragonMineZ: MainSounds, the mod's sound events.
package com.dragonminez.common.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MainSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "dragonminez");

    public static final RegistryObject<SoundEvent> PIP_MENU = SOUNDS.register("pip_menu",
            () -> SoundEvent.m_262824_(new ResourceLocation("dragonminez", "pip_menu")));

    /** The host registers this on a mod bus before the register events fire. */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
