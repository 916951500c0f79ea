/*
 * Declares the mentor entity type in a deferred register. register attaches both that register and
 * the attribute listener to the given mod bus, and it must run before MENTOR.get() can resolve.
 */
package com.alviren.kaipath;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class KaiMentorRegistry {
    private KaiMentorRegistry(){}
    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "kaipath");
    public static final RegistryObject<EntityType<KaiMentorEntity>> MENTOR = TYPES.register("supreme_kai_mentor", () -> EntityType.Builder.m_20704_(KaiMentorEntity::new, MobCategory.MISC).m_20699_(0.65F,2.0F).m_20702_(10).m_20712_("kaipath:supreme_kai_mentor"));
    public static void register(IEventBus bus){ TYPES.register(bus); bus.addListener(KaiMentorRegistry::attributes); }
    /**
     * The attribute listener supplies the mentor type with the values built by
     * KaiMentorEntity.attributes.
     */
    private static void attributes(EntityAttributeCreationEvent event){ event.put(MENTOR.get(), KaiMentorEntity.attributes().m_22265_()); }
}
