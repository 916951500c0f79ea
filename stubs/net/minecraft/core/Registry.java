// Stand-in for Minecraft 1.20.1: Registry, a map of values keyed by ResourceLocation, with only the members used.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    /** Adds value under id (used by the registering stand-ins). */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        T old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
        return value;
    }

    public synchronized Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public synchronized T m_7745_(ResourceLocation id) { return byId.get(id); }
    public synchronized ResourceLocation m_7981_(T value) { return byValue.get(value); }
    public synchronized Set<ResourceLocation> m_6566_() { return Set.copyOf(byId.keySet()); }
}
