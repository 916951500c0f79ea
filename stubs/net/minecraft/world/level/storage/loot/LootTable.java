// Stand-in for Minecraft 1.20.1 with Forge: LootTable, a list of named pools rolled into stacks, read from
// data/<namespace>/loot_tables/<path>.json (pools with constant rolls, item entries, and random_chance or
// block_state_property conditions on a pool).
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.registries.ForgeRegistries;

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

    /** What one roll of every pool gives; state is the broken block's (null for a chest). */
    public List<ItemStack> roll(RandomSource random, BlockState state) {
        List<ItemStack> stacks = new ArrayList<>();
        for (LootPool pool : pools) pool.roll(random, state, stacks);
        return stacks;
    }

    /** The table in data/<namespace>/loot_tables/<path>.json on the class path; an empty table when there is none. */
    public static LootTable load(ResourceLocation id) {
        LootTable table = new LootTable();
        String path = "data/" + id.m_135827_() + "/loot_tables/" + id.m_135815_() + ".json";
        try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return table;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray()) {
                JsonObject pool = element.getAsJsonObject();
                // Only a plain number is read for rolls. A number provider object such as a
                // uniform range, which Minecraft accepts, fails in getAsFloat here.
                LootPool.Builder builder = LootPool.m_79043_().m_165133_(ConstantValue.m_165692_(pool.get("rolls").getAsFloat()));
                if (pool.has("conditions"))
                    for (JsonElement condition : pool.getAsJsonArray("conditions")) builder.m_79080_(condition(condition.getAsJsonObject()));
                for (JsonElement entry : pool.getAsJsonArray("entries")) {
                    // Each entry is taken as an item by its name alone, and its type, weight,
                    // functions and conditions are ignored, unlike Minecraft.
                    String name = entry.getAsJsonObject().get("name").getAsString();
                    Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(name));
                    if (item == null) throw new JsonParseException("Unknown item " + name + " in " + path);
                    builder.m_79076_(LootItem.m_79579_(item));
                }
                table.addPool(builder.m_79082_());
            }
            return table;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static LootItemCondition.Builder condition(JsonObject json) {
        String type = json.get("condition").getAsString();
        if (type.equals("minecraft:random_chance")) return LootItemRandomChanceCondition.m_81927_(json.get("chance").getAsFloat());
        if (!type.equals("minecraft:block_state_property")) throw new JsonParseException("Unknown loot condition " + type);
        Map<String, String> properties = new HashMap<>();
        if (json.has("properties"))
            json.getAsJsonObject("properties").entrySet().forEach(e -> properties.put(e.getKey(), e.getValue().getAsString()));
        return () -> new LootItemBlockStatePropertyCondition(ForgeRegistries.BLOCKS.getValue(new ResourceLocation(json.get("block").getAsString())), properties);
    }
}
