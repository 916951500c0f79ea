// Stand-in for Minecraft 1.20.1: Level, an in-memory world: blocks, block entities, entities, game time and dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;
    private static final int HORIZONTAL_LIMIT = 30000000;

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Scoreboard scoreboard = new Scoreboard();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public long m_46467_() { return gameTime; }

    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    /** The server running this level; a client level has none. */
    public MinecraftServer m_7654_() { return null; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public WorldBorder m_6857_() { return worldBorder; }

    @Override
    public int m_141937_() { return MIN_BUILD_HEIGHT; }

    @Override
    public int m_151558_() { return MAX_BUILD_HEIGHT; }

    private boolean isOutsideBuildHeight(int y) { return y < MIN_BUILD_HEIGHT || y >= MAX_BUILD_HEIGHT; }

    public static boolean m_46741_(BlockPos pos) {
        return Math.abs(pos.m_123341_()) < HORIZONTAL_LIMIT && Math.abs(pos.m_123343_()) < HORIZONTAL_LIMIT
                && Math.abs(pos.m_123342_()) < 20000000;
    }

    /** Whether the chunk at pos is loaded: the stand-in keeps the whole world in memory. */
    public boolean m_46805_(BlockPos pos) {
        return Math.abs(pos.m_123341_()) < HORIZONTAL_LIMIT && Math.abs(pos.m_123343_()) < HORIZONTAL_LIMIT;
    }

    public LevelChunk m_6325_(int chunkX, int chunkZ) { return new LevelChunk(this, new ChunkPos(chunkX, chunkZ)); }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public FluidState m_6425_(BlockPos pos) { return FluidState.EMPTY; }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /** Sets the state; with flag 2 (and not 16) the six neighbours re-check their shape against it, which may break them. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.m_123342_())) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        BlockPos key = pos.m_7949_();
        if (state.m_60795_()) blocks.remove(key);
        else blocks.put(key, state);
        Block oldBlock = old.m_60734_();
        if (oldBlock != state.m_60734_()) {
            oldBlock.onRemove(old, this, key, state);
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.m_142194_(key, state);
                if (created != null) setBlockEntity(created);
            }
        } else {
            BlockEntity existing = blockEntities.get(key);
            if (existing != null) existing.setBlockState(state);
        }
        if ((flags & 2) != 0 && (flags & 16) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & ~(1 | 32);
            for (Direction dir : Direction.values()) {
                BlockPos neighbourPos = key.m_121945_(dir);
                BlockState neighbour = m_8055_(neighbourPos);
                BlockState updated = neighbour.updateShape(dir.m_122424_(), m_8055_(key), this, neighbourPos, key);
                Block.updateOrDestroy(neighbour, updated, this, neighbourPos, neighbourFlags, recursionLeft - 1);
            }
        }
        return true;
    }

    /** Breaks the block to air. Drops would come from the block's loot table; the stand-in has no loot tables for blocks. */
    public boolean m_46961_(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, 512); }

    public boolean destroyBlock(BlockPos pos, boolean drop, int recursionLeft) {
        if (m_8055_(pos).m_60795_()) return false;
        return setBlock(pos, Blocks.f_50016_.m_49966_(), 3, recursionLeft);
    }

    /** A player breaks the block at pos: the block's playerWillDestroy hook, then removal. True when the cell ends up empty. */
    public boolean destroyBlockByPlayer(Player player, BlockPos pos) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        state.m_60734_().m_5707_(this, pos, state, player);
        m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        return m_8055_(pos).m_60795_();
    }

    /** Y of the highest block with a collision shape in the column, or min build height - 1. */
    public int topMotionBlockingY(int x, int z) {
        int top = MIN_BUILD_HEIGHT - 1;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == x && p.m_123343_() == z && p.m_123342_() > top
                    && !e.getValue().m_60812_(this, p).m_83281_()) top = p.m_123342_();
        }
        return top;
    }

    /** True when no block's collision shape overlaps the box. */
    public boolean m_45756_(Entity entity, AABB box) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() + 1 <= box.f_82288_ || p.m_123341_() >= box.f_82291_ || p.m_123342_() + 1 <= box.f_82289_
                    || p.m_123342_() >= box.f_82292_ || p.m_123343_() + 1 <= box.f_82290_ || p.m_123343_() >= box.f_82293_) continue;
            for (AABB shape : e.getValue().m_60812_(this, p).m_83299_()) {
                AABB placed = new AABB(shape.f_82288_ + p.m_123341_(), shape.f_82289_ + p.m_123342_(), shape.f_82290_ + p.m_123343_(),
                        shape.f_82291_ + p.m_123341_(), shape.f_82292_ + p.m_123342_(), shape.f_82293_ + p.m_123343_());
                if (placed.m_82381_(box)) return false;
            }
        }
        return true;
    }

    // ---- block entities ----

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** Puts the block entity in this level (its type must fit the block there) and runs its onLoad. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!blockEntity.getType().isValid(m_8055_(pos))) return;
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    /** Runs the ticker each block asks for on its block entity. */
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.m_58901_()) continue;
            BlockState state = m_8055_(blockEntity.getBlockPos());
            if (state.m_60734_() instanceof EntityBlock entityBlock) tick(entityBlock, state, blockEntity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) ticker.m_155252_(this, blockEntity.getBlockPos(), state, blockEntity);
    }

    // ---- entities ----

    /** Adds the entity unless it was removed or an entity with its UUID is already here. */
    public boolean m_7967_(Entity entity) {
        if (entity.isRemoved() || m_8791_(entity.m_20148_()) != null) return false;
        entity.setLevel(this);
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Takes the entity out of this level (it was removed, or moves to another level). */
    public void removeEntity(Entity entity) { entities.remove(entity.m_19879_(), entity); }

    public Entity m_6815_(int id) { return entities.get(id); }

    public Entity m_8791_(UUID id) {
        for (Entity entity : entities.values()) if (entity.m_20148_().equals(id)) return entity;
        return null;
    }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    public Player m_46003_(UUID id) {
        for (Player player : m_6907_()) if (player.m_20148_().equals(id)) return player;
        return null;
    }

    /** Nearest player within distance (negative: any distance), never a spectator; excludeCreative also skips creative players. */
    public Player m_45924_(double x, double y, double z, double distance, boolean excludeCreative) {
        Player nearest = null;
        double best = -1;
        for (Player player : m_6907_()) {
            if (player.m_5833_() || excludeCreative && player.m_150110_().f_35937_) continue;
            double d = player.m_20275_(x, y, z);
            if ((distance < 0 || d < distance * distance) && (best < 0 || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> !e.m_5833_()); }

    public List<Entity> m_45933_(Entity except, AABB box) { return m_6443_(Entity.class, box, e -> e != except && !e.m_5833_()); }

    // ---- sound (the stand-in plays none) ----

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
