/*
 * Shows the viewer's Angel–Destroyer bond on the client from ClientAngelBondState, which it
 * refreshes by sending RequestAngelBondPacket to the server when opened and then every 2.5
 * seconds. The screen shows a loading line until the state's revision moves past the value seen at
 * construction. After that it shows either the hidden status or the partner details and a 0–100
 * bar. Back returns to the parent screen.
 */
package com.alviren.kaipath;

import com.alviren.kaipath.ultra.UltraUiAccess;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AngelBondScreen extends KaiMenuScreen {
    /**
     * initialRevision is captured once, so state left from an earlier opening is not shown as a
     * fresh answer.
     */
    private final Screen parent; private final long initialRevision; private long lastRequest;
    public AngelBondScreen(Screen parent) { super(Component.m_237113_("Angel–Destroyer Bond")); this.parent = parent; initialRevision = ClientAngelBondState.revision(); }
    @Override protected void m_7856_() { layout = KaiMenuLayout.panel(f_96543_, f_96544_, 420, 250, 44, 32); KaiMenuLayout.Rect footer = layout.footer(); button(new KaiMenuLayout.Rect(footer.x(), footer.y(), footer.width(), 20), "Back", this::m_7379_); request(); }
    /**
     * lastRequest is only updated when a packet is sent, so while the connection getter returns
     * null every m_86600_ call tries again.
     */
    private void request() { if (f_96541_.m_91403_() == null) return; lastRequest = System.currentTimeMillis(); KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestAngelBondPacket()); }
    @Override public void m_86600_() { if (System.currentTimeMillis() - lastRequest >= 2500L) request(); }
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float tick) {
        frame(g); centered(g, "Angel–Destroyer Bond", layout.frame().y() + 14, 0xFFFFA6C9); KaiMenuLayout.Rect body = layout.body(); AngelBondService.View view = ClientAngelBondState.view();
        if (ClientAngelBondState.revision() == initialRevision) centered(g, "Loading divine partnership...", body.y() + 12, 0xFFB8C0D0);
        else if (!view.visible()) centered(g, view.status(), body.y() + 12, 0xFFB8C0D0);
        else {
            // The first label names the counterpart: an Angel viewer sees "Destroyer:".
            // "Unappointed" is matched as the placeholder name so no online state is shown for it.
            String[] lines = {(view.angelViewer() ? "Destroyer: " : "Angel: ") + view.partner(), "Office: Universe " + view.universe(), "Partner: " + (view.partner().equals("Unappointed") ? "Unappointed" : view.online() ? "Online" : "Offline"), "Progression: " + (view.enabled() ? "Enabled" : "Disabled by server"), view.status()};
            // Row spacing fits five lines into the body, clamped to 10–20 pixels. A body 134 high
            // gives (134-34)/5 = 20, and one 60 high gives 5, raised to 10.
            int step = Math.min(20, Math.max(10, (body.height() - 34) / lines.length));
            for (int i = 0; i < lines.length; i++) g.m_280056_(f_96547_, f_96547_.m_92834_(lines[i], body.width()), body.x(), body.y() + i * step, 0xFFF8DFED, false);
            int y = body.y() + lines.length * step + 2; g.m_280056_(f_96547_, "Angel Bond: " + view.bond() + "/100", body.x(), y, 0xFFFFA6C9, false);
            // Fall back to a plain bar when the Ultra theme cannot draw one
            if (!UltraUiAccess.bar(g, UltraUiAccess.kaiTheme(), body.x(), y + 14, body.width(), 9, view.bond() / 100F, 0xFFE88FBD)) {
                // The fill width uses integer division: a 400-wide body at bond 37 fills
                // 400*37/100 = 148 pixels.
                g.m_280509_(body.x(), y + 14, body.right(), y + 23, 0xFF3E314B); g.m_280509_(body.x(), y + 14, body.x() + (body.width() * view.bond() / 100), y + 23, 0xFFE88FBD);
            }
        }
        super.m_88315_(g, mouseX, mouseY, tick);
    }
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
}
