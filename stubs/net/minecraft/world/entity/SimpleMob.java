// Stand-in for Minecraft 1.20.1: a few vanilla mobs (pig, cow, zombie, ...) as one plain Mob class told apart by its type.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class SimpleMob extends Mob {
    /** The vanilla mob types by id, in the order they are listed; ForgeRegistries registers them. */
    public static final Map<ResourceLocation, EntityType<?>> TYPES = new LinkedHashMap<>();
    /** Each type's attributes, read by DefaultAttributes. */
    public static final Map<EntityType<?>, AttributeSupplier> ATTRIBUTES = new HashMap<>();

    static {
        add("pig", SimpleMob::new, MobCategory.CREATURE, 0.9F, 0.9F, 10.0);
        add("cow", SimpleMob::new, MobCategory.CREATURE, 0.9F, 1.4F, 10.0);
        add("sheep", SimpleMob::new, MobCategory.CREATURE, 0.9F, 1.3F, 8.0);
        add("chicken", SimpleMob::new, MobCategory.CREATURE, 0.4F, 0.7F, 4.0);
        add("villager", SimpleMob::new, MobCategory.MISC, 0.6F, 1.95F, 20.0);
        add("iron_golem", SimpleMob::new, MobCategory.MISC, 1.4F, 2.7F, 100.0);
        add("zombie", Hostile::new, MobCategory.MONSTER, 0.6F, 1.95F, 20.0);
        add("skeleton", Hostile::new, MobCategory.MONSTER, 0.6F, 1.99F, 20.0);
    }

    public SimpleMob(EntityType<? extends SimpleMob> type, Level level) {
        super(type, level);
    }

    private static <T extends SimpleMob> void add(String path, EntityType.EntityFactory<T> factory, MobCategory category,
                                                  float width, float height, double maxHealth) {
        EntityType<T> type = EntityType.Builder.m_20704_(factory, category).m_20699_(width, height).m_20712_("minecraft:" + path);
        TYPES.put(new ResourceLocation("minecraft", path), type);
        ATTRIBUTES.put(type, Mob.m_21552_().m_22268_(Attributes.f_22276_, maxHealth).m_22265_());
    }

    /** A hostile one (zombie, skeleton). */
    public static class Hostile extends SimpleMob implements Enemy {
        public Hostile(EntityType<? extends Hostile> type, Level level) {
            super(type, level);
        }
    }
}
