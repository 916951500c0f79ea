// Stand-in for Forge 1.20.1: ModFile, the jar or folder a mod was loaded from (kaipath reaches it by reflection).
package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Path;

public class ModFile {
    private final Path root;

    /** {@code root} is the folder of the mod's classes, or the root of its opened jar. */
    public ModFile(Path root) {
        this.root = root;
    }

    public Path findResource(String... pathParts) {
        Path p = root;
        for (String part : pathParts) p = p.resolve(part);
        return p;
    }
}
