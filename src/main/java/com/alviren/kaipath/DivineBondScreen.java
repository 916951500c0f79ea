/*
 * Client screen that shows the player's divine partnership from ClientDivineLinkState. It records
 * the state's revision when built and sends RequestDivineLinkPacket on setup and again once 2.5
 * seconds have passed since the last request. Until the revision changes it shows a loading line.
 * After that the view branches on visibility and on whether a Supreme Kai is assigned, and Back
 * reopens the parent screen.
 */
package com.alviren.kaipath;

import com.alviren.kaipath.ultra.UltraUiAccess;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class DivineBondScreen extends KaiMenuScreen {
  private final Screen parent;
  /**
   * Any revision change counts as loaded, so data that arrives before the screen opens still shows
   * "Loading" until the next update.
   */
  private final long initialRevision;
  private long lastRequest;

  public DivineBondScreen(Screen parent) {
    super(Component.m_237113_("Divine Bond"));
    this.parent = parent;
    this.initialRevision = ClientDivineLinkState.revision();
  }

  @Override
  protected void m_7856_() {
    layout = KaiMenuLayout.panel(this.f_96543_, this.f_96544_, 400, 250, 44, 32);
    KaiMenuLayout.Rect footer = layout.footer();
    KaiMenuLayout.Rect row = new KaiMenuLayout.Rect(footer.x(), footer.y(), footer.width(), 20);
    button(row, "Back", this::m_7379_);
    request();
  }

  private void request() {
    // When that value is null, nothing is sent and lastRequest stays unchanged, so the next 2500
    // ms check tries again.
    if (this.f_96541_.m_91403_() == null)
      return;
    this.lastRequest = System.currentTimeMillis();
    KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestDivineLinkPacket());
  }

  @Override
  public void m_86600_() {
    if (System.currentTimeMillis() - this.lastRequest >= 2500L)
      request();
  }

  @Override
  public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float tick) {
    frame(g);
    centered(g, "Divine Bond", layout.frame().y() + 14, 0xFFFFA6C9);
    KaiMenuLayout.Rect body = layout.body();
    // The loading check comes first, so the visibility and Supreme Kai branches only ever read
    // state received after the screen opened.
    if (ClientDivineLinkState.revision() == this.initialRevision) {
      centered(g, "Loading divine partnership...", body.y() + 12, 0xFFB8C0D0);
    } else if (!ClientDivineLinkState.visible()) {
      centered(g, "Only available to a God of Destruction.", body.y() + 12, 0xFFB8C0D0);
    } else if ("Unappointed".equals(ClientDivineLinkState.supremeKai())) {
      centered(g, "No Supreme Kai assigned to your universe.", body.y() + 12, 0xFFFFD2E4);
      centered(g, "Office: " + ClientDivineLinkState.universe(), body.y() + 32, 0xFFB8C0D0);
    } else {
      String[] lines = {
          "Supreme Kai: " + ClientDivineLinkState.supremeKai(),
          "Rank: " + ClientDivineLinkState.rank(),
          "Universe: " + ClientDivineLinkState.universe(),
          "Life Link: " + (ClientDivineLinkState.life() ? "Active" : "Inactive"),
          "Shared Fate: " + (ClientDivineLinkState.shared() ? "Active" : "Not established")
      };
      // Spreads the five lines over the body minus 34 pixels for the bond text and bar, clamped to
      // 10–20. A height of 150 gives 116/5 = 23, clamped to 20; a height of 80 gives 46/5 = 9,
      // raised to 10.
      int lineStep = Math.min(20, Math.max(10, (body.height() - 34) / lines.length));
      for (int i = 0; i < lines.length; i++)
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(lines[i], body.width()),
            body.x(), body.y() + i * lineStep, 0xFFF8DFED, false);
      // The bond is clamped to 0–100 so neither bar fill can run past the body width.
      int bond = Math.max(0, Math.min(100, ClientDivineLinkState.bond()));
      int y = body.y() + lines.length * lineStep + 2;
      g.m_280056_(this.f_96547_, "Divine Bond: " + bond + "/100", body.x(), y,
          0xFFFFA6C9, false);
      // Fall back to a plain bar when the Ultra UI is unavailable
      if (!UltraUiAccess.bar(g, UltraUiAccess.kaiTheme(), body.x(), y + 14,
          body.width(), 9, bond / 100.0f, 0xFFE88FBD)) {
        g.m_280509_(body.x(), y + 14, body.right(), y + 23, 0xFF3E314B);
        // Multiplies before dividing to keep integer precision: a width of 300 and bond 45 fill
        // 13500/100 = 135 pixels.
        g.m_280509_(body.x(), y + 14, body.x() + body.width() * bond / 100, y + 23,
            0xFFE88FBD);
      }
    }
    super.m_88315_(g, mouseX, mouseY, tick);
  }

  @Override
  public void m_7379_() {
    this.f_96541_.m_91152_(this.parent);
  }

}
