// Stand-in for Minecraft 1.20.1: Level, an in-memory world: blocks, block entities, entities, game time and dimension.
// Like a flat world, every level is solid stone below its floor top (y 0, where players first stand, unless the host
// gives the dimension another height).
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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraftforge.registries.ForgeRegistries;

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
    /** The floor fills every cell below this height that was never set. */
    private int floorTop;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public long m_46467_() { return gameTime; }

    /** The floor of a dimension whose ground lies elsewhere, set as the level is made. */
    public void setFloorTop(int floorTop) { this.floorTop = floorTop; }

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
        return state == null ? generated(pos) : state;
    }

    private BlockState generated(BlockPos pos) {
        return pos.m_123342_() < floorTop && !isOutsideBuildHeight(pos.m_123342_()) ? Blocks.STONE.m_49966_() : Blocks.f_50016_.m_49966_();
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
        if (state == generated(key)) blocks.remove(key);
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

    /** Breaks the block to air. The stand-in drops loot only when a player breaks a block. */
    public boolean m_46961_(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, 512); }

    public boolean destroyBlock(BlockPos pos, boolean drop, int recursionLeft) {
        if (m_8055_(pos).m_60795_()) return false;
        return setBlock(pos, Blocks.f_50016_.m_49966_(), 3, recursionLeft);
    }

    /**
     * A player breaks the block at pos: the block's playerWillDestroy hook, then removal, then (outside creative)
     * the drops its loot table blocks/<block id> gives for the state. True when the cell ends up empty.
     */
    public boolean destroyBlockByPlayer(Player player, BlockPos pos) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        state.m_60734_().m_5707_(this, pos, state, player);
        m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (!m_8055_(pos).m_60795_()) return false;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (!player.isCreative() && m_7654_() != null && id != null)
            for (ItemStack drop : m_7654_().lootTable(new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_())).roll(player.m_217043_(), state))
                Block.m_49840_(this, pos, drop);
        return true;
    }

    /** Y of the highest block with a collision shape in the column, or min build height - 1. */
    public int topMotionBlockingY(int x, int z) {
        for (int y = MAX_BUILD_HEIGHT - 1; y >= MIN_BUILD_HEIGHT; y--) {
            BlockPos p = new BlockPos(x, y, z);
            if (!m_8055_(p).m_60812_(this, p).m_83281_()) return y;
        }
        return MIN_BUILD_HEIGHT - 1;
    }

    /** True when no block's collision shape overlaps the box. */
    public boolean m_45756_(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.f_82288_); x < box.f_82291_; x++)
            for (int y = (int) Math.floor(box.f_82289_); y < box.f_82292_; y++)
                for (int z = (int) Math.floor(box.f_82290_); z < box.f_82293_; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB shape : m_8055_(p).m_60812_(this, p).m_83299_()) {
                        AABB placed = new AABB(shape.f_82288_ + x, shape.f_82289_ + y, shape.f_82290_ + z,
                                shape.f_82291_ + x, shape.f_82292_ + y, shape.f_82293_ + z);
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

    // ---- saving (a ServerLevel keeps this in its folder) ----

    /** The blocks set apart from the floor, the block entities' data and every entity but players, by registry id. */
    public CompoundTag saveContents() {
        ListTag blockList = new ListTag(), blockEntityList = new ListTag(), entityList = new ListTag();
        blocks.forEach((pos, state) -> {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (id == null) return;
            CompoundTag block = at(pos), properties = new CompoundTag();
            block.m_128359_("Name", id.toString());
            state.valueNames().forEach(properties::m_128359_);
            block.m_128365_("Properties", properties);
            blockList.add(block);
        });
        blockEntities.forEach((pos, blockEntity) -> blockEntityList.add(blockEntity.saveWithoutMetadata().m_128391_(at(pos))));
        for (Entity entity : entities.values()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (entity instanceof Player || id == null) continue;
            CompoundTag saved = entity.save(new CompoundTag());
            saved.m_128359_("id", id.toString());
            entityList.add(saved);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Blocks", blockList);
        tag.m_128365_("BlockEntities", blockEntityList);
        tag.m_128365_("Entities", entityList);
        return tag;
    }

    /** Puts back what saveContents wrote: blocks (no neighbour updates), their block entities' data, then entities re-made by type. */
    public void loadContents(CompoundTag tag) {
        ListTag list = tag.m_128437_("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag saved = list.m_128728_(i), properties = saved.m_128469_("Properties");
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(saved.m_128461_("Name")));
            Map<String, String> names = new HashMap<>();
            for (String key : properties.m_128431_()) names.put(key, properties.m_128461_(key));
            BlockState state = block == null ? null : BlockState.withValueNames(block, names);
            if (state != null) setBlock(pos(saved), state, 0, 0);
        }
        list = tag.m_128437_("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            BlockEntity blockEntity = m_7702_(pos(list.m_128728_(i)));
            if (blockEntity != null) blockEntity.m_142466_(list.m_128728_(i));
        }
        list = tag.m_128437_("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(list.m_128728_(i).m_128461_("id")));
            Entity entity = type == null ? null : type.m_20615_(this);
            if (entity == null) continue;
            entity.load(list.m_128728_(i));
            m_7967_(entity);
        }
    }

    private static CompoundTag at(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        return tag;
    }

    private static BlockPos pos(CompoundTag tag) { return new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")); }

    // ---- sound (the stand-in plays none) ----

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
