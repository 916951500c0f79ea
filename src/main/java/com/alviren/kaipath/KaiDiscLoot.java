/*
 * Listens to LootTableLoadEvent on the Forge bus and, for nine vanilla chest tables, adds one
 * extra pool holding a single KaiMusicDiscs disc. The event's table id is checked against each
 * location in turn. The nine locations differ, so at most one branch matches, and every other
 * table is left unchanged. Each pool has a fixed roll count of 1.0 and a 0.05 random-chance
 * condition, so a matching chest gains that disc with a 5% chance on top of its normal loot.
 */
package com.alviren.kaipath;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Injects music discs into vanilla structure chests. */
@Mod.EventBusSubscriber(modid = "kaipath", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KaiDiscLoot {

    private KaiDiscLoot() {
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        // Each branch builds a new ResourceLocation, so the id is compared with equals rather than
        // identity.
        ResourceLocation id = event.getName();

        if (id.equals(new ResourceLocation("minecraft:chests/village/village_temple"))) {
            // The builder sets the pool name, fixes rolls at 1, puts the 5% chance on the whole
            // pool, adds one LootItem entry and then finishes with m_79082_. The disc's get() is
            // called when the table loads.
            event.getTable().addPool(LootPool.m_79043_()
                    .name("kaipath_disc_gohan_super_hero")
                    .m_165133_(ConstantValue.m_165692_(1.0f))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05f))
                    .m_79076_(LootItem.m_79579_(KaiMusicDiscs.DISC_GOHAN_SUPER_HERO.get()))
                    .m_79082_());
        }
        // Pool names are unique per branch because Forge's addPool rejects a pool whose name
        // already exists in that table.
        if (id.equals(new ResourceLocation("minecraft:chests/simple_dungeon"))) {
            event.getTable().addPool(LootPool.m_79043_()
                    .name("kaipath_disc_gohan_anger_rock")
                    .m_165133_(ConstantValue.m_165692_(1.0f))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05f))
                    .m_79076_(LootItem.m_79579_(KaiMusicDiscs.DISC_GOHAN_ANGER_ROCK.get()))
                    .m_79082_());
        }
        // Rolls and chance are literals repeated in every branch, so changing the drop rate means
        // editing all nine.
        if (id.equals(new ResourceLocation("minecraft:chests/nether_bridge"))) {
            event.getTable().addPool(LootPool.m_79043_()
                    .name("kaipath_disc_perfect_cell")
                    .m_165133_(ConstantValue.m_165692_(1.0f))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05f))
                    .m_79076_(LootItem.m_79579_(KaiMusicDiscs.DISC_PERFECT_CELL.get()))
                    .m_79082_());
        }
        if (id.equals(new ResourceLocation("minecraft:chests/bastion_treasure"))) {
            event.getTable().addPool(LootPool.m_79043_()
                    .name("kaipath_disc_clash_of_gods")
                    .m_165133_(ConstantValue.m_165692_(1.0f))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05f))
                    .m_79076_(LootItem.m_79579_(KaiMusicDiscs.DISC_CLASH_OF_GODS.get()))
                    .m_79082_());
        }
        // Treasure tables such as this one use the same 0.05 chance as common ones like
        // simple_dungeon; rarity is not scaled per structure.
        if (id.equals(new ResourceLocation("minecraft:chests/end_city_treasure"))) {
            event.getTable().addPool(LootPool.m_79043_()
                    .name("kaipath_disc_ultimate_battle")
                    .m_165133_(ConstantValue.m_165692_(1.0f))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05f))
                    .m_79076_(LootItem.m_79579_(KaiMusicDiscs.DISC_ULTIMATE_BATTLE.get()))
                    .m_79082_());
        }
        if (id.equals(new ResourceLocation("minecraft:chests/ancient_city"))) {
            event.getTable().addPool(LootPool.m_79043_()
                    .name("kaipath_disc_android_17")
                    .m_165133_(ConstantValue.m_165692_(1.0f))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05f))
                    .m_79076_(LootItem.m_79579_(KaiMusicDiscs.DISC_ANDROID_17.get()))
                    .m_79082_());
        }
        // Each disc maps to exactly one table here, so it can be found only in that structure's
        // chests.
        if (id.equals(new ResourceLocation("minecraft:chests/woodland_mansion"))) {
            event.getTable().addPool(LootPool.m_79043_()
                    .name("kaipath_disc_perfect_cell_remix")
                    .m_165133_(ConstantValue.m_165692_(1.0f))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05f))
                    .m_79076_(LootItem.m_79579_(KaiMusicDiscs.DISC_PERFECT_CELL_REMIX.get()))
                    .m_79082_());
        }
        if (id.equals(new ResourceLocation("minecraft:chests/ruined_portal"))) {
            event.getTable().addPool(LootPool.m_79043_()
                    .name("kaipath_disc_gogeta_theme_remix")
                    .m_165133_(ConstantValue.m_165692_(1.0f))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05f))
                    .m_79076_(LootItem.m_79579_(KaiMusicDiscs.DISC_GOGETA_THEME_REMIX.get()))
                    .m_79082_());
        }
        // A new disc needs a new branch here with its own table id and a unique kaipath_ pool
        // name.
        if (id.equals(new ResourceLocation("minecraft:chests/desert_pyramid"))) {
            event.getTable().addPool(LootPool.m_79043_()
                    .name("kaipath_disc_z_broly_theme")
                    .m_165133_(ConstantValue.m_165692_(1.0f))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05f))
                    .m_79076_(LootItem.m_79579_(KaiMusicDiscs.DISC_Z_BROLY_THEME.get()))
                    .m_79082_());
        }
    }
}
