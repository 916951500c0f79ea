/*
 * Registers nine music discs under the kaipath namespace, each made of a sound event paired with a
 * disc item. Each sound is registered as "records.<id>" and its disc as "music_disc_<id>". The
 * disc receives the sound's RegistryObject as a Supplier, so the item holds a lazy reference
 * rather than the SoundEvent itself. Every disc uses comparator value 1, properties m_41487_(1)
 * and Rarity.RARE, plus its own length in ticks. Every disc is a CreditedRecordItem, which appends
 * a translated gold credit line to the vanilla disc tooltip.
 */
package com.alviren.kaipath;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class KaiMusicDiscs {
    private KaiMusicDiscs() {}

    /**
     * Sounds and items share the "kaipath" namespace, so each sound's registry key matches the
     * ResourceLocation its factory builds.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "kaipath");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "kaipath");

    /**
     * The registry name and the ResourceLocation passed to m_262824_ are the same string, so the
     * event's id and its registry entry line up; the discs below follow the same pattern.
     */
    public static final RegistryObject<SoundEvent> SOUND_GOHAN_SUPER_HERO =
            SOUNDS.register("records.gohan_super_hero", () -> SoundEvent.m_262824_(new ResourceLocation("kaipath", "records.gohan_super_hero")));
    /**
     * 2906 ticks at 20 ticks per second is about 145 s.
     */
    public static final RegistryObject<Item> DISC_GOHAN_SUPER_HERO =
            ITEMS.register("music_disc_gohan_super_hero", () -> new CreditedRecordItem("gohan_super_hero", 1, SOUND_GOHAN_SUPER_HERO, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 2906));

    public static final RegistryObject<SoundEvent> SOUND_GOHAN_ANGER_ROCK =
            SOUNDS.register("records.gohan_anger_rock", () -> SoundEvent.m_262824_(new ResourceLocation("kaipath", "records.gohan_anger_rock")));
    /**
     * 4903 ticks is about 245 s.
     */
    public static final RegistryObject<Item> DISC_GOHAN_ANGER_ROCK =
            ITEMS.register("music_disc_gohan_anger_rock", () -> new CreditedRecordItem("gohan_anger_rock", 1, SOUND_GOHAN_ANGER_ROCK, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 4903));

    public static final RegistryObject<SoundEvent> SOUND_PERFECT_CELL =
            SOUNDS.register("records.perfect_cell", () -> SoundEvent.m_262824_(new ResourceLocation("kaipath", "records.perfect_cell")));
    /**
     * 3960 ticks is exactly 198 s.
     */
    public static final RegistryObject<Item> DISC_PERFECT_CELL =
            ITEMS.register("music_disc_perfect_cell", () -> new CreditedRecordItem("perfect_cell", 1, SOUND_PERFECT_CELL, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 3960));

    public static final RegistryObject<SoundEvent> SOUND_CLASH_OF_GODS =
            SOUNDS.register("records.clash_of_gods", () -> SoundEvent.m_262824_(new ResourceLocation("kaipath", "records.clash_of_gods")));
    /**
     * 3516 ticks is about 176 s.
     */
    public static final RegistryObject<Item> DISC_CLASH_OF_GODS =
            ITEMS.register("music_disc_clash_of_gods", () -> new CreditedRecordItem("clash_of_gods", 1, SOUND_CLASH_OF_GODS, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 3516));

    public static final RegistryObject<SoundEvent> SOUND_ULTIMATE_BATTLE =
            SOUNDS.register("records.ultimate_battle", () -> SoundEvent.m_262824_(new ResourceLocation("kaipath", "records.ultimate_battle")));
    /**
     * 3087 ticks is about 154 s.
     */
    public static final RegistryObject<Item> DISC_ULTIMATE_BATTLE =
            ITEMS.register("music_disc_ultimate_battle", () -> new CreditedRecordItem("ultimate_battle", 1, SOUND_ULTIMATE_BATTLE, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 3087));

    public static final RegistryObject<SoundEvent> SOUND_ANDROID_17 =
            SOUNDS.register("records.android_17", () -> SoundEvent.m_262824_(new ResourceLocation("kaipath", "records.android_17")));
    /**
     * 3726 ticks is about 186 s.
     */
    public static final RegistryObject<Item> DISC_ANDROID_17 =
            ITEMS.register("music_disc_android_17", () -> new CreditedRecordItem("android_17", 1, SOUND_ANDROID_17, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 3726));

    /**
     * The three remix-era entries from here on pair their sounds the same way and share a single
     * disc length.
     */
    public static final RegistryObject<SoundEvent> SOUND_PERFECT_CELL_REMIX =
            SOUNDS.register("records.perfect_cell_remix", () -> SoundEvent.m_262824_(new ResourceLocation("kaipath", "records.perfect_cell_remix")));
    /**
     * 3600 ticks, about 180 s.
     */
    public static final RegistryObject<Item> DISC_PERFECT_CELL_REMIX =
            ITEMS.register("music_disc_perfect_cell_remix", () -> new CreditedRecordItem("perfect_cell_remix", 1, SOUND_PERFECT_CELL_REMIX, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 3600));

    public static final RegistryObject<SoundEvent> SOUND_GOGETA_THEME_REMIX =
            SOUNDS.register("records.gogeta_theme_remix", () -> SoundEvent.m_262824_(new ResourceLocation("kaipath", "records.gogeta_theme_remix")));
    /**
     * 3600 ticks, about 180 s.
     */
    public static final RegistryObject<Item> DISC_GOGETA_THEME_REMIX =
            ITEMS.register("music_disc_gogeta_theme_remix", () -> new CreditedRecordItem("gogeta_theme_remix", 1, SOUND_GOGETA_THEME_REMIX, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 3600));

    public static final RegistryObject<SoundEvent> SOUND_Z_BROLY_THEME =
            SOUNDS.register("records.z_broly_theme", () -> SoundEvent.m_262824_(new ResourceLocation("kaipath", "records.z_broly_theme")));
    /**
     * 3600 ticks, about 180 s.
     */
    public static final RegistryObject<Item> DISC_Z_BROLY_THEME =
            ITEMS.register("music_disc_z_broly_theme", () -> new CreditedRecordItem("z_broly_theme", 1, SOUND_Z_BROLY_THEME, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 3600));

    /** Vanilla disc mechanics plus a translated credit line in the tooltip. */
    private static final class CreditedRecordItem extends RecordItem {
        /**
         * Translation key for the credit line, built once from the disc id: "gohan_super_hero"
         * gives "item.kaipath.music_disc_gohan_super_hero.credit".
         */
        private final String creditKey;

        private CreditedRecordItem(String discId, int comparatorValue, Supplier<SoundEvent> sound,
                                   Properties properties, int lengthInTicks) {
            // The sound goes on as a Supplier, so the SoundEvent registered above need not exist
            // yet when this item is constructed.
            super(comparatorValue, sound, properties, lengthInTicks);
            this.creditKey = "item.kaipath.music_disc_" + discId + ".credit";
        }

        /**
         * Called whenever the tooltip is built; the credit key needs a translation entry, or the
         * raw key text is shown instead.
         */
        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                            TooltipFlag flag) {
            // The vanilla lines are added first, so the credit always comes after them as the last
            // line this item adds.
            super.m_7373_(stack, level, tooltip, flag);
            tooltip.add(Component.m_237115_(creditKey).m_130940_(ChatFormatting.GOLD));
        }
    }
}
