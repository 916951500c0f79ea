// Stand-in for Minecraft 1.20.1: EntityDataAccessor, the id and type of one synched entity field.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
    final int id;
    final EntityDataSerializer<T> serializer;

    EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; this.serializer = serializer; }

    @Override public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }
    @Override public int hashCode() { return id; }
    @Override public String toString() { return "EntityDataAccessor{id=" + id + "}"; }
}
