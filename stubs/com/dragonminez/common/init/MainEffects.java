// Stand-in for DragonMineZ: MainEffects, the mod's status effects.
package com.dragonminez.common.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MainEffects {
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "dragonminez");

    public static final RegistryObject<MobEffect> STUN = EFFECTS.register("stun",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0xF5F07A));
    public static final RegistryObject<MobEffect> KICHARGE = EFFECTS.register("kicharge",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x7AD6F5));

    /** The host registers this on a mod bus before the register events fire. */
    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
    }
}
