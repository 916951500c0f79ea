// Stand-in for Minecraft 1.20.1: EntityDataSerializer, the value type of a synched entity field.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    final Class<T> type;

    EntityDataSerializer(Class<T> type) { this.type = type; }
}
