// Stand-in for Minecraft 1.20.1: TextureManager, a map from texture locations to textures.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    /** Registers a dynamic texture under a fresh minecraft:dynamic/<name>_<n> location. */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int n = counters.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + name + "_" + n);
        textures.put(location, texture);
        return location;
    }

    public AbstractTexture m_118506_(ResourceLocation location) {
        return textures.get(location);
    }

    /** Forgets a texture and frees what it holds. */
    public void m_118513_(ResourceLocation location) {
        AbstractTexture texture = textures.remove(location);
        if (texture != null) texture.close();
    }
}
