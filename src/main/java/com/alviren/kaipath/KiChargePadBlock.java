/*
 * Builds a 2×2 floor pad from four blocks of this type, each carrying a horizontal FACING and a
 * PART 0-3. Placement checks that the three other cells are free, then writes all four parts from
 * the anchor. Breaking or exploding any part, or losing a required neighbor, tears down the rest.
 * Only part 0 gets the block entity and its server ticker. Shapes come from KiChargePadShapes by
 * part and facing.
 */
package com.alviren.kaipath;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** 2×2 block. State: horizontal FACING + PART 0-3, where part 0 is the anchor and parts 1/2/3
 *  extend forward/right/diagonal from it. */
public class KiChargePadBlock extends Block implements EntityBlock {

    /**
     * The predicate admits only directions on the X or Z axis, so the pad can never face up or
     * down.
     */
    public static final DirectionProperty FACING =
            DirectionProperty.m_61546_("facing", d -> d.m_122434_() == Direction.Axis.X
                    || d.m_122434_() == Direction.Axis.Z);
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 3);

    public KiChargePadBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60913_(2.0F, 6.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60955_());
        // The default state is a north-facing anchor. The real facing is set at placement.
        m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(PART, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, PART);
    }

    /**
     * PART is a two-bit code: bit 0 means one step forward from the anchor, and bit 1 means one
     * step right.
     */
    private static boolean isForward(int part) {
        return part == 1 || part == 3;
    }

    private static boolean isRight(int part) {
        return part == 2 || part == 3;
    }

    /**
     * Inverse of isForward/isRight. For example, forward 1 and right 1 gives part 3, and forward 0
     * and right 1 gives part 2.
     */
    private static int partAt(int forward, int right) {
        return (forward == 1 ? 1 : 0) + (right == 1 ? 2 : 0);
    }

    /** World position of the part-0 cell, derived from any placed part's state. */
    public static BlockPos anchorOf(BlockState state, BlockPos pos) {
        // Steps back along forward and right by the part's bits. A part-3 cell therefore moves one
        // back and one left to reach the anchor, while part 0 returns pos unchanged.
        Direction forward = state.m_61143_(FACING);
        Direction right = forward.m_122427_();
        int part = state.m_61143_(PART);
        return pos.m_5484_(forward, isForward(part) ? -1 : 0).m_5484_(right, isRight(part) ? -1 : 0);
    }

    /**
     * Uses the same offsets as anchorOf in reverse. It writes all four cells, including the anchor
     * itself, with the caller's update flags.
     */
    public static void placeAt(LevelAccessor level, BlockState base, BlockPos anchor, int flags) {
        Direction forward = base.m_61143_(FACING);
        Direction right = forward.m_122427_();
        for (int part = 0; part < 4; part++) {
            BlockPos pos = anchor.m_5484_(forward, isForward(part) ? 1 : 0)
                    .m_5484_(right, isRight(part) ? 1 : 0);
            level.m_7731_(pos, base.m_61124_(PART, part), flags);
        }
    }

    /**
     * Recomputes the anchor from the broken cell's own state, so any part can start the teardown.
     */
    private void removeOtherParts(Level level, BlockState state, BlockPos pos, boolean dropAnchor) {
        Direction forward = state.m_61143_(FACING);
        Direction right = forward.m_122427_();
        BlockPos anchor = anchorOf(state, pos);
        for (int part = 0; part < 4; part++) {
            BlockPos other = anchor.m_5484_(forward, isForward(part) ? 1 : 0)
                    .m_5484_(right, isRight(part) ? 1 : 0);
            // Skips the cell being broken, since its removal is already under way.
            if (other.equals(pos)) continue;
            BlockState otherState = level.m_8055_(other);
            // A cell is removed only if it still holds this block with the expected PART. Other
            // blocks that now sit in the footprint are left alone.
            if (otherState.m_60734_() instanceof KiChargePadBlock
                    && otherState.m_61143_(PART) == part) {
                // Only the anchor may drop, and only when dropAnchor is true. Both callers here
                // pass false.
                level.m_46961_(other, dropAnchor && part == 0);
            }
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        super.m_5707_(level, pos, state, player);
        // Teardown and drops happen only on the server side.
        if (level.f_46443_) return;
        boolean creative = player.m_150110_().f_35937_;
        // Breaking any part removes the whole pad; the other parts go without drops, so outside
        // creative a broken non-anchor part drops the pad item itself.
        if (!creative && state.m_61143_(PART) != 0) {
            Block.m_49840_(level, pos, new ItemStack(KaiChargePads.PAD_ITEM.get()));
        }
        removeOtherParts(level, state, pos, false);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // Mirrors the player-break path without the creative check: a non-anchor part caught in an
        // explosion drops one pad item before the rest are removed.
        if (!level.f_46443_ && state.m_61143_(PART) != 0) {
            Block.m_49840_(level, pos, new ItemStack(KaiChargePads.PAD_ITEM.get()));
        }
        if (!level.f_46443_) removeOtherParts(level, state, pos, false);
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Neighbors outside the footprint, such as above, below or beyond an edge, impose no
        // requirement.
        Integer required = requiredNeighborPart(state, dir);
        // A neighbor passes only if it is this block with the same FACING and exactly the PART
        // expected at that offset.
        if (required != null && (!isSameStructure(state, neighborState) || neighborState.m_61143_(PART) != required)) {
            // A missing or mismatched neighbor breaks the whole pad.
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, dir, neighborState, level, pos, neighborPos);
    }

    /** Which part (if any) must sit directly in {@code dir} from {@code state}, or null when
     *  that direction leads outside the footprint. Derived purely from FACING + PART. */
    private static Integer requiredNeighborPart(BlockState state, Direction dir) {
        Direction forward = state.m_61143_(FACING);
        Direction right = forward.m_122427_();
        int part = state.m_61143_(PART);
        // f and r give this part's grid cell. The chosen direction shifts one coordinate by ±1,
        // and any result outside 0-1 lies beyond the pad. For example, part 1 (f=1, r=0) looking
        // right gets nr=1, so part 3 is required; looking forward it gets nf=2, so null.
        int f = isForward(part) ? 1 : 0;
        int r = isRight(part) ? 1 : 0;
        int df = 0;
        int dr = 0;
        if (dir == forward) df = 1;
        else if (dir == forward.m_122424_()) df = -1;
        else if (dir == right) dr = 1;
        else if (dir == right.m_122424_()) dr = -1;
        else return null;
        int nf = f + df;
        int nr = r + dr;
        if (nf < 0 || nf > 1 || nr < 0 || nr > 1) return null;
        return partAt(nf, nr);
    }

    private static boolean isSameStructure(BlockState state, BlockState neighborState) {
        // Checks block and FACING only. The caller compares PART separately.
        return neighborState.m_60734_() instanceof KiChargePadBlock
                && neighborState.m_61143_(FACING) == state.m_61143_(FACING);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // The three cells forward, right and diagonal of this one must be air or replaceable.
        Direction forward = state.m_61143_(FACING);
        // Offsets are taken from pos as if it were the anchor, matching where placeAt will write
        // parts 1-3.
        Direction right = forward.m_122427_();
        for (int part = 1; part < 4; part++) {
            BlockPos other = pos.m_5484_(forward, isForward(part) ? 1 : 0)
                    .m_5484_(right, isRight(part) ? 1 : 0);
            BlockState otherState = level.m_8055_(other);
            if (!otherState.m_60795_() && !otherState.m_247087_()) return false;
        }
        return true;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING comes from the placement context, and PART stays 0 from the default state.
        BlockState state = this.m_49966_().m_61124_(FACING, context.m_8125_());
        return state;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Runs only on the server. Flags value 3 is passed through to every part written by
        // placeAt.
        if (!level.f_46443_) placeAt(level, state, pos, 3);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Each part and facing maps to a shape built once in KiChargePadShapes.
        return KiChargePadShapes.shape(state.m_61143_(PART), state.m_61143_(FACING));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the anchor holds stored Ki and energy. The other parts have no block entity.
        return state.m_61143_(PART) == 0 ? new KiChargePadBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, for a mismatched entity type, or for non-anchor parts. The cast
        // below therefore only ever sees pad entities.
        if (level.f_46443_ || type != KaiChargePads.PAD_TYPE.get() || state.m_61143_(PART) != 0) return null;
        return (l, pos, s, be) -> KiChargePadBlockEntity.tick(l, pos, s, (KiChargePadBlockEntity) be);
    }
}
