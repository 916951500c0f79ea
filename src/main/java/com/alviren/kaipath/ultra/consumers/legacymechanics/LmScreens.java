/*
 * Client-side entry point for opening these GUIs. open(GuiOpenPacket, …) takes server data, lets
 * CombinedForms claim it first and otherwise builds an LmDynamicScreen. open(String) looks up a
 * locally registered factory by id. Both fall back to MissingScreen when building the screen
 * throws a RuntimeException, so a failure shows an error screen instead of propagating.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.alviren.kaipath.ultra.UltraScreen;
import com.alviren.kaipath.ultra.UltraUiBridge;
import com.alviren.kaipath.ultra.consumers.combinedtools.CombinedForms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class LmScreens {

    /**
     * Factories keyed by trimmed id; only open(String) reads them.
     */
    private static final Map<String, Function<Minecraft, UltraScreen>> SCREENS = new HashMap<>();

    private LmScreens() {}

    public static void registerDefaults() {
        // Replaces any factory already registered under "hub".
        SCREENS.put("hub", mc -> new LmHubScreen());
    }

    public static void register(String id, Function<Minecraft, UltraScreen> factory) {
        // A null or blank id, or a null factory, is ignored. Ids are trimmed, so " shop " and
        // "shop" share one key.
        if (id != null && !id.isBlank() && factory != null) {
            SCREENS.put(id.trim(), factory);
        }
    }

    public static void open(GuiOpenPacket data) {
        open(data, LmGuiNetwork.CHANNEL_ID);
    }

    public static void open(GuiOpenPacket data, String channelId) {
        Minecraft mc = Minecraft.m_91087_();
        GuiOpenPacket screenData = data == null ? GuiOpenPacket.emptyHub() : data;
        try {
            // A true result means CombinedForms handled the data, and no dynamic screen is shown.
            if (CombinedForms.open(screenData, channelId)) {
                return;
            }
            mc.m_91152_(new LmDynamicScreen(screenData, channelId));
        } catch (RuntimeException e) {
            UltraUiBridge.LOGGER.warn("[kaipath] Dynamic GUI failed channel={} screen={}",
                    channelId, screenData.screenId(), e);
            mc.m_91152_(new MissingScreen(screenData.screenId()));
        }
    }

    public static void open(String screenId) {
        Minecraft mc = Minecraft.m_91087_();
        // A null or blank id falls back to "hub". An unregistered id still opens, as a dynamic
        // screen built from GuiOpenPacket(id) defaults.
        String id = (screenId == null || screenId.isBlank()) ? "hub" : screenId.trim();
        Function<Minecraft, UltraScreen> supplier = SCREENS.get(id);
        try {
            UltraScreen screen = supplier == null
                    ? new LmDynamicScreen(new GuiOpenPacket(id))
                    : supplier.apply(mc);
            mc.m_91152_(screen);
        } catch (RuntimeException e) {
            UltraUiBridge.LOGGER.warn("[kaipath] LM screen {} failed", id, e);
            mc.m_91152_(new MissingScreen(id));
        }
    }

    private static final class MissingScreen extends UltraScreen {

        private final String id;

        MissingScreen(String id) {
            super(Component.m_237113_("GUI error"));
            this.id = id;
        }

        @Override
        protected void m_7856_() {
            int contentX = 20;
            int contentY = 40;
            // Math.max keeps the list width at least 1 when f_96543_ is 40 or less.
            int contentW = Math.max(1, (this.f_96543_ - 40));
            addThemedList(contentX, contentY, contentW, 24, List.of("Failed to open screen: " + id));
            // Placed 36 below the list top, which leaves 12 pixels under the 24-high list.
            addThemedButton(contentX, contentY + 36, 120, 20, "Close", this::m_7379_);
        }
    }
}
