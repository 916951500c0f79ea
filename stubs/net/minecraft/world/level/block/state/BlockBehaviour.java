// Stand-in for Minecraft 1.20.1: BlockBehaviour with its Properties, holding the overridable block behaviour kaipath overrides.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public boolean isAir() { return properties.air; }

    public boolean isReplaceable() { return properties.replaceable; }

    /** What a neighbour change turns this state into; the default keeps it. */
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighborState, LevelAccessor level,
                              BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.air ? Shapes.m_83040_() : Shapes.block();
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    /** Called when the block at pos is replaced by another block; drops its block entity. */
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {
        if (state.hasBlockEntity() && newState.m_60734_() != state.m_60734_()) level.removeBlockEntity(pos);
    }

    public static class Properties {
        boolean air;
        boolean replaceable;
        boolean hasCollision = true;

        public static Properties m_284310_() { return new Properties(); }

        /** The stand-in has no maps, mining speed, sounds or light; these settings are accepted as given. */
        public Properties m_284180_(MapColor color) { return this; }

        public Properties m_60913_(float destroyTime, float explosionResistance) { return this; }

        public Properties m_60918_(SoundType sound) { return this; }

        public Properties m_60955_() { return this; }

        public Properties air() {
            this.air = true;
            this.replaceable = true;
            this.hasCollision = false;
            return this;
        }
    }
}
