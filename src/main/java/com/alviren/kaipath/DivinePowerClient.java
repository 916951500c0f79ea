/*
 * Client-only Forge event handlers for the divine paths. receiveSettings passes server form
 * settings to DivineFormAdmin and installs a language overlay, so DivineFormNames answers
 * translation keys before the normal language. menu adds a Resign button to the Angel path screen
 * that sends the angel resign command. logout clears the client-side state caches.
 */
package com.alviren.kaipath;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kaipath", value = Dist.CLIENT)
public final class DivinePowerClient {
    /**
     * Client-held Angel status text; it is emptied on logout so it does not carry over into the
     * next connection.
     */
    static String angelStatus = "";

    public static void receiveSettings(String json) {
        DivineFormAdmin.receive(json);
        // Re-wrap the current language, unwrapping an earlier overlay, so
        // updated form names are seen at once.
        Language current = Language.m_128107_();
        // Unwrapping keeps exactly one overlay: a second call replaces the overlay instead of
        // nesting another one inside it.
        Language base = current instanceof DynamicLanguage dynamic ? dynamic.delegate : current;
        Language.m_128114_(new DynamicLanguage(base));
    }

    /** Dynamic client language overlay for DMZ form-name definitions. */
    private static final class DynamicLanguage extends Language {
        final Language delegate;
        DynamicLanguage(Language delegate) { this.delegate = delegate; }

        @Override
        public String m_118919_(String key, String fallback) {
            // A non-null name from DivineFormNames wins; otherwise the wrapped language and its
            // fallback answer as before.
            String resolved = DivineFormNames.resolve(key);
            return resolved == null ? this.delegate.m_118919_(key, fallback) : resolved;
        }

        @Override public boolean m_6722_(String key) {
            return DivineFormNames.resolve(key) != null || this.delegate.m_6722_(key);
        }

        /**
         * The remaining behaviour is passed straight to the wrapped language.
         */
        @Override public boolean m_6627_() { return this.delegate.m_6627_(); }

        @Override
        public FormattedCharSequence m_5536_(FormattedText text) {
            return this.delegate.m_5536_(text);
        }
    }

    private DivinePowerClient() {}

    // Adds a Resign button to DMZUltra's Angel path screen.
    @SubscribeEvent
    public static void menu(ScreenEvent.Init.Post event) {
        // The screen is matched by class name, so no compile-time reference to the DMZUltra client
        // class is needed.
        if (!((Object) event.getScreen()).getClass().getName().equals("com.dmzultra.client.AngelPathScreen")) return;
        AbstractWidget resign = KaiButton.create(Component.m_237113_("Resign"), b -> {
            Minecraft mc = Minecraft.m_91087_();
            // The command is sent only while a connection object exists; otherwise the click does
            // nothing.
            if (mc.m_91403_() != null) {
                mc.m_91403_().m_246623_("angel resign");
                mc.m_91152_(null);
            }
        }, 6, 54, 100, 20);
        resign.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Leave the Angel path and reset Angel progression and career.")));
        event.addListener(resign);
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        angelStatus = "";
        ClientAngelBondState.clear();
        ClientCorruptKaiState.clear();
        ClientUltraCompatState.clear();
    }
}
