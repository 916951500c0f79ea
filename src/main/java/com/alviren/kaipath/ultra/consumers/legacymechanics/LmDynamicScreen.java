/*
 * Builds a screen entirely from a GuiOpenPacket's JSON. The init override reads the layout, tabs,
 * lines, inputs and buttons, then stacks widgets down the panel with a running cursorY. Content
 * widgets are wrapped in ClippedWidget so they scroll and clip between contentTop and
 * contentBottom. Footer buttons and the Close button stay fixed. Pressing a button or submitting
 * an input plays the control's sound and sends its id and JSON args through
 * UltraGuiConsumerRegistry on channelId. Typed text and open book pages are kept across rebuilds
 * through textInputs and bookPages.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.alviren.kaipath.ultra.UltraScreen;
import com.alviren.kaipath.ultra.UltraUiAccess;
import com.alviren.kaipath.ultra.consumers.UltraGuiConsumerRegistry;
import com.alviren.kaipath.ultra.internal.UltraWidgetReflect;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public class LmDynamicScreen extends UltraScreen {
  /**
   * Never null: the constructor substitutes GuiOpenPacket.emptyHub() for a null packet.
   */
  private final GuiOpenPacket packet;
  /** Namespaced GUI channel used for outbound actions. */
  private final String channelId;
  /**
   * Panel rectangle in absolute screen coordinates; control x and y values from the JSON are
   * offsets added to panelX and panelY.
   */
  private int panelX;
  private int panelY;
  private int panelW;
  private int panelH;
  private String titleAlign;
  /**
   * Offset from panelY. The divider is drawn two pixels above it, and the title is clipped to the
   * band above the divider.
   */
  private int headerBottom;
  private int titleTint;
  private boolean frame;
  /**
   * Absolute y bounds of the scrolling band; contentTop is capped at contentBottom so the band is
   * never inverted.
   */
  private int contentTop;
  private int contentBottom;
  /**
   * Kept within [0, maxContentScroll]; each scrolled widget sits at its originalY minus this
   * value.
   */
  private int contentScroll;
  private int maxContentScroll;
  private final List<ClippedWidget> scrollWidgets = new ArrayList<>();
  /**
   * Filled in insertion order and keyed by input id. A button whose args name an id in "bindInput"
   * reads its text from here.
   */
  private final Map<String, EditBox> textInputs = new LinkedHashMap<>();
  /**
   * Not cleared by init, so a book keeps its page when the screen is rebuilt.
   */
  private final Map<String, Integer> bookPages = new LinkedHashMap<>();
  private Preview preview;
  private final PlayerModelPreview modelPreview = new PlayerModelPreview();

  /**
   * x and y are relative to the panel origin; width and height are already clamped to the panel
   * and content band.
   */
  private record Preview(int x, int y, int width, int height, float scale, boolean rotate, boolean frame, String subject, JsonObject parts) {}

  public LmDynamicScreen(GuiOpenPacket packet) {
    this(packet, "legacymechanics:gui");
  }

  public LmDynamicScreen(GuiOpenPacket packet, String channelId) {
    // The title falls back to "Ultra GUI" when no packet is given.
    super(Component.m_237113_(packet == null ? "Ultra GUI" : packet.title()));
    this.packet = packet == null ? GuiOpenPacket.emptyHub() : packet;
    // A null or blank channel falls back to the default channel.
    this.channelId = (channelId == null || channelId.isBlank())
        ? "legacymechanics:gui" : channelId;
  }

  @Override
  protected void m_7856_() {
    // Captures the current text of every input before the map is cleared, so the rebuilt boxes can
    // restore it.
    Map<String, String> previousValues = new LinkedHashMap<>();
    textInputs.forEach((id, box) -> previousValues.put(id, box.m_94155_()));
    textInputs.clear();
    m_169413_();
    scrollWidgets.clear();
    maxContentScroll = 0;
    contentScroll = 0;
    JsonObject layout = object(packet.layoutJson());
    titleAlign = string(layout, "titleAlign", "center");
    // Title tint from the layout chrome, defaulting to gold.
    titleTint = UltraBridgeChrome.tint(layout, 0xFFFFAA00);
    frame = !UltraBridgeChrome.id(layout, "frame").isEmpty();
    // Margin is clamped so it never consumes the whole screen. Example: a 320x240 screen caps it
    // at (240-1)/2 = 119; a negative margin becomes 0.
    int margin = Math.min(Math.max(0, integer(layout, "margin", 10)),
        Math.max(0, (Math.min(this.f_96543_, this.f_96544_) - 1) / 2));
    // Width lookup order is "panelWidth", then "width", then the packet value, clamped to the
    // screen minus both margins. Example: 400 on a 320 screen with margin 10 gives 300.
    panelW = Math.max(1, Math.min(integer(layout, "panelWidth", integer(layout, "width", packet.panelWidth())), this.f_96543_ - margin * 2));
    panelH = Math.max(1, Math.min(integer(layout, "panelHeight", integer(layout, "height", packet.panelHeight())), this.f_96544_ - margin * 2));
    // Only the value "false" disables centering. A JSON boolean false also matches, because
    // string() reads it as "false".
    boolean center = !"false".equals(string(layout, "center", "true"));
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    // In fillScreen mode the panel fills the screen and design coordinates are scaled. Example: a
    // 200x150 design on a 420x320 screen with margin 10 gives a 400x300 panel, scale 2.0, so x=8
    // becomes 16.
    if (bool(layout, "fillScreen", false)) {
      int designW = Math.max(1, integer(layout, "designWidth", integer(layout, "panelWidth", packet.panelWidth())));
      int designH = Math.max(1, integer(layout, "designHeight", integer(layout, "panelHeight", packet.panelHeight())));
      panelW = Math.max(1, this.f_96543_ - margin * 2);
      panelH = Math.max(1, this.f_96544_ - margin * 2);
      scaleX = (float) panelW / designW;
      scaleY = (float) panelH / designH;
      center = false;
      layout = scaledLayout(layout, scaleX, scaleY);
    }
    // Works on scaled deep copies, so the packet's JSON is never mutated. At scale 1 the values
    // come back unchanged.
    JsonArray buttons = scaledControls(array(packet.buttonsJson()), scaleX, scaleY);
    JsonArray inputs = scaledControls(array(packet.inputsJson()), scaleX, scaleY);
    // A centered panel is never placed closer to the edge than the margin.
    panelX = center ? Math.max(margin, (this.f_96543_ - panelW) / 2) : margin;
    panelY = center ? Math.max(margin, (this.f_96544_ - panelH) / 2) : margin;
    JsonArray tabs = array(packet.tabsJson());
    // The default is 42 with no tabs (unless "tabsUnderTitle"), otherwise 28, times scaleY. Any
    // value is clamped to [12, max(12, panelH-28)]; with panelH 200 that cap is 172.
    headerBottom = Math.max(12, Math.min(Math.max(12, panelH - 28), integer(layout,
        "headerBottom", Math.round((!bool(layout, "tabsUnderTitle", false) && tabs.isEmpty() ? 42 : 28) * scaleY))));
    int cursorY = headerBottom;
    // Slot width splits the panel among the tabs, clamped to 48..90. Example: panelW 300 with 3
    // tabs gives 94, so 90.
    int tabW = Math.max(48, Math.min(90, (panelW - 16) / Math.max(1, tabs.size())));
    int tabX = 8;
    for (JsonElement element : tabs) {
      if (!element.isJsonObject()) continue;
      JsonObject tab = element.getAsJsonObject();
      String id = string(tab, "id", "");
      if (id.isEmpty()) continue;
      // Wraps to a new 20px row when a tab would overrun the right edge. The first tab in a row
      // never wraps, so an oversized tab still gets placed.
      if (tabX > 8 && tabX + tabW > panelW - 8) {
        tabX = 8;
        cursorY += 20;
      }
      boolean selected = isActiveTab(id, packet.activeTab());
      // Each button is two pixels narrower than its slot, leaving a gap; the selected tab takes
      // the title tint.
      m_142416_(makeButton(tabX, cursorY, Math.max(1, tabW - 2), 16,
          string(tab, "label", id), id, args(tab),
          selected ? UltraUiAccess.ButtonStyle.SELECTED : UltraUiAccess.ButtonStyle.NORMAL, 8, tab,
          selected ? titleTint : 0));
      tabX += tabW;
    }
    // Moves the cursor below the last tab row.
    if (!tabs.isEmpty()) cursorY += 20;
    List<AbstractWidget> content = new ArrayList<>();
    List<AbstractWidget> footers = new ArrayList<>();
    int lineHeight = Math.max(9, integer(layout, "lineHeight", 16));
    int lineGap = Math.max(0, integer(layout, "lineGap", 8));
    int bodyPad = Math.max(0, integer(layout, "bodyPad", 10));
    // The body never starts above the tab rows.
    int bodyTop = Math.max(cursorY, integer(layout, "bodyTop", 42));
    int buttonGap = Math.max(0, integer(layout, "buttonGap", 6));
    int buttonHeight = Math.max(12, integer(layout, "buttonHeight", 18));
    int buttonPad = Math.max(0, integer(layout, "buttonPad", 8));
    int buttonMinWidth = Math.max(80, integer(layout, "buttonMinWidth", 80));
    int footerReserve = UltraBridgeFooter.footerReservePx(buttons, buttonHeight, margin);
    contentBottom = UltraBridgeFooter.contentBottomAbs(panelY, panelH, footerReserve);
    // Computed after the footer reserve, because contentBottom depends on which buttons are pinned
    // to the footer.
    contentTop = Math.min(panelY + cursorY, contentBottom);
    // Built only after contentBottom is known, since the preview height is clamped against it.
    preview = preview(layout);
    // True when any non-footer button has an id. A scrolling body then leaves one button row below
    // itself.
    boolean hasContentButtons = false;
    for (JsonElement element : buttons) {
      if (element.isJsonObject() && !UltraBridgeFooter.isFooter(element.getAsJsonObject())
          && !string(element.getAsJsonObject(), "id", "").isEmpty()) {
        hasContentButtons = true;
      }
    }
    ArrayList<String> lines = new ArrayList<>();
    // Only primitive entries are kept; numbers and booleans become their string form.
    for (JsonElement element : array(packet.linesJson()))
      if (element.isJsonPrimitive()) lines.add(element.getAsString());
    if (!lines.isEmpty()) {
      // Example: 3 lines with pad 10, line height 16 and gap 8 gives 20 + 3*24 = 92.
      int naturalH = bodyPad * 2 + lines.size() * (lineHeight + lineGap);
      boolean scrollBody = bool(layout, "scrollBody", true);
      int listH = scrollBody
          ? Math.min(naturalH, Math.max(1, integer(layout, "bodyMaxHeight", 140)))
          : naturalH;
      if (scrollBody) {
        // Shrinks the body so it, plus one button row if needed, ends above contentBottom.
        listH = Math.min(listH, Math.max(1, contentBottom - panelY
            - bodyTop - (hasContentButtons ? buttonHeight + buttonGap : 0)));
      }
      listH = Math.max(1, listH);
      // If the preview sits right of x=16 and vertically overlaps the body, the body ends 8px
      // before it. Example: preview.x 200 gives width 184.
      int bodyWidth = preview != null && preview.x > 16
          && preview.y < bodyTop + listH && preview.y + preview.height > bodyTop
          ? preview.x - 16 : panelW - 16;
      content.add(new BodyWidget(panelX + 8, panelY + bodyTop, Math.max(1, bodyWidth),
          listH, lines, lineHeight, lineGap, bodyPad));
      // Later controls without an explicit y start below the body.
      cursorY = bodyTop + listH + buttonGap;
    }
    for (JsonElement element : inputs) {
      if (!element.isJsonObject()) continue;
      JsonObject input = element.getAsJsonObject();
      String id = string(input, "id", "");
      // A "paged_book" input becomes a BookWidget. It is not registered in textInputs, so buttons
      // cannot bind to it.
      if (!id.isBlank() && "paged_book".equalsIgnoreCase(string(input, "type", "text"))) {
        int y = integer(input, "y", cursorY);
        int h = Math.max(48, integer(input, "h", 120));
        content.add(new BookWidget(panelX + integer(input, "x", 8),
            panelY + y, Math.max(80, integer(input, "w", panelW - 16)), h, id, input));
        // The cursor only moves down, so a control placed higher up never pulls later default
        // positions upward.
        cursorY = Math.max(cursorY, y + h + buttonGap);
        continue;
      }
      // On duplicate ids the first input wins. Types other than "text" and "paged_book" are
      // ignored.
      if (id.isBlank() || textInputs.containsKey(id)
          || !"text".equalsIgnoreCase(string(input, "type", "text"))) {
        continue;
      }
      int y = integer(input, "y", cursorY);
      int h = Math.max(14, integer(input, "h", 18));
      String placeholder = string(input, "placeholder", "");
      EditBox box = new EditBox(this.f_96547_, panelX + integer(input, "x", 8),
          panelY + y, Math.max(40, integer(input, "w", panelW - 16)), h,
          Component.m_237113_(placeholder.isBlank() ? id : placeholder)) {
        @Override
        public boolean m_7933_(int key, int scan, int mods) {
          // While focused, either of these two keys plays the sound and sends the input's args
          // with its current text as "value". The key is consumed instead of reaching the box.
          if (m_93696_() && (key == 257 || key == 335)) {
            playSound(input);
            sendAction(id, inputValueArgs(args(input), m_94155_()));
            return true;
          }
          return super.m_7933_(key, scan, mods);
        }
      };
      // Length is clamped to 1..256, with a default of 64.
      box.m_94199_(Math.max(1, Math.min(256, integer(input, "maxLength", 64))));
      // Text typed before a rebuild takes precedence over the JSON "value".
      box.m_94144_(previousValues.getOrDefault(id, string(input, "value", "")));
      if (!placeholder.isBlank()) box.m_257771_(Component.m_237113_(placeholder));
      textInputs.put(id, box);
      content.add(box);
      cursorY = Math.max(cursorY, y + h + buttonGap);
    }
    for (JsonElement element : buttons) {
      if (!element.isJsonObject()) continue;
      JsonObject b = element.getAsJsonObject();
      String id = string(b, "id", "");
      if (id.isEmpty()) continue;
      boolean footer = UltraBridgeFooter.isFooter(b);
      int h = Math.max(12, integer(b, "h", buttonHeight));
      // Footer buttons are capped so they fit within the panel height minus the header band.
      if (footer) h = Math.min(h, Math.max(1, panelH - 28));
      int y = footer ? UltraBridgeFooter.pinFooterY(panelH, footerReserve, h) : integer(b, "y", cursorY);
      // Only ids containing ":tab:" can show as selected, matched the same way as tab buttons.
      boolean selected = id.contains(":tab:") && isActiveTab(id, packet.activeTab());
      (footer ? footers : content).add(makeButton(integer(b, "x", 8), y,
          Math.max(buttonMinWidth, integer(b, "w", 150)), h, string(b, "label", id), id, args(b),
          selected ? UltraUiAccess.ButtonStyle.SELECTED
              : UltraUiAccess.ButtonStyle.fromJson(string(b, "style", "normal")),
          Math.max(0, integer(b, "pad", buttonPad)), b, selected ? titleTint : 0));
      if (!footer) cursorY = Math.max(cursorY, y + h + buttonGap);
    }
    // maxContentScroll is the largest overhang below contentBottom. Example: a widget at y 300
    // with height 18 and contentBottom 280 gives 38.
    for (AbstractWidget widget : content) {
      maxContentScroll = Math.max(maxContentScroll,
          widget.m_252907_() + widget.m_93694_() - contentBottom);
      ClippedWidget clipped = new ClippedWidget(widget);
      scrollWidgets.add(clipped);
      m_142416_(clipped);
    }
    // Footers are added directly, unwrapped, so they neither scroll nor clip.
    footers.forEach(this::m_142416_);
    // Close sits at the panel's bottom-right corner, outside the scroll wrappers.
    addThemedButton(panelX + Math.max(0, panelW - 68), panelY
        + Math.max(0, panelH - 22), Math.min(60, panelW), 16, "Close", this::m_7379_);
  }

  /**
   * Scales x, w and pad horizontally and y and h vertically on a deep copy. Keys absent from a
   * control stay absent, so init's defaults (such as w 150) are applied unscaled.
   */
  private static JsonArray scaledControls(JsonArray controls, float sx, float sy) {
    JsonArray result = controls.deepCopy();
    for (JsonElement element : result) {
      if (element.isJsonObject()) {
        JsonObject control = element.getAsJsonObject();
        scaleFields(control, sx, "x", "w", "pad");
        scaleFields(control, sy, "y", "h");
      }
    }
    return result;
  }

  /**
   * Missing metrics are first filled with init's defaults so they get scaled too. "headerBottom"
   * is not filled here because init scales its own default.
   */
  private static JsonObject scaledLayout(JsonObject source, float sx, float sy) {
    JsonObject layout = source.deepCopy();
    for (Map.Entry<String, Integer> metric : Map.of("lineHeight", 16,
        "lineGap", 8, "bodyPad", 10, "bodyTop", 42, "bodyMaxHeight", 140,
        "buttonGap", 6, "buttonHeight", 18).entrySet()) {
      if (!layout.has(metric.getKey())) {
        layout.addProperty(metric.getKey(), metric.getValue());
      }
    }
    if (!layout.has("buttonPad")) layout.addProperty("buttonPad", 8);
    if (!layout.has("buttonMinWidth")) layout.addProperty("buttonMinWidth", 80);
    scaleFields(layout, sy, "headerBottom", "lineHeight", "lineGap", "bodyPad",
        "bodyTop", "bodyMaxHeight", "buttonGap", "buttonHeight");
    // init still raises buttonMinWidth to at least 80 after scaling.
    scaleFields(layout, sx, "buttonPad", "buttonMinWidth");
    if (layout.has("playerModel") && layout.get("playerModel").isJsonObject()) {
      JsonObject model = layout.getAsJsonObject("playerModel");
      // The default preview size is inserted so that it scales with the rest.
      if (!model.has("width")) model.addProperty("width", 64);
      if (!model.has("height")) model.addProperty("height", 96);
      scaleFields(model, sx, "x", "width");
      scaleFields(model, sy, "y", "height");
    }
    return layout;
  }

  private static void scaleFields(JsonObject object, float scale, String... keys) {
    for (String key : keys) {
      if (object.has(key)) {
        // Rounds to the nearest int. A value that does not read as an int is replaced by 0.
        object.addProperty(key, Math.round(integer(object, key, 0) * scale));
      }
    }
  }

  /**
   * Matches the full id or the part after its last colon. Example: "shop:tab:weapons" is active
   * for "weapons". An id without a colon compares whole, and an empty activeTab never matches.
   */
  public static boolean isActiveTab(String id, String activeTab) {
    return id != null && activeTab != null && !activeTab.isEmpty()
        && (id.equals(activeTab) || id.substring(id.lastIndexOf(':') + 1).equals(activeTab));
  }

  /**
   * Coordinates are panel-relative. The press handler adds the bound input's current text as
   * "value" when "bindInput" names a known input. A ChromeButton wrapper is used only when a tint,
   * skin or icon is present.
   */
  private AbstractWidget makeButton(int x, int y, int w, int h, String label, String id,
      String args, UltraUiAccess.ButtonStyle style, int padding, JsonObject chrome, int defaultTint) {
    AbstractWidget widget = (AbstractWidget) UltraUiAccess.button(panelX + x, panelY + y, w, h, label, () -> {
      playSound(chrome);
      String bind = string(object(args), "bindInput", "");
      EditBox box = textInputs.get(bind);
      sendAction(id, box == null ? args : inputValueArgs(args, box.m_94155_()));
    }, theme(), style, padding);
    int tint = UltraBridgeChrome.tint(chrome, defaultTint);
    boolean skin = !UltraBridgeChrome.id(chrome, "buttonSkin").isEmpty();
    UltraBridgeIcon icon = UltraBridgeIcon.resolve(string(chrome, "icon", ""));
    return tint == 0 && !skin && icon == null ? widget
        : new ChromeButton(widget, tint == 0 && skin ? titleTint : tint, padding, skin, icon);
  }

  private void playSound(JsonObject source) {
    String id = UltraBridgeChrome.id(source, "sound");
    // Skips when no sound is configured or the screen has no client reference. An id missing from
    // the registry plays nothing.
    if (id.isEmpty() || this.f_96541_ == null) return;
    BuiltInRegistries.f_256894_.m_6612_(new ResourceLocation(id)).ifPresent(sound ->
        this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, 1.0f)));
  }

  protected void sendAction(String id, String args) {
    UltraGuiConsumerRegistry.sendAction(channelId, packet.screenId(), id, args);
  }

  /**
   * Copies the args and sets "value", overwriting any existing one. Non-object args count as {}.
   * Example: '{"a":1}' with "hi" gives '{"a":1,"value":"hi"}'.
   */
  public static String inputValueArgs(String args, String value) {
    JsonObject copy = object(args).deepCopy();
    copy.addProperty("value", value);
    return copy.toString();
  }

  @Override
  public void m_86600_() {
    super.m_86600_();
    // Ticks each text input once per screen tick.
    textInputs.values().forEach(EditBox::m_94120_);
  }

  private static String args(JsonObject object) {
    JsonElement args = object.get("args");
    // Missing args become "{}". Any other JSON is serialized as is and read back by object(),
    // which treats non-objects as empty.
    return args == null ? "{}" : args.toString();
  }

  @Override
  public void m_280273_(GuiGraphics g) {
    g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    // Falls back to a flat fill when the themed panel call reports false.
    if (!UltraUiAccess.panel(g, theme(), panelX, panelY, panelW, panelH))
      g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0202028);
    if (frame) {
      // The frame uses the title tint's RGB at alpha 0x66.
      g.m_280637_(panelX, panelY, panelW, panelH, 0x66000000 | (titleTint & 0xFFFFFF));
    }
    g.m_280509_(panelX + 8, panelY + headerBottom - 2, panelX + Math.max(9, panelW - 8),
        panelY + headerBottom - 1, 0xFFE8C840);
    // The preview is drawn in the background pass, so widgets render over it.
    renderPreview(g);
  }

  @Override
  public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float tick) {
    // The title is drawn after super so it appears above the widgets.
    super.m_88315_(g, mouseX, mouseY, tick);
    String title = UltraWidgetReflect.fitLabel(this.f_96547_, packet.title(), Math.max(1, panelW - 16));
    // Draw the title with the layout's alignment and tint, clipped to the header.
    g.m_280588_(panelX, panelY, panelX + panelW, panelY + headerBottom - 2);
    try {
      // Vertically centers a 9px line in the band above the divider. Example: headerBottom 42
      // gives (42-2-9)/2 = 15.
      g.m_280488_(this.f_96547_, title, titleX(panelX, panelW,
          this.f_96547_.m_92895_(title), titleAlign), panelY
          + Math.max(0, (headerBottom - 2 - 9) / 2), titleTint);
    } finally {
      g.m_280618_();
    }
  }

  public static int titleX(int panelX, int panelWidth, int titleWidth, String align) {
    // Centering keeps at least 8px inset. Example: panelW 200 with a 60px title gives panelX+70,
    // but a 190px title gives panelX+8. Any other alignment is left at 8.
    return "center".equalsIgnoreCase(align)
        ? panelX + Math.max(8, (panelWidth - titleWidth) / 2) : panelX + 8;
  }

  @Override
  public boolean m_6050_(double x, double y, double delta) {
    // Inner widgets such as BodyWidget and BookWidget get the wheel first; the content band
    // scrolls only if none of them consumes it.
    if (super.m_6050_(x, y, delta)) return true;
    if (maxContentScroll <= 0 || x < panelX || x >= panelX + panelW
        || y < contentTop || y >= contentBottom) return false;
    // Each wheel step moves 24px, clamped to the scroll range. A positive delta scrolls toward the
    // top.
    contentScroll = Math.max(0, Math.min(maxContentScroll, contentScroll - (int) Math.round(delta * 24.0)));
    // Widgets are repositioned from their unscrolled y, so errors never accumulate.
    for (ClippedWidget widget : scrollWidgets) widget.m_253211_(widget.originalY - contentScroll);
    return true;
  }

  private Preview preview(JsonObject layout) {
    JsonElement element = layout.get("playerModel");
    if (element == null || !element.isJsonObject()) return null;
    JsonObject model = element.getAsJsonObject();
    int x = Math.max(0, integer(model, "x", 0));
    int y = Math.max(0, integer(model, "y", 0));
    // Size is clamped to what is left of the panel and content band. Example: x 260 in a 300-wide
    // panel limits width 64 to 40. If nothing fits, there is no preview.
    int w = Math.min(Math.max(1, integer(model, "width", 64)), panelW - x);
    int h = Math.min(Math.max(1, integer(model, "height", 96)), contentBottom - panelY - y);
    if (w <= 0 || h <= 0) return null;
    float scale = decimal(model, "scale", 1.0f);
    JsonObject parts = PlayerModelPreview.parts(model);
    // The scale multiplier is clamped to 0.1..4.
    return new Preview(x, y, w, h, Math.max(0.1f, Math.min(4.0f, scale)),
        bool(model, "rotate", false), !UltraBridgeChrome.id(model, "portraitFrame").isEmpty(),
        PreviewSubjects.token(model, parts), parts);
  }

  private void renderPreview(GuiGraphics g) {
    if (preview == null || this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
    // The preview subject is resolved by modelPreview; nothing is drawn when it yields no entity.
    LivingEntity player = modelPreview.resolve(this.f_96541_, preview.subject);
    if (player == null) return;
    int x = panelX + preview.x;
    int y = panelY + preview.y;
    if (preview.frame) g.m_280637_(x, y, preview.width, preview.height, titleTint);
    g.m_280588_(x, y, x + preview.width, y + preview.height);
    try {
      // Turns at 0.35 radians per second, wrapped to one full turn.
      float angle = preview.rotate
          ? (float) ((System.nanoTime() / 1_000_000_000.0 * 0.35) % (Math.PI * 2)) : 0.0f;
      // Fits the entity's two dimensions into the box at 85%, times the preview scale, at least 1.
      // Example: sizes 0.6 and 1.8 in 64x96 give min(106.7, 53.3)*0.85 ≈ 45.
      int scale = Math.max(1, (int) (Math.min(
          preview.width / Math.max(0.1f, player.m_20205_()),
          preview.height / Math.max(0.1f, player.m_20206_())) * 0.85f * preview.scale));
      // The model is anchored 4px above the box bottom, horizontally centered.
      PlayerModelPreview.draw(g, player, preview.parts, x + preview.width
          / 2, y + preview.height - 4, scale,
          new Quaternionf().rotationZ((float) Math.PI).rotateY(angle));
    } finally {
      g.m_280618_();
    }
  }

  /**
   * Draws the delegate with its message blanked, then draws the tint, skin outline, icon and
   * fitted label on top. Clicks and keys go to the delegate after sync.
   */
  private final class ChromeButton extends AbstractWidget {
    private final AbstractWidget delegate;
    private final int tint;
    private final int padding;
    private final boolean skin;
    private final UltraBridgeIcon icon;

    ChromeButton(AbstractWidget delegate, int tint, int padding, boolean skin,
        UltraBridgeIcon icon) {
      super(delegate.m_252754_(), delegate.m_252907_(), delegate.m_5711_(),
          delegate.m_93694_(), delegate.m_6035_());
      this.delegate = delegate;
      this.tint = tint;
      this.padding = padding;
      this.skin = skin;
      this.icon = icon;
    }

    /**
     * The screen moves and toggles the wrapper, not the delegate, so position, both state flags
     * and focus are copied before each use.
     */
    private void sync() {
      delegate.m_252865_(m_252754_());
      delegate.m_253211_(m_252907_());
      delegate.f_93623_ = f_93623_;
      delegate.f_93624_ = f_93624_;
      delegate.m_93692_(m_93696_());
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float tick) {
      sync();
      // The message is restored in finally so the label survives even if rendering throws.
      delegate.m_93666_(Component.m_237119_());
      try { delegate.m_88315_(g, mx, my, tick); }
      finally { delegate.m_93666_(m_6035_()); }
      if (tint != 0) {
        // Full-area tint at alpha 0x40, plus a solid 3px bar on the left edge.
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(),
            0x40000000 | (tint & 0x00FFFFFF));
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + 3, m_252907_() + m_93694_(), tint);
      }
      if (skin) g.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), tint);
      // Reserves 12px for the icon only when the button has room. Example: padding 8 needs width
      // 24 and height 8.
      int iconSpace = icon != null && m_5711_() >= padding * 2 + 8
          && m_93694_() >= 8 ? 12 : 0;
      String label = UltraWidgetReflect.fitLabel(f_96547_, m_6035_().getString(),
          Math.max(0, m_5711_() - padding * 2 - iconSpace));
      // Centers the icon and label together as one group.
      int groupX = m_252754_() + (m_5711_() - f_96547_.m_92895_(label) - iconSpace) / 2;
      if (iconSpace > 0) {
        icon.draw(g, groupX, m_252907_() + (m_93694_() - 8) / 2);
      }
      g.m_280488_(f_96547_, label, groupX + iconSpace,
          m_252907_() + (m_93694_() - 9) / 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
      sync();
      return delegate.m_6375_(x, y, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
      sync();
      return delegate.m_7933_(key, scan, mods);
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
      m_168802_(out);
    }
  }

  /**
   * Shows pages from the input's "pages" array through an inner BodyWidget. Clicks in the bottom
   * 22px strip turn pages: the left third goes back and the right third goes forward.
   */
  private final class BookWidget extends AbstractWidget {
    private final String id;
    private final JsonObject input;
    private final JsonArray pages;
    private int page;
    private BodyWidget body;

    BookWidget(int x, int y, int w, int h, String id, JsonObject input) {
      super(x, y, w, h, Component.m_237113_("Book"));
      this.id = id;
      this.input = input;
      this.pages = input.has("pages") && input.get("pages").isJsonArray()
          ? input.getAsJsonArray("pages") : new JsonArray();
      // A page saved in bookPages wins over the JSON "page"; either is clamped to the valid range.
      this.page = Math.max(0, Math.min(Math.max(0, pages.size() - 1),
          bookPages.getOrDefault(id, integer(input, "page", 0))));
      updatePage();
    }

    private void updatePage() {
      // Records the page immediately so a rebuild reopens it.
      bookPages.put(id, page);
      JsonObject current = !pages.isEmpty() && pages.get(page).isJsonObject()
          ? pages.get(page).getAsJsonObject() : new JsonObject();
      List<String> lines = new ArrayList<>();
      lines.add(string(current, "title", "Page " + (page + 1)));
      JsonElement content = current.get("lines");
      if (content != null && content.isJsonArray()) {
        for (JsonElement line : content.getAsJsonArray())
          if (line.isJsonPrimitive()) lines.add(line.getAsString());
      }
      m_93666_(Component.m_237113_(lines.get(0) + " (" + (page + 1) + "/"
          + Math.max(1, pages.size()) + ")"));
      // A fresh body resets its scroll. Its height leaves 26px for the page-turn row.
      body = new BodyWidget(m_252754_() + 4, m_252907_() + 4, m_5711_() - 8, m_93694_() - 26,
          lines, 12, 3, 0);
    }

    private boolean turn(int direction) {
      // Returns false at either end, without a sound.
      int next = Math.max(0, Math.min(Math.max(0, pages.size() - 1), page + direction));
      if (next == page) return false;
      page = next;
      updatePage();
      playSound(input);
      return true;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float tick) {
      g.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), 0xA0202028);
      g.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), titleTint);
      body.m_252865_(m_252754_() + 4);
      body.m_253211_(m_252907_() + 4);
      body.m_88315_(g, mx, my, tick);
      // The navigation text row sits 17px above the bottom edge.
      int y = m_252907_() + m_93694_() - 17;
      g.m_280488_(f_96547_, "Prev", m_252754_() + 4, y, page > 0 ? titleTint : 0xFF777777);
      g.m_280488_(f_96547_, "Next", m_252754_() + m_5711_() - f_96547_.m_92895_("Next") - 4, y,
          page + 1 < pages.size() ? titleTint : 0xFF777777);
      String count = (page + 1) + "/" + Math.max(1, pages.size());
      g.m_280488_(f_96547_, count, m_252754_() + (m_5711_() - f_96547_.m_92895_(count)) / 2, y, 0xFFE8E8E8);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
      if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(x, y)) return false;
      if (y >= m_252907_() + m_93694_() - 22) {
        // A click in the middle third does nothing, but any click inside the book is consumed.
        if (x < m_252754_() + m_5711_() / 3.0) turn(-1);
        else if (x >= m_252754_() + m_5711_() * 2 / 3.0) turn(1);
      }
      return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
      if (!f_93623_ || !f_93624_ || !m_93696_()) return false;
      // Key 263 turns back and key 262 turns forward; other keys pass through.
      if (key == 263) return turn(-1);
      if (key == 262) return turn(1);
      return false;
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
      // Re-anchors the body first, since scrolling may have moved the book.
      body.m_252865_(m_252754_() + 4);
      body.m_253211_(m_252907_() + 4);
      return f_93623_ && f_93624_ && body.m_6050_(x, y, delta);
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
      out.m_169146_(NarratedElementType.TITLE, m_6035_());
      out.m_169146_(NarratedElementType.USAGE, Component.m_237113_("Left and right arrows turn pages"));
    }
  }

  /**
   * Keeps the unscrolled y in originalY. Drawing and pointer input are limited to the content
   * band, inset 8px from the panel sides.
   */
  private final class ClippedWidget extends AbstractWidget {
    private final AbstractWidget delegate;
    private final int originalY;

    ClippedWidget(AbstractWidget delegate) {
      super(delegate.m_252754_(), delegate.m_252907_(), delegate.m_5711_(), delegate.m_93694_(), delegate.m_6035_());
      this.delegate = delegate;
      this.originalY = delegate.m_252907_();
    }

    private boolean inside(double x, double y) {
      return x >= panelX + 8 && x < panelX + panelW - 8 && y >= contentTop && y < contentBottom;
    }

    private void sync() {
      delegate.m_252865_(m_252754_());
      delegate.m_253211_(m_252907_());
      delegate.f_93623_ = f_93623_;
      delegate.f_93624_ = f_93624_;
      delegate.m_93692_(m_93696_());
    }

    @Override
    public void m_93692_(boolean focused) {
      super.m_93692_(focused);
      delegate.m_93692_(focused);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float tick) {
      // Skips drawing when the widget lies wholly outside the band.
      if (m_252907_() >= contentBottom || m_252907_() + m_93694_() <= contentTop) return;
      sync();
      g.m_280588_(panelX + 8, contentTop, panelX + panelW - 8, contentBottom);
      // A pointer outside the band is passed as -1,-1, so clipped parts never show hover.
      try { delegate.m_88315_(g, inside(mx, my) ? mx : -1, inside(mx, my) ? my : -1, tick); }
      finally { g.m_280618_(); }
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
      sync();
      // Clicks outside the band are ignored even where the widget extends past it.
      return inside(x, y) && f_93623_ && f_93624_ && delegate.m_6375_(x, y, button);
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
      // Releases are forwarded without a region check so a press started inside still ends.
      sync();
      return delegate.m_6348_(x, y, button);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
      sync();
      return inside(x, y) && delegate.m_6050_(x, y, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
      sync();
      // Keys reach the delegate only while it is fully inside the band.
      return m_252907_() >= contentTop && m_252907_() + m_93694_() <= contentBottom
          && delegate.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7920_(int key, int scan, int mods) {
      sync();
      return m_252907_() >= contentTop && m_252907_() + m_93694_() <= contentBottom
          && delegate.m_7920_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char character, int mods) {
      sync();
      return m_252907_() >= contentTop && m_252907_() + m_93694_() <= contentBottom
          && delegate.m_5534_(character, mods);
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
      sync();
      return inside(x, y) && delegate.m_7979_(x, y, button, dx, dy);
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
      m_168802_(out);
    }
  }

  /**
   * Draws lines at a fixed pitch of lineHeight + lineGap and scrolls them by offset, up to
   * maximum.
   */
  private final class BodyWidget extends AbstractWidget {
    private final List<String> lines;
    private final int lineHeight;
    private final int lineGap;
    private final int padding;
    private final int maximum;
    private int offset;

    BodyWidget(int x, int y, int w, int h, List<String> lines, int lineHeight, int lineGap, int padding) {
      super(x, y, w, h, Component.m_237113_("Menu text"));
      this.lines = List.copyOf(lines);
      this.lineHeight = lineHeight;
      this.lineGap = lineGap;
      this.padding = padding;
      // Example: 3 lines at pitch 24 with padding 10 give 92. With h 60, maximum is 32.
      this.maximum = Math.max(0, padding * 2 + lines.size() * (lineHeight + lineGap) - h);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float tick) {
      g.m_280588_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_());
      try {
        int y = m_252907_() + padding - offset;
        for (String line : lines) {
          // Only lines that intersect the box are drawn.
          if (y + lineHeight > m_252907_() && y < m_252907_() + m_93694_()) {
            g.m_280488_(f_96547_, UltraWidgetReflect.fitLabel(f_96547_, line, Math.max(1, m_5711_() - 6)),
                m_252754_(), y, 0xFFE8E8E8);
          }
          y += lineHeight + lineGap;
        }
        if (maximum > 0) {
          // Thumb size is proportional to the visible share. Example: h 60 with maximum 32 gives
          // 60*60/92 = 39; offset 16 puts it 21*16/32 = 10px down.
          int thumb = Math.max(4, m_93694_() * m_93694_() / (m_93694_() + maximum));
          int top = m_252907_() + (m_93694_() - thumb) * offset / maximum;
          g.m_280509_(m_252754_() + m_5711_() - 3, top, m_252754_() + m_5711_(), top + thumb, 0xFFAAAAAA);
        }
      } finally {
        g.m_280618_();
      }
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
      if (maximum == 0 || x < m_252754_() || x >= m_252754_() + m_5711_()
          || y < m_252907_() || y >= m_252907_() + m_93694_()) return false;
      // Each wheel step moves one line pitch. Returns false when already at the limit so the outer
      // screen can scroll.
      int next = Math.max(0, Math.min(maximum, offset - (int) Math.round(delta * (lineHeight + lineGap))));
      if (next == offset) return false;
      offset = next;
      return true;
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
      out.m_169146_(NarratedElementType.TITLE, Component.m_237113_(String.join("\n", lines)));
    }
  }

  private static JsonArray array(String json) {
    // A parse failure or wrong JSON type yields an empty array, so malformed packet data gives an
    // empty section.
    try { JsonElement e = JsonParser.parseString(json); return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(); }
    catch (RuntimeException e) { return new JsonArray(); }
  }

  private static JsonObject object(String json) {
    try { JsonElement e = JsonParser.parseString(json); return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }
    catch (RuntimeException e) { return new JsonObject(); }
  }

  private static String string(JsonObject object, String key, String fallback) {
    // A missing key or unreadable value returns the fallback; this applies to all four readers
    // below.
    try { return object.has(key) ? object.get(key).getAsString() : fallback; } catch (RuntimeException e) { return fallback; }
  }

  private static int integer(JsonObject object, String key, int fallback) {
    try { return object.has(key) ? object.get(key).getAsInt() : fallback; } catch (RuntimeException e) { return fallback; }
  }

  private static boolean bool(JsonObject object, String key, boolean fallback) {
    try { return object.has(key) ? object.get(key).getAsBoolean() : fallback; } catch (RuntimeException e) { return fallback; }
  }

  private static float decimal(JsonObject object, String key, float fallback) {
    try { float value = object.has(key) ? object.get(key).getAsFloat() : fallback;
      // NaN and infinite values also fall back.
      return Float.isFinite(value) ? value : fallback; } catch (RuntimeException e) { return fallback; }
  }
}
