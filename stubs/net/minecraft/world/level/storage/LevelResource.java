// Stand-in for Minecraft 1.20.1: LevelResource, a named folder inside the world folder (only the members kaipath calls).
package net.minecraft.world.level.storage;

public class LevelResource {
    /** The per-player data folder. */
    public static final LevelResource f_78176_ = new LevelResource("playerdata");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** The folder's path relative to the world folder. */
    public String getId() { return id; }
}
