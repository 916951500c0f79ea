/*
 * Caches each player's uniform state on the client, keyed by UUID, and overlays a single menu
 * preview on top of it. Readers go through state(), which returns the preview for the previewed
 * player and the saved entry otherwise. Unknown players get a default state that is not stored.
 * Logging out wipes both the cache and any preview.
 */
package com.alviren.kaipath;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side Supreme Kai uniform state cache and menu preview. */
@Mod.EventBusSubscriber(modid = "kaipath", value = Dist.CLIENT)
public final class ClientSupremeUniformState {
    /**
     * rgbParts is a bitmask kept to its low five bits.
     */
    public record State(boolean on, KaiOutfit outfit, int rgbParts) {
    }

    private static final Map<UUID, State> STATES = new HashMap<>();
    private static UUID previewPlayer;
    private static State preview;

    private ClientSupremeUniformState() {}

    public static void set(UUID id, boolean on, int hue) {
        set(id, on, KaiOutfit.legacy(hue), 0);
    }

    public static void set(UUID id, boolean on, KaiOutfit outfit) {
        set(id, on, outfit, 0);
    }

    public static void set(UUID id, boolean on, KaiOutfit outfit, int rgbParts) {
        // Masking with 0x1F drops higher bits, so 0x3F is stored as 0x1F.
        STATES.put(id, new State(on, outfit, rgbParts & 0x1F));
    }

    public static State saved(UUID id) {
        // The fallback is built fresh on each call and never put in the map: off, legacy outfit at
        // hue 190, no RGB parts.
        return STATES.getOrDefault(id, new State(false, KaiOutfit.legacy(190), 0));
    }
    public static State state(UUID id) {
        // The preview wins only for the exact UUID being previewed and only while a preview is
        // set.
        return id.equals(previewPlayer) && preview != null ? preview : saved(id);
    }
    /**
     * Converts the cloth colour's RGB bytes to an HSB hue and scales it to degrees, returning null
     * when the uniform is off; for example cloth 0x0000FF gives 0.6667 × 360, which rounds to 240.
     */
    public static Integer hue(UUID id) {
        State s = state(id);
        return s.on()
            ? Math.round(Color.RGBtoHSB(s.outfit().cloth() >> 16 & 255,
                s.outfit().cloth() >> 8 & 255, s.outfit().cloth() & 255, null)[0] * 360.0F)
            : null;
    }
    public static void preview(UUID id, boolean on, KaiOutfit outfit) {
        preview(id, on, outfit, 0);
    }
    /**
     * Only one preview exists at a time, so starting one for another player replaces the previous
     * one.
     */
    public static void preview(UUID id, boolean on, KaiOutfit outfit, int rgbParts) {
        previewPlayer = id;
        preview = new State(on, outfit, rgbParts & 0x1F);
    }
    public static void endPreview() {
        previewPlayer = null;
        preview = null;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        STATES.clear();
        endPreview();
    }
}
