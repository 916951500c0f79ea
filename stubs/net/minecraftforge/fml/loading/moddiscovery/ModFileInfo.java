// Stand-in for Forge 1.20.1: ModFileInfo, one loaded mod file and the mods it declares (kaipath reaches it by reflection).
package net.minecraftforge.fml.loading.moddiscovery;

import java.util.List;

import net.minecraftforge.fml.ModContainer;

public class ModFileInfo {
    private final ModFile file;
    private final List<ModContainer.ModInfo> mods;

    public ModFileInfo(ModFile file, List<ModContainer.ModInfo> mods) {
        this.file = file;
        this.mods = List.copyOf(mods);
    }

    public ModFile getFile() {
        return file;
    }

    public List<ModContainer.ModInfo> getMods() {
        return mods;
    }
}
