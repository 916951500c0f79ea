// Stand-in for DMZ Ultra: AngelNpcs, the quest NPC types of each universe's Angel (its trainer).
package com.dmzultra.angelpath;

import com.dmzultra.divine.Domains;
import com.dragonminez.common.init.entities.questnpc.QuestNPCEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** One type per Angel, named by its NPC id (dmzultra:whis); each NPC made of it carries that NPC id. */
public final class AngelNpcs {
    private AngelNpcs() {}

    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "dmzultra");
    private static final List<RegistryObject<EntityType<QuestNPCEntity>>> NPCS = new ArrayList<>();

    static {
        for (int u = 1; u <= 12; u++) {
            String id = Domains.of(u).angel().npcId();
            NPCS.add(TYPES.register(id, () -> EntityType.Builder.<QuestNPCEntity>m_20704_((type, level) -> {
                QuestNPCEntity npc = new QuestNPCEntity(type, level);
                npc.setNpcId(id);
                return npc;
            }, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("dmzultra:" + id)));
        }
    }

    /** The host registers these with register(modBus), as Ultra's own mod constructor would. */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
        bus.addListener(AngelNpcs::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        NPCS.forEach(npc -> event.put(npc.get(),
                Mob.m_21552_().m_22268_(Attributes.f_22276_, 100.0).m_22268_(Attributes.f_22279_, 0.0).m_22265_()));
    }
}
