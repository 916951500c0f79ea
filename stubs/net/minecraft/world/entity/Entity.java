// Stand-in for Minecraft 1.20.1 with Forge: Entity, with only the members kaipath and the stand-ins call.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Map<Capability<?>, Function<Entity, ?>> CAPABILITY_FACTORIES = new LinkedHashMap<>();

    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private final Set<String> tags = new HashSet<>();
    private final Map<Capability<?>, LazyOptional<?>> capabilities = new HashMap<>();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean invisible;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData();
        m_8097_();
    }

    /** Defines the entity's synched data fields. */
    protected void m_8097_() {
    }

    /** Forge's capability attachment in small: from now on every entity for which factory gives a value exposes it under cap. */
    public static <T> void attachCapability(Capability<T> cap, Function<Entity, T> factory) {
        CAPABILITY_FACTORIES.put(cap, factory);
    }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        LazyOptional<?> found = capabilities.get(cap);
        // Capabilities come from the static factories on first request and stay cached until
        // removal; Forge gathers an entity's providers when it is constructed.
        if (found == null) {
            Function<Entity, ?> factory = CAPABILITY_FACTORIES.get(cap);
            Object value = factory == null ? null : factory.apply(this);
            if (value == null) return LazyOptional.empty();
            T typed = (T) value;
            found = LazyOptional.of(() -> typed);
            capabilities.put(cap, found);
        }
        return (LazyOptional<T>) found;
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }

    /** Forge: data kept with the entity that no vanilla code touches. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public EntityType<?> m_6095_() { return type; }

    public int m_19879_() { return id; }

    public UUID m_20148_() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public RandomSource m_217043_() { return random; }

    // ---- position and rotation ----

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    /**
     * Non-finite yaw becomes 0 and finite yaw wraps by % 360 in this stub; Minecraft's setYRot
     * stores a finite value unchanged and discards a non-finite one, keeping the old yaw.
     */
    public void m_146922_(float yRot) { this.yRot = Float.isFinite(yRot) ? yRot % 360.0F : 0.0F; }

    /**
     * Pitch is also wrapped and clamped to [-90, 90] here; Minecraft's setXRot stores any finite
     * value as given.
     */
    public void m_146926_(float xRot) { this.xRot = Float.isFinite(xRot) ? Math.max(-90.0F, Math.min(90.0F, xRot % 360.0F)) : 0.0F; }

    public Vec3 m_20154_() { return Vec3.directionFromRotation(xRot, yRot); }

    public float m_20205_() { return type.getWidth(); }

    public float m_20206_() { return type.getHeight(); }

    public double getEyeY() { return y + m_20206_() * 0.85; }

    public AABB m_20191_() {
        double half = m_20205_() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    /** The stand-in has no riding, so no entity is ever a passenger. */
    public boolean m_20159_() { return false; }

    // ---- state ----

    public boolean m_6084_() { return removalReason == null; }

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.removeEntity(this);
        capabilities.clear();
    }

    public void m_146870_() { remove(RemovalReason.DISCARDED); }

    /** Kills the entity; a living entity overrides this to die properly. */
    public void m_6074_() { remove(RemovalReason.KILLED); }

    public boolean m_5833_() { return false; }

    /**
     * Always false here, even for level 0; Minecraft's Entity compares against a permission level
     * of 0, so hasPermissions(0) is true there.
     */
    public boolean m_20310_(int level) { return false; }

    public boolean isInvulnerable() { return invulnerable; }

    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean m_20145_() { return invisible; }

    public Set<String> m_19880_() { return tags; }

    // ---- names ----

    public void m_6593_(Component name) { this.customName = name; }

    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }

    /**
     * Plain name only in this stub; Minecraft adds team formatting, a hover event and the UUID as
     * insertion text.
     */
    public Component m_5446_() { return m_7755_(); }

    // ---- behaviour the engine drives ----

    /** One game tick. */
    public void tick() { f_19797_++; }

    /** A player right-clicks this entity. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- saving ----

    protected void m_7380_(CompoundTag tag) {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    /** Writes position, rotation, UUID, tags, flags, Forge data and the entity's own data. */
    public CompoundTag save(CompoundTag tag) {
        // Position and rotation use the keys PosX, PosY, PosZ, YRot and XRot here; Minecraft saves
        // them as the lists Pos and Rotation.
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("CustomNameVisible", customNameVisible);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        invulnerable = tag.m_128471_("Invulnerable");
        customNameVisible = tag.m_128471_("CustomNameVisible");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        tags.clear();
        ListTag list = tag.m_128437_("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED
    }
}
