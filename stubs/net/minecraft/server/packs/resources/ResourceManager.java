// Stand-in for Minecraft 1.20.1: ResourceManager, looking resources up by location, with only the members kaipath calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation id);

    /** Opens the resource; a missing one throws FileNotFoundException. */
    default InputStream m_215595_(ResourceLocation id) throws IOException {
        Optional<Resource> resource = m_213713_(id);
        if (resource.isEmpty()) throw new FileNotFoundException(id.toString());
        return resource.get().m_215507_();
    }
}
