// Stand-in for Minecraft 1.20.1: EntityType with its Builder: how to make an entity, its category and size.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** The player type; players are made by the server, never through create. */
    public static final EntityType<Player> f_20532_ = Builder.<Player>createNothing(MobCategory.MISC)
            .m_20699_(0.6F, 1.8F).m_20712_("minecraft:player");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String descriptionId;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.descriptionId = "entity." + id.replace(':', '.');
    }

    /** A new entity of this type in the level (not yet added to it), or null when the type cannot be made. */
    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory m_20674_() { return category; }

    public Component m_20676_() { return Component.m_237115_(descriptionId); }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    @Override
    public String toString() { return descriptionId; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** How far clients track the entity; the stand-in has one in-process client, so every entity is in range. */
        public Builder<T> m_20702_(int chunks) { return this; }

        /** The id names the type's translation key, e.g. "kaipath:supreme_kai_mentor" gives entity.kaipath.supreme_kai_mentor. */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, width, height, id); }
    }
}
