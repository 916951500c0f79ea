// Stand-in for Minecraft 1.20.1: BlockPlaceContext, a player placing the held stack at a position.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private static final Direction[] BY_QUARTER_TURN = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};

    private final Player player;
    private final ItemStack stack;
    private final BlockPos pos;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockPos pos) {
        this.player = player;
        this.stack = stack;
        this.pos = pos;
    }

    public Level getLevel() { return player.m_9236_(); }

    public Player getPlayer() { return player; }

    public ItemStack getItemInHand() { return stack; }

    public BlockPos getClickedPos() { return pos; }

    /** The target cell must be air or replaceable. */
    public boolean canPlace() { return getLevel().m_8055_(pos).m_247087_(); }

    /** The horizontal direction the player looks in (yaw 0 = south, 90 = west). */
    public Direction m_8125_() {
        return BY_QUARTER_TURN[Math.floorMod((int) Math.floor(player.m_146908_() / 90.0 + 0.5), 4)];
    }
}
