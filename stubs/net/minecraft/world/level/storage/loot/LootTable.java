// Stand-in for Minecraft 1.20.1 with Forge: LootTable, a list of named pools.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    /** Forge: adds a pool; a table never holds two pools of one name. */
    public void addPool(LootPool pool) {
        if (pool.getName() != null && getPool(pool.getName()) != null)
            throw new IllegalStateException("Attempted to add a duplicate pool to loot table: " + pool.getName());
        pools.add(pool);
    }

    public LootPool getPool(String name) {
        for (LootPool pool : pools) if (name.equals(pool.getName())) return pool;
        return null;
    }

    public List<LootPool> getPools() { return List.copyOf(pools); }
}
