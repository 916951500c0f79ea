// Stand-in for Minecraft 1.20.1: BlockState, a canonical (block, property values) pair with only the members kaipath and the stand-ins call.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() { return block; }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        @SuppressWarnings("unchecked") T typed = (T) value;
        return typed;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(property, value);
        BlockState state = block.getStateDefinition().stateFor(Map.copyOf(next));
        if (state == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        return state;
    }

    public boolean m_60795_() { return block.isAir(); }

    public boolean m_247087_() { return block.isReplaceable(); }

    public boolean hasBlockEntity() { return block instanceof EntityBlock; }

    /** Conducts redstone when it is a full solid cube (the stand-in's rule for every block). */
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return isFullCube(level, pos); }

    /**
     * The face is ignored in this stub. A block whose collision shape is one full cube counts as
     * sturdy on every face, and any other block counts as sturdy on none. Minecraft instead tests
     * the given face of the block's support shape, so a bottom slab is sturdy on its bottom face.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return isFullCube(level, pos); }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    public BlockState updateShape(Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return block.m_7417_(this, dir, neighbor, level, pos, neighborPos);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return block.m_7898_(this, level, pos); }

    private boolean isFullCube(BlockGetter level, BlockPos pos) {
        var boxes = m_60812_(level, pos).m_83299_();
        return boxes.size() == 1 && boxes.get(0).equals(new AABB(0, 0, 0, 1, 1, 1));
    }

    /** Each property's name with its value as text, by name: as toString, a saved block and a loot condition give them. */
    public Map<String, String> valueNames() {
        Map<String, String> names = new TreeMap<>();
        values.forEach((property, value) -> names.put(property.getName(), name(value)));
        return names;
    }

    /** The block's state whose values have these names (as valueNames gives them), or null when it has none such. */
    public static BlockState withValueNames(Block block, Map<String, String> names) {
        Map<Property<?>, Comparable<?>> chosen = new HashMap<>();
        for (Property<?> property : block.m_49966_().values.keySet())
            for (Comparable<?> value : property.getPossibleValues())
                if (name(value).equals(names.get(property.getName()))) chosen.put(property, value);
        return block.getStateDefinition().stateFor(chosen);
    }

    private static String name(Comparable<?> value) {
        return value instanceof Enum<?> en ? en.name().toLowerCase() : value.toString();
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        return block + valueNames().entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]"));
    }
}
