// Stand-in for Forge 1.20.1: ForgeRegistry, the IForgeRegistry view over one game Registry (a single store).
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/**
 * Forwards each call to one game Registry; register accepts entries at any time, unlike Forge,
 * which throws once the registry is locked.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Registry<V> store;

    public ForgeRegistry(ResourceLocation name, Registry<V> store) {
        this.name = name;
        this.store = store;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        store.register(key, value);
    }

    @Override
    public V getValue(ResourceLocation key) {
        return store.m_7745_(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return store.m_7981_(value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return store.m_6612_(key).isPresent();
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return store.m_6566_();
    }

    @Override
    public Collection<V> getValues() {
        return getKeys().stream().map(store::m_7745_).filter(Objects::nonNull).toList();
    }
}
