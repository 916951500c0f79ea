/*
 * Registers the pad block, its item and its block entity type through deferred registers, and
 * lists the item in one creative tab. On each DMZ ki charge event, a server player standing in a
 * pad block has the ki for the time since their last charge event moved into the pad's block
 * entity. The event is cancelled only if the pad took that ki. storedKi and extractStarEnergy let
 * other code query or drain a pad by position.
 */
package com.alviren.kaipath;

import com.dragonminez.common.events.DMZEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers the ki charge pad and feeds the ki of players charging on it into the pad. */
public final class KaiChargePads {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "kaipath");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "kaipath");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "kaipath");
    /**
     * Per player UUID, the level time of their last charge event on an enabled pad, used to size
     * each harvest.
     */
    private static final Map<UUID, Long> LAST_HARVEST = new ConcurrentHashMap<>();

    public static final RegistryObject<KiChargePadBlock> PAD = BLOCKS.register("ki_charge_pad", KiChargePadBlock::new);
    public static final RegistryObject<BlockItem> PAD_ITEM = ITEMS.register("ki_charge_pad", () -> new BlockItem(PAD.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<KiChargePadBlockEntity>> PAD_TYPE = BLOCK_ENTITIES.register("ki_charge_pad",
            () -> BlockEntityType.Builder.m_155273_(KiChargePadBlockEntity::new, PAD.get()).m_58966_(null));

    /**
     * The registers and the creative-tab listener go on the given bus, while the charge listener
     * goes on the global Forge bus.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        bus.addListener(KaiChargePads::creativeTab);
        MinecraftForge.EVENT_BUS.addListener(KaiChargePads::onKiCharge);
    }

    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != CreativeModeTabs.f_256869_) return;
        event.accept(PAD_ITEM);
    }

    public static void onKiCharge(DMZEvent.KiChargeEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        BlockPos feet = player.m_20183_();
        BlockState state = level.m_8055_(feet);
        if (!(state.m_60734_() instanceof KiChargePadBlock)) return;
        // With the feature disabled the charge event is left untouched.
        if (!KaiChargePadConfig.enabled()) return;
        // The block entity is looked up at the position anchorOf returns rather than at the feet,
        // so any pad block leads to the entity that stores the ki.
        BlockEntity found = level.m_7702_(KiChargePadBlock.anchorOf(state, feet));
        if (!(found instanceof KiChargePadBlockEntity pad)) return;

        long now = level.m_46467_();
        UUID id = player.m_20148_();
        // A player with no entry gets now as the previous time, so their first event measures zero
        // elapsed time.
        long last = LAST_HARVEST.getOrDefault(id, now);
        LAST_HARVEST.put(id, now);
        float amount = KiChargePadBlockEntity.harvestAmount(now - last);
        if (amount <= 0.0F) return;
        // The player only loses the charge when the pad actually accepted the ki.
        if (pad.addKi(amount)) event.setCanceled(true);
    }

    public static float storedKi(Level level, BlockPos pos) {
        KiChargePadBlockEntity pad = pad(level, pos);
        return pad == null ? 0.0F : pad.storedKi();
    }

    public static int extractStarEnergy(Level level, BlockPos pos, int amount) {
        KiChargePadBlockEntity pad = pad(level, pos);
        // Non-positive requests and positions without a pad return 0 without touching any block
        // entity.
        return pad == null || amount <= 0 ? 0 : pad.extractStarEnergy(amount);
    }

    /**
     * A null level, a non-pad block, or a missing or different block entity at the anchor all
     * yield null.
     */
    private static KiChargePadBlockEntity pad(Level level, BlockPos pos) {
        if (level == null) return null;
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof KiChargePadBlock)) return null;
        BlockEntity found = level.m_7702_(KiChargePadBlock.anchorOf(state, pos));
        return found instanceof KiChargePadBlockEntity pad ? pad : null;
    }

    private KaiChargePads() {}
}
