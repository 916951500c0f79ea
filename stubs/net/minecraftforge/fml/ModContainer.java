// Stand-in for Forge 1.20.1: ModContainer, one loaded mod with its id and version.
package net.minecraftforge.fml;

public class ModContainer {
    private final ModInfo info;

    public ModContainer(String modId, String version) {
        this.info = new ModInfo(modId, version);
    }

    public ModInfo getModInfo() {
        return info;
    }

    public static final class ModInfo {
        private final String modId;
        private final String version;

        ModInfo(String modId, String version) {
            this.modId = modId;
            this.version = version;
        }

        public String getModId() {
            return modId;
        }

        /**
         * A plain String here; Forge returns an ArtifactVersion.
         */
        public String getVersion() {
            return version;
        }
    }
}
