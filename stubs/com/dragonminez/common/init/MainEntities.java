// Stand-in for DragonMineZ: MainEntities, the mod's entity types.
package com.dragonminez.common.init;

import com.dragonminez.common.init.entities.AllMastersEntity;
import com.dragonminez.common.init.entities.questnpc.QuestNPCEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MainEntities {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "dragonminez");

    public static final RegistryObject<EntityType<AllMastersEntity.MasterOldKai>> MASTER_OLD_KAI = ENTITIES.register("master_old_kai",
            () -> EntityType.Builder.m_20704_(AllMastersEntity.MasterOldKai::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("dragonminez:master_old_kai"));
    public static final RegistryObject<EntityType<AllMastersEntity.MasterBeerus>> MASTER_BEERUS = ENTITIES.register("master_beerus",
            () -> EntityType.Builder.m_20704_(AllMastersEntity.MasterBeerus::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("dragonminez:master_beerus"));
    public static final RegistryObject<EntityType<AllMastersEntity.MasterWhis>> MASTER_WHIS = ENTITIES.register("master_whis",
            () -> EntityType.Builder.m_20704_(AllMastersEntity.MasterWhis::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("dragonminez:master_whis"));
    public static final RegistryObject<EntityType<QuestNPCEntity>> QUEST_NPC = ENTITIES.register("quest_npc",
            () -> EntityType.Builder.m_20704_(QuestNPCEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("dragonminez:quest_npc"));

    /** The host registers this on a mod bus before the register and attribute events fire. */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        modBus.addListener(MainEntities::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        AttributeSupplier npc = Mob.m_21552_().m_22268_(Attributes.f_22276_, 100.0).m_22268_(Attributes.f_22279_, 0.0).m_22265_();
        event.put(MASTER_OLD_KAI.get(), npc);
        event.put(MASTER_BEERUS.get(), npc);
        event.put(MASTER_WHIS.get(), npc);
        event.put(QUEST_NPC.get(), npc);
    }
}
