// Stand-in for Minecraft 1.20.1 with Forge: BlockEntity, with only the members kaipath and the stand-ins call.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }

    public BlockPos getBlockPos() { return worldPosition; }

    public void setBlockState(BlockState state) { this.blockState = state; }

    public void setLevel(Level level) { this.level = level; }

    public boolean m_58901_() { return remove; }

    /** Marks the block entity gone from its level and drops its capabilities. */
    public void setRemoved() {
        this.remove = true;
        invalidateCaps();
    }

    /** Marks the data changed. The stand-in saves every block entity with its level, so nothing more is due. */
    public void m_6596_() {
    }

    /** Forge: called once the block entity is in its level. */
    public void onLoad() {
    }

    /** Forge: the capabilities this block entity handed out become invalid. */
    public void invalidateCaps() {
    }

    /** Forge: a plain block entity exposes no capability. */
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return LazyOptional.empty();
    }

    public void m_142466_(CompoundTag tag) {
    }

    protected void m_183515_(CompoundTag tag) {
    }

    /** The block entity's own saved data (what its save writes), without position or type. */
    public CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }
}
