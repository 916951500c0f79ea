// Stand-in for Minecraft 1.20.1: Block, with only the members kaipath and the stand-ins call.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** "block.<namespace>.<path>" from the block's registry name. */
    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
        return key == null ? "block.unregistered" : "block." + key.m_135827_() + "." + key.m_135815_();
    }

    public StateDefinition<Block, BlockState> getStateDefinition() { return f_49792_; }

    protected final void m_49959_(BlockState state) { this.defaultState = state; }

    public final BlockState m_49966_() { return defaultState; }

    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }

    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** Runs just before a player's break removes the block. */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    }

    /** Forge's explosion hook: the block goes to air. */
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // Forge follows this with the block's wasExploded hook, but this stub only sets air.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Drops the stack as an item entity at the block's centre (server side only). */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Unlike Minecraft, this stub has no check of the doTileDrops game rule, so drops still
        // appear when that rule is off.
        if (level.f_46443_ || stack.m_41619_()) return;
        // Minecraft offsets the drop by a small random amount around the centre, but this stub
        // places it exactly at the centre.
        ItemEntity drop = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        level.m_7967_(drop);
    }

    /** Turns state into newState at pos, going through destroyBlock when it becomes air. */
    public static void updateOrDestroy(BlockState state, BlockState newState, Level level, BlockPos pos, int flags, int recursionLeft) {
        if (newState == state) return;
        if (newState.m_60795_()) {
            if (!level.f_46443_) level.destroyBlock(pos, (flags & 32) == 0, recursionLeft);
        } else {
            level.setBlock(pos, newState, flags & ~32, recursionLeft);
        }
    }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (key != null ? key : getClass().getSimpleName()) + "}";
    }
}
