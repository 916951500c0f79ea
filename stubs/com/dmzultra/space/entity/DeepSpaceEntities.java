// Stand-in for DMZ Ultra: DeepSpaceEntities, the registered deep-space entity types.
package com.dmzultra.space.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The host registers Ultra's types with register(modBus), as Ultra's own mod constructor would. */
public final class DeepSpaceEntities {
    private DeepSpaceEntities() {}

    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "dmzultra");
    public static final RegistryObject<EntityType<DeepSpacePlanetEntity>> PLANET = TYPES.register("deep_space_planet",
            () -> EntityType.Builder.m_20704_(DeepSpacePlanetEntity::new, MobCategory.MISC).m_20699_(4.0F, 4.0F)
                    .m_20712_("dmzultra:deep_space_planet"));

    public static void register(IEventBus bus) { TYPES.register(bus); }
}
