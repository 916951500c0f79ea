/*
 * Builds five greyscale mask textures for the regular outfit and five for the battle gi, which
 * style 2 uses, from bundled sheets. Each opaque pixel is sorted into a part by its position on
 * the 64x64 skin grid and by its hue, and only its brightness is kept so the part colour can tint
 * it. mask() caches the result and calls build() again when LegacyTexturesCompat.revision()
 * changes or HD availability flips, and it re-probes that availability at most about once a
 * second. HD pixel coordinates are divided by HD_SCALE before classification, so both resolutions
 * share one region map.
 */
package com.alviren.kaipath;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.LoggerFactory;

/** Runtime masks matching Kai's native LegacyTextures regions. */
final class KaiOutfitTextures {
    /**
     * The base sheets are 64x64; at HD_SCALE 16 the HD sheets are 1024x1024.
     */
    static final int BASE_SIZE = 64;
    static final int HD_SCALE = 16;

    private static ResourceLocation[] masks;
    private static ResourceLocation[] battleMasks;
    /**
     * Together with builtHd, this records what the current masks were built for.
     */
    private static int builtRevision = Integer.MIN_VALUE;
    private static boolean builtHd;
    private static volatile long hdCheckedAt;
    private static volatile boolean hdCached;

    private KaiOutfitTextures() {}

    /** Returns cached maps without repeatedly probing sprite-compatibility APIs in the render path. */
    static ResourceLocation mask(int part) { return mask(part, 0); }

    static ResourceLocation mask(int part, int style) {
        long now = System.nanoTime();
        // 1_000_000_000 ns is one second, so the resource probe in hd() runs at most about once a
        // second from the render path.
        if (now - hdCheckedAt > 1_000_000_000L) { hdCached = hd(); hdCheckedAt = now; }
        if (masks == null || builtRevision != LegacyTexturesCompat.revision() || builtHd != hdCached) build();
        // Style 2 picks the battle masks and any other style the regular ones; part must be 0..4.
        return style == 2 ? battleMasks[part] : masks[part];
    }

    static ResourceLocation sheet(String id, boolean hd) {
        return new ResourceLocation(KaiPath.MODID, "textures/entity/" + (hd ? "hd/" : "") + id + ".png");
    }

    static boolean hd() { return LegacyTexturesCompat.hdPlayers() && hdSheetsPresent(); }
    static int scale(boolean hd) { return hd ? HD_SCALE : 1; }

    /** The HD sheets are optional; a missing sheet falls back to the regular ones. */
    private static boolean hdSheetsPresent() {
        // Only the HD fixed sheet is probed, and a missing resource or a null along the way counts
        // as absent.
        Minecraft mc = Minecraft.m_91087_();
        try (InputStream stream = mc.m_91098_().m_215595_(sheet("supreme_kai_uniform_fixed", true))) {
            return stream != null;
        } catch (IOException | NullPointerException ignored) { return false; }
    }

    /** -1 leaves the sheet's own RGBA unchanged; 0..4 are the replacement layers. */
    static int battleRegion(int x, int y, int r, int g, int b) {
        // Order matters: skin tones are kept first, then boot and belt positions win over colour,
        // and only then is hue checked. For example, (200, 150, 100) passes every skin test and
        // returns -1, while pure blue outside the boot and belt areas has hue 0.667 and returns 2.
        if (isSkinTone(r, g, b)) return -1;
        if (isBattleBoot(x, y)) return 4;
        if (isBattleBelt(x, y)) return 3;

        float[] hsb = Color.RGBtoHSB(r, g, b, null);
        float h = hsb[0], s = hsb[1];
        if (h >= .50F && h <= .82F) return 2;
        if (h >= .92F || h < .025F) return 3;
        if (h >= .115F && h < .20F) return 1;
        if (h < .115F && s > .30F) return 0;
        // Pixels reach this point when their hue lies in .20 to .50, in .82 to .92, or in .025 to
        // .115 at saturation .30 or less. Forearm and collar areas and dark greys go to layer 2;
        // the rest go to 0.
        if (isBattleForearm(x, y) || isBattleCollar(x, y)) return 2;
        return (s < .22F && hsb[2] < .28F) ? 2 : 0;
    }

    static int regionScaled(int x, int y, int scale, int r, int g, int b) {
        // Integer division maps an HD pixel to its base cell, e.g. x 500 at scale 16 becomes 31.
        return region(x / scale, y / scale, r, g, b);
    }

    static int battleRegionScaled(int x, int y, int scale, int r, int g, int b) {
        return battleRegion(x / scale, y / scale, r, g, b);
    }

    private static boolean isSkinTone(int r, int g, int b) {
        // Matches warm tones with red > green > blue where blue is between 0.6 and 1.1 times
        // green.
        return r > 105 && g > 60 && b > 25 && r > g && g > b && b * 10 >= g * 6 && b * 10 <= g * 11;
    }
    private static boolean isBattleBoot(int x, int y) {
        return (x >= 0 && x < 16 && y >= 30 && y < 32) || (x >= 16 && x < 32 && y >= 62 && y < 64);
    }
    private static boolean isBattleForearm(int x, int y) {
        boolean right = ((x >= 44 && x < 48) || (x >= 52 && x < 56)) && y >= 26 && y < 32;
        boolean left = ((x >= 36 && x < 40) || (x >= 44 && x < 48)) && y >= 58 && y < 64;
        return right || left;
    }
    private static boolean isBattleCollar(int x, int y) {
        return y >= 20 && y < 24 && ((x >= 20 && x < 28) || (x >= 32 && x < 40));
    }
    private static boolean isBattleBelt(int x, int y) {
        return y >= 28 && y < 31 && ((x >= 20 && x < 28) || (x >= 32 && x < 40));
    }

    /** Maps a pixel of the Supreme Kai sheet to its outfit part by skin position and hue. */
    static int region(int x, int y, int r, int g, int b) {
        // The two leg areas of the 64x64 grid are x 0..15 at y 16..31 and x 16..31 at y 48..63.
        boolean leg = (y >= 16 && y < 32 && x < 16) || (y >= 48 && y < 64 && x >= 16 && x < 32);
        float h = Color.RGBtoHSB(r, g, b, null)[0];
        if (leg && (Color.RGBtoHSB(r, g, b, null)[1] < .12F
                || h < .08F || h > .85F)) return 4; // leg zone
        // region never returns 0; part 0 is filled only from the hue sheet in build().
        if (h >= .08F && h < .22F) return 1;
        if (h < .08F || h > .85F) return 3;
        return 2;
    }

    private static void build() {
        boolean hd = hd();
        int scale = scale(hd);
        int size = BASE_SIZE * scale;
        Minecraft mc = Minecraft.m_91087_();
        NativeImage[] images = new NativeImage[5];
        NativeImage[] battle = new NativeImage[5];
        for (int part = 0; part < images.length; part++) {
            images[part] = new NativeImage(size, size, true);
            battle[part] = new NativeImage(size, size, true);
        }
        try {
            // Both sheets write into the same five images, so where their pixels overlap the hue
            // sheet, read second, wins.
            for (String id : new String[]{"supreme_kai_uniform_fixed", "supreme_kai_uniform_hue"}) {
                try (InputStream stream = mc.m_91098_().m_215595_(sheet(id, false));
                     NativeImage low = NativeImage.m_85058_(stream);
                     NativeImage hdImage = hd ? NativeImage.m_85058_(mc.m_91098_()
                             .m_215595_(sheet(id, true))) : null;
                     NativeImage image = hd ? hdImage : low) {
                    for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) {
                        // a is the top byte. The code takes red from the low byte and blue from
                        // bits 16 to 23, and skips fully transparent pixels.
                        int rgba = image.m_84985_(x, y), a = rgba >>> 24;
                        if (a == 0) continue;
                        int r = rgba & 255, g = rgba >> 8 & 255, b = rgba >> 16 & 255;
                        int part = id.endsWith("_hue") ? 0 : regionScaled(x, y, scale, r, g, b);
                        // Keep only the brightness so the part colour can tint it.
                        int shade = Math.max(r, Math.max(g, b));
                        // The stored pixel is grey, so its channel order does not matter; (200,
                        // 40, 90) becomes shade 200 with the same alpha.
                        images[part].m_84988_(x, y, a << 24 | shade << 16 | shade << 8 | shade);
                    }
                }
            }
            // Battle gi sheets feed the masks used by style 2.
            for (String id : new String[]{"kai_battle_gi_base", "kai_battle_gi_overlay"}) {
                try (InputStream stream = mc.m_91098_().m_215595_(sheet(id, false));
                     NativeImage low = NativeImage.m_85058_(stream);
                     NativeImage hdImage = hd ? NativeImage.m_85058_(mc.m_91098_()
                             .m_215595_(sheet(id, true))) : null;
                     NativeImage image = hd ? hdImage : low) {
                    for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) {
                        int rgba = image.m_84985_(x, y), a = rgba >>> 24;
                        if (a == 0) continue;
                        int r = rgba & 255, g = rgba >> 8 & 255, b = rgba >> 16 & 255;
                        int part = battleRegionScaled(x, y, scale, r, g, b);
                        if (part < 0) continue; // skin tones stay untouched
                        int shade = Math.max(r, Math.max(g, b));
                        battle[part].m_84988_(x, y, a << 24 | shade << 16 | shade << 8 | shade);
                    }
                }
            }
            ResourceLocation[] result = new ResourceLocation[5];
            ResourceLocation[] battleResult = new ResourceLocation[5];
            for (int part = 0; part < result.length; part++) {
                // Every new mask is registered before any old one is released, so the fields never
                // point at a released texture.
                result[part] = mc.m_91097_().m_118490_(
                        "kai_outfit_" + part, new DynamicTexture(images[part]));
                battleResult[part] = mc.m_91097_().m_118490_(
                        "kai_outfit_battle_" + part, new DynamicTexture(battle[part]));
            }
            for (ResourceLocation texture : result) {
                mc.m_91097_().m_118506_(texture).m_117960_(true, false);
            }
            for (ResourceLocation texture : battleResult) {
                mc.m_91097_().m_118506_(texture).m_117960_(true, false);
            }
            // On the first build both arrays are null, so nothing is released.
            if (masks != null) for (ResourceLocation old : masks) mc.m_91097_().m_118513_(old);
            if (battleMasks != null) for (ResourceLocation old : battleMasks) mc.m_91097_().m_118513_(old);
            masks = result;
            battleMasks = battleResult;
            // Recording the revision and the HD flag, and resetting the probe timer, stops mask()
            // from rebuilding until one of them changes.
            builtRevision = LegacyTexturesCompat.revision();
            builtHd = hd;
            hdCached = hd; hdCheckedAt = System.nanoTime();
            LoggerFactory.getLogger("kaipath.uniform")
                    .info("Kai outfit masks rebuilt: hd={}, scale={}, legacyTextures={}, playersHd={}, hdSheets={}, revision={}",
                    hd, scale, LegacyTexturesCompat.available(), LegacyTexturesCompat.hdPlayers(),
                    hdSheetsPresent(), builtRevision);
        } catch (IOException ex) {
            // The cached fields are left as they were, so a later mask() call whose conditions
            // still call for a build tries build() again.
            for (NativeImage image : images) image.close();
            for (NativeImage image : battle) image.close();
            throw new IllegalStateException("Unable to load Kai outfit atlas", ex);
        }
    }
}
