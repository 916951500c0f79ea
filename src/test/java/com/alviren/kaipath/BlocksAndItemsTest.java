/*
 * Tests the Ki charge pad block, the Supreme Kai mentor entity, the music discs and KaiApi. The
 * pad tests place a two-by-two pad at a fresh spot, read its four cells from the anchor's FACING,
 * and post KiChargeEvent by hand; a cancelled event means the pad took the charge. A test-only
 * Cable block entity below the pad receives the star energy the pad pushes out. Other tests spawn
 * and reload the mentor, gather the discs from registries and the creative tab, post loot table
 * load events, and read KaiApi after editing a KaiProfile.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.server.energy.StarEnergyStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Ki charge pad, mentor entity, music discs, KaiApi. */
class BlocksAndItemsTest {
    /**
     * Each freshSpot call moves the player 20 blocks further along x from 4000, so every test
     * places its pad at a new spot away from earlier ones.
     */
    private static int nextX = 4000;

    /** A stand-in energy cable: a block entity that accepts star energy on every side. */
    private static final BlockEntityType<Cable> CABLE_TYPE = BlockEntityType.Builder.<Cable>m_155273_(Cable::new, Blocks.STONE).m_58966_(null);

    /**
     * getCapability returns its one storage for ENERGY on any side and the parent's answer for
     * anything else; the pad test reads pushed energy back from that storage.
     */
    private static final class Cable extends BlockEntity {
        final StarEnergyStorage storage = new StarEnergyStorage(100_000, 100_000);

        Cable(BlockPos pos, BlockState state) {
            super(CABLE_TYPE, pos, state);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return cap == ForgeCapabilities.ENERGY ? LazyOptional.of(() -> storage).cast() : super.getCapability(cap, side);
        }
    }

    /** Logs a player in at a fresh spot and returns the cell two blocks in front of them (where place puts blocks). */
    private static BlockPos freshSpot(ServerPlayer p) {
        p.m_7678_(nextX += 20, p.m_20186_(), 0, 0, 0);
        Host.HOST.switchTo(p);
        return p.m_20183_().m_5484_(new BlockPlaceContext(p, InteractionHand.MAIN_HAND, ItemStack.EMPTY, p.m_20183_()).m_8125_(), 2);
    }

    /**
     * Returns the cells in PART order 0 to 3: anchor, one step forward, one step right and the
     * diagonal, with right derived from the stored FACING, so the list matches the PART values
     * checked after placement.
     */
    private static List<BlockPos> footprint(ServerLevel level, BlockPos anchor) {
        BlockState state = level.m_8055_(anchor);
        Direction forward = state.m_61143_(KiChargePadBlock.FACING);
        Direction right = forward.m_122427_();
        return List.of(anchor, anchor.m_121945_(forward), anchor.m_121945_(right), anchor.m_121945_(forward).m_121945_(right));
    }

    /**
     * Posts a KiChargeEvent for the player and reports whether a handler cancelled it, which is
     * how the pad signals that it took the charge.
     */
    private static boolean charge(ServerPlayer p) {
        DMZEvent.KiChargeEvent event = new DMZEvent.KiChargeEvent(p, StatsProvider.of(p));
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled();
    }

    @Test
    void padPlacesTwoByTwoHarvestsChargeAndPushesStarEnergy() {
        ServerPlayer p = Host.join("BaiPadUser", true);
        ServerLevel level = p.m_284548_();
        BlockPos anchor = freshSpot(p);
        Host.HOST.place("kaipath:ki_charge_pad");
        List<BlockPos> cells = footprint(level, anchor);
        for (int part = 0; part < 4; part++)
            assertEquals(part, level.m_8055_(cells.get(part)).m_61143_(KiChargePadBlock.PART));
        KiChargePadBlockEntity pad = (KiChargePadBlockEntity) level.m_7702_(anchor);
        // Only the anchor carries a block entity; the diagonal cell has none.
        assertNull(level.m_7702_(cells.get(3)));

        BlockPos below = anchor.m_7495_();
        // Stone below the anchor with the Cable as its block entity gives the pad a neighbour that
        // accepts energy.
        level.m_7731_(below, Blocks.STONE.m_49966_(), 3);
        Cable cable = new Cable(below, Blocks.STONE.m_49966_());
        level.setBlockEntity(cable);

        // The player charges standing on the diagonal part; the first event only starts the clock.
        BlockPos on = cells.get(3);
        p.m_7678_(on.m_123341_() + 0.5, on.m_123342_(), on.m_123343_() + 0.5, 0, 0);
        assertFalse(charge(p));
        // Ten game ticks is half a second, hence harvestPerSecond / 2 below.
        level.setGameTime(level.m_46467_() + 10);
        assertTrue(charge(p), "the pad takes the charge");
        float expected = (float) (KaiChargePadConfig.harvestPerSecond() / 2);
        assertEquals(expected, pad.storedKi(), 0.01F);

        Host.HOST.tick(5);
        assertEquals(0F, pad.storedKi(), 0.01F);
        // The cable receives the stored ki cut to an int, so 12.5 stored would arrive as 12.
        assertEquals((int) expected, cable.storage.getEnergyStored());

        // The pad exposes energy only outward: trying to push 50 into it accepts 0.
        IEnergyStorage energy = pad.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElse(null);
        assertNotNull(energy);
        assertEquals(0, energy.receiveEnergy(50, false), "nothing pushes into a pad");
    }

    @Test
    void padRefusesBlockedFootprintAndBreaksWhole() {
        ServerPlayer p = Host.join("BaiPadBreaker", false);
        ServerLevel level = p.m_284548_();
        BlockPos anchor = freshSpot(p);
        Direction facing = new BlockPlaceContext(p, InteractionHand.MAIN_HAND, ItemStack.EMPTY, p.m_20183_()).m_8125_();
        // Stone in the forward cell leaves only three of the four cells free, so placement is
        // refused.
        level.m_7731_(anchor.m_121945_(facing), Blocks.STONE.m_49966_(), 3);
        Host.HOST.place("kaipath:ki_charge_pad");
        assertFalse(level.m_8055_(anchor).m_60734_() instanceof KiChargePadBlock, "a blocked footprint refuses the pad");
        // Removes the blocking stone before the second placement.
        level.m_46961_(anchor.m_121945_(facing), false);

        Host.HOST.place("kaipath:ki_charge_pad");
        List<BlockPos> cells = footprint(level, anchor);
        // Breaking a non-anchor part by hand removes all four cells and drops one pad item.
        assertTrue(level.destroyBlockByPlayer(p, cells.get(2)));
        cells.forEach(c -> assertTrue(level.m_8055_(c).m_60795_(), c.toString()));
        assertNull(level.m_7702_(anchor));
        // Counts only pad items at the broken cell, so the single drop must come from that cell.
        long drops = level.getAllEntities().stream().filter(e -> e instanceof ItemEntity item
                && item.getItem().m_41720_() == KaiChargePads.PAD_ITEM.get() && item.m_20183_().equals(cells.get(2))).count();
        assertEquals(1, drops);
        // Breaking the anchor drops one pad item, from the block's loot table.
        Host.HOST.place("kaipath:ki_charge_pad");
        assertTrue(level.destroyBlockByPlayer(p, anchor));
        assertEquals(1, level.getAllEntities().stream().filter(e -> e instanceof ItemEntity item
                && item.getItem().m_41720_() == KaiChargePads.PAD_ITEM.get() && item.m_20183_().equals(anchor)).count());

        // With nothing stored the pad does not take the charge.
        Host.HOST.place("kaipath:ki_charge_pad");
        KiChargePadBlockEntity pad = (KiChargePadBlockEntity) level.m_7702_(anchor);
        // Float.MAX_VALUE fills the store, leaving no room to take more ki.
        pad.setStoredKi(Float.MAX_VALUE);
        p.m_7678_(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5, 0, 0);
        // The first charge only starts timing, so its result is ignored.
        charge(p);
        level.setGameTime(level.m_46467_() + 10);
        assertFalse(charge(p), "a full pad leaves the charge to the player");
    }

    @Test
    void mentorHasAttributesNameSavesAndRightClickOpensDialogue() {
        ServerPlayer p = Host.join("BaiMentorTalker", false);
        freshSpot(p);
        KaiMentorEntity mentor = (KaiMentorEntity) Host.HOST.spawn("kaipath:supreme_kai_mentor");
        assertEquals(100.0, mentor.m_21051_(Attributes.f_22276_).getValue());
        assertEquals(0.0, mentor.m_21051_(Attributes.f_22279_).getValue());
        assertEquals(7, mentor.universe());
        mentor.setUniverse(3);
        // 13 is rejected, so the name below still shows universe 3.
        mentor.setUniverse(13);
        assertEquals("Eyre - Supreme Kai (Universe 3)", mentor.m_7755_().getString());

        CompoundTag saved = mentor.save(new CompoundTag());
        KaiMentorEntity copy = (KaiMentorEntity) KaiMentorRegistry.MENTOR.get().m_20615_(p.m_284548_());
        copy.load(saved);
        assertEquals(3, copy.universe());
        assertEquals("Eyre", copy.mentorName());
        // KaiUniverse is the key the saved universe is stored under; 99 is out of range, so
        // loading keeps the default 7.
        saved.m_128405_("KaiUniverse", 99);
        KaiMentorEntity bad = (KaiMentorEntity) KaiMentorRegistry.MENTOR.get().m_20615_(p.m_284548_());
        bad.load(saved);
        assertEquals(7, bad.universe(), "an out-of-range universe is dropped on load");

        // Starting from no open screen lets the off-hand check prove that none was opened.
        Host.HOST.client.m_91152_(null);
        mentor.interact(p, InteractionHand.OFF_HAND);
        assertEquals("No screen open.", Host.screen());
        mentor.interact(p, InteractionHand.MAIN_HAND);
        assertTrue(Host.received(p).contains("Let us discuss your Kai training."));
        assertTrue(Host.screen().startsWith("Screen KaiMentorScreen"), Host.screen());
    }

    @Test
    void discsHaveSoundsCreditsCreativeTabAndChestLoot() {
        List<Item> tab = ModLoader.buildCreativeTab(CreativeModeTabs.f_256869_);
        String[] discs = {"gohan_super_hero", "gohan_anger_rock", "perfect_cell", "clash_of_gods", "ultimate_battle",
                "android_17", "perfect_cell_remix", "gogeta_theme_remix", "z_broly_theme"};
        for (String id : discs) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("kaipath", "music_disc_" + id));
            assertTrue(item instanceof RecordItem, id);
            assertEquals(new ResourceLocation("kaipath", "records." + id), ForgeRegistries.SOUND_EVENTS.getKey(((RecordItem) item).getSound()));
            assertTrue(tab.contains(item), id);
        }
        List<Component> tooltip = new ArrayList<>();
        KaiMusicDiscs.DISC_Z_BROLY_THEME.get().m_7373_(new ItemStack(KaiMusicDiscs.DISC_Z_BROLY_THEME.get()), null, tooltip, TooltipFlag.NORMAL);
        assertEquals("Credit: Z Broly Theme", tooltip.get(tooltip.size() - 1).getString());

        // Each LootTableLoadEvent starts from an empty table, so any pool seen afterwards was
        // added by a handler.
        LootTable pyramid = new LootTable();
        MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(new ResourceLocation("minecraft:chests/desert_pyramid"), pyramid));
        assertEquals(1, pyramid.getPools().size());
        assertEquals(KaiMusicDiscs.DISC_Z_BROLY_THEME.get(), pyramid.getPools().get(0).getEntries().get(0).createItemStack().m_41720_());
        LootTable mansion = new LootTable();
        MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(new ResourceLocation("minecraft:chests/woodland_mansion"), mansion));
        assertEquals(KaiMusicDiscs.DISC_PERFECT_CELL_REMIX.get(), mansion.getPools().get(0).getEntries().get(0).createItemStack().m_41720_());
        LootTable igloo = new LootTable();
        MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(new ResourceLocation("minecraft:chests/igloo_chest"), igloo));
        assertTrue(igloo.getPools().isEmpty());
    }

    @Test
    void kaiApiReportsTheProfile() {
        ServerPlayer p = Host.join("BaiApiCandidate", false);
        assertFalse(KaiApi.isOnKaiPath(p));
        KaiProfile profile = KaiService.profile(p);
        profile.rank = KaiRank.CANDIDATE;
        profile.creationEnergy = 40L;
        profile.pool = "universe_3";
        assertTrue(KaiApi.isOnKaiPath(p) && KaiApi.isCandidate(p));
        assertFalse(KaiApi.isSupremeKai(p) || KaiApi.isKaiInTraining(p));
        assertEquals(40L, KaiApi.getCreationEnergy(p));
        KaiSavedData data = KaiSavedData.get(p.m_284548_());
        try {
            // The energy cap follows the saved candidate_energy setting; finally puts back 100.
            data.setConfig("candidate_energy", 150);
            assertEquals(150L, KaiApi.getCreationEnergyCap(p));
        } finally {
            data.setConfig("candidate_energy", 100);
        }
        assertEquals("universe_3", KaiApi.getDivinePool(p));
        // Trials are not complete, since the profile was given only rank, energy and pool.
        assertFalse(KaiApi.areCandidateTrialsComplete(p));
    }
}
