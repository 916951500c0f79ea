/*
 * Builds a scaled, scrollable form from a JSON page whose "components" array describes buttons,
 * text fields, text areas, cycling choices, sliders, lists, labels and player model previews.
 * Current input values are kept by component id in values, and list selections in selections. Both
 * are sent with the page revision as one JSON string through UltraGuiConsumerRegistry. A send
 * happens at once on a button, choice or list click and on close, and after an eight-tick
 * countdown for text and slider edits. m_7856_ rebuilds every widget from the page, while inherit
 * carries scroll, focus, search filters and click history over from an earlier screen. Input
 * handlers map window coordinates to panel coordinates by subtracting left/top, dividing by scale
 * and, inside the body, adding scroll.
 */
package com.alviren.kaipath.ultra.consumers.combinedtools;

import com.alviren.kaipath.ultra.UltraScreen;
import com.alviren.kaipath.ultra.UltraUiAccess;
import com.alviren.kaipath.ultra.consumers.UltraGuiConsumerRegistry;
import com.alviren.kaipath.ultra.consumers.legacymechanics.PlayerModelPreview;
import com.alviren.kaipath.ultra.consumers.legacymechanics.PreviewSubjects;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class CombinedFormScreen extends UltraScreen {

    /**
     * Identifies the remote consumer; matches compares both values and sendAction passes both on
     * every send.
     */
    private final String session;
    private final String channel;
    /**
     * Read again on every rebuild and every frame, so labels, hover text and previews are drawn
     * straight from it rather than from widgets.
     */
    private final JsonObject page;
    /**
     * Holds each active input as a string (text, choice index, slider double). Because value()
     * consults it before the component's own "value", edits survive a rebuild of this screen.
     */
    private final JsonObject values    = new JsonObject();
    /**
     * Holds selected option indices per list id as JSON arrays; only enabled lists write here.
     */
    private final JsonObject selections = new JsonObject();

    private final List<AbstractWidget> controls = new ArrayList<>();
    /**
     * Maps component id to widget for focus restore and choice relabelling; a list's search box is
     * keyed "search:" plus the list id, and a repeated id keeps only the last widget.
     */
    private final Map<String, AbstractWidget> byId = new LinkedHashMap<>();
    private final List<Catalog> catalogs = new ArrayList<>();
    private final Map<String, String> filters = new HashMap<>();
    /**
     * Time and option index of the last click per list id, used to detect double clicks; copied
     * across screens by inherit.
     */
    private final Map<String, Long> clickTimes = new HashMap<>();
    private final Map<String, Integer> clickIndices = new HashMap<>();

    private int panelW;
    private int panelH;
    /**
     * Vertical content offset in panel units, kept between 0 and maxScroll().
     */
    private int scroll;
    /**
     * Tick countdown for a debounced send; -1 means nothing is pending.
     */
    private int delay      = -1;
    private int focusCursor;
    private String focus   = "";
    private String pending = "";
    private double scale;
    private double left;
    private double top;
    /**
     * True while widgets are being built, so change callbacks fired by seeding initial text do not
     * schedule a send.
     */
    private boolean initializing;
    /**
     * Ensures "close" is sent at most once for this screen.
     */
    private boolean closed;
    /**
     * Not registered through add, so it lives outside controls and the scroll translation; m_6375_
     * tests it before anything else.
     */
    private AbstractWidget done;
    private final PlayerModelPreview modelPreview = new PlayerModelPreview();

    public CombinedFormScreen(String session, String channel, JsonObject page) {
        // The title comes from the page's "title", with "Combined Tools" when absent.
        super(Component.m_237113_(CombinedForms.text(page, "title", "Combined Tools")));
        this.session = session;
        this.channel = channel;
        this.page    = page;
    }

    public String session() { return session; }

    boolean matches(String session, String channel) {
        return this.session.equals(session) && this.channel.equals(channel);
    }

    /**
     * Records the id of whichever registered widget equals m_7222_(), and for an EditBox also its
     * cursor position; if no widget matches, focus keeps its previous value.
     */
    private void rememberFocus() {
        byId.forEach((id, widget) -> {
            if (widget == m_7222_()) {
                focus = id;
                if (widget instanceof EditBox edit) {
                    focusCursor = edit.m_94207_();
                }
            }
        });
    }

    /**
     * The old screen first captures its own focus, so the latest cursor position is copied. On a
     * fresh screen byId is empty, so the rememberFocus at the start of m_7856_ leaves this
     * inherited focus in place, and m_7856_ later restores it. Values and selections are not
     * copied.
     */
    void inherit(CombinedFormScreen old) {
        old.rememberFocus();
        scroll     = old.scroll;
        focus      = old.focus;
        focusCursor = old.focusCursor;
        filters.putAll(old.filters);
        clickTimes.putAll(old.clickTimes);
        clickIndices.putAll(old.clickIndices);
    }

    private JsonArray components() {
        // A page without "components" yields an empty array, so rebuilding and drawing add
        // nothing.
        return page.has("components") ? page.getAsJsonArray("components") : new JsonArray();
    }

    /**
     * Lookup order is values[id], then the description's "value", then fallback; a field seeded
     * with "abc" that the user changed to "abd" rebuilds showing "abd".
     */
    private String value(String id, JsonObject description, String fallback) {
        return CombinedForms.text(values, id, CombinedForms.text(description, "value", fallback));
    }

    @Override
    protected void m_7856_() {
        // Focus must be captured before the widget maps are cleared, or the focused id would be
        // lost.
        rememberFocus();
        initializing = true;
        m_169413_();
        controls.clear();
        byId.clear();
        catalogs.clear();

        // Panel width is at least 320 and is scaled down to fit the screen, with scale between
        // 0.25 and 1. Example: f_96543_ 400 with width 540 gives scale (400 - 16) / 540 ≈ 0.711
        // and left (400 - 384) / 2 = 8.
        panelW = Math.max(320, CombinedForms.integer(page, "width", 540));
        scale  = Math.max(0.25, Math.min(1d, (f_96543_ - 16d) / panelW));
        left   = (f_96543_ - panelW * scale) / 2d;
        top    = 8d;
        // Panel height is the page height, capped to what fits in f_96544_ minus 16 at this scale,
        // and never below 80. Scroll is re-clamped because the new height may shrink the allowed
        // range.
        panelH = Math.max(80, Math.min(CombinedForms.integer(page, "height", 340), (int) ((f_96544_ - 16) / scale)));
        scroll = Math.max(0, Math.min(scroll, maxScroll()));

        // Coordinates are in unscaled panel units, and widgets are placed at the raw x and y;
        // widths under 12 and heights under 16 are raised to those minimums.
        for (JsonElement item : components()) {
            JsonObject component = item.getAsJsonObject();
            String   id    = CombinedForms.text(component, "id", "");
            String   type  = CombinedForms.text(component, "type", "label");
            int      x     = CombinedForms.integer(component, "x", 0);
            int      y     = CombinedForms.integer(component, "y", 48);
            int      w     = Math.max(12, CombinedForms.integer(component, "width", 100));
            int      h     = Math.max(16, CombinedForms.integer(component, "height", 20));
            boolean  active = CombinedForms.bool(component, "enabled", true);

            switch (type) {
                // Buttons send "click:" plus the id immediately, with all current values.
                case "button" -> add(id, button(x, y, w, h, CombinedForms.text(component, "text", "Action"),
                        () -> send("click:" + id)), active);
                case "field" -> {
                    EditBox edit = new EditBox(f_96547_, x, y, w, h, Component.m_237113_("Editor input"));
                    edit.m_94199_(24_000);
                    // An active field writes its seeded text into values at once, so a send
                    // includes it even if it is never edited. Each later edit updates values and
                    // restarts the debounce with "change:" plus the id.
                    edit.m_94144_(value(id, component, ""));
                    if (active) values.addProperty(id, edit.m_94155_());
                    edit.m_94151_(next -> { if (active) { values.addProperty(id, next); changed("change:" + id); } });
                    add(id, edit, active);
                }
                case "area" -> {
                    MultiLineEditBox area = new MultiLineEditBox(f_96547_, x, y, w, h,
                            Component.m_237119_(), Component.m_237113_("Editor input"));
                    area.m_239313_(24_000);
                    area.m_240159_(value(id, component, ""));
                    if (active) values.addProperty(id, area.m_239249_());
                    area.m_239273_(next -> { if (active) { values.addProperty(id, next); changed("change:" + id); } });
                    add(id, area, active);
                }
                // The stored index starts at -1, which shows "Choose". A click advances it modulo
                // the option count, so from -1 it goes to 0, and with 3 options index 2 wraps to
                // 0; the label is then updated and "click:" is sent.
                case "choice" -> {
                    List<String> options = CombinedForms.strings(component, "options");
                    int choice = Integer.parseInt(value(id, component, "-1"));
                    if (active) values.addProperty(id, Integer.toString(choice));
                    add(id, button(x, y, w, h, choice >= 0 && choice < options.size() ? options.get(choice) : "Choose", () -> {
                        if (options.isEmpty()) return;
                        int next = (Integer.parseInt(values.get(id).getAsString()) + 1) % options.size();
                        values.addProperty(id, Integer.toString(next));
                        byId.get(id).m_93666_(Component.m_237113_(options.get(next)));
                        send("click:" + id);
                    }), active);
                }
                case "slider" -> {
                    double min = CombinedForms.number(component, "min", 0d);
                    double max = CombinedForms.number(component, "max", 1d);
                    // The value is clamped to [min, max] and converted to a 0..1 position.
                    // Example: min 0, max 10, value "4" gives 0.4, which with "decimals" 1 labels
                    // as "4.0". When max is not above min, the position is 0.
                    double val = Math.max(min, Math.min(max, Double.parseDouble(value(id, component, "0"))));
                    if (active) values.addProperty(id, Double.toString(val));
                    AbstractSliderButton slider = new AbstractSliderButton(x, y, w, h,
                            Component.m_237119_(), max > min ? (val - min) / (max - min) : 0) {
                        { m_5695_(); } // the first label is formatted like every later one
                        @Override protected void m_5695_() {
                            m_93666_(Component.m_237113_(String.format(Locale.ROOT, "%." +
                                    Math.max(0, Math.min(6, CombinedForms.integer(component, "decimals", 0))) + "f",
                                    min + f_93577_ * (max - min))));
                        }
                        // Only active sliders store the new value, and they schedule a debounced
                        // "slider:" action rather than sending at once.
                        @Override protected void m_5697_() {
                            if (active) {
                                values.addProperty(id, Double.toString(min + f_93577_ * (max - min)));
                                changed("slider:" + id);
                            }
                        }
                    };
                    add(id, slider, active);
                }
                // Lists are not widgets; a Catalog draws and hit-tests itself and may register its
                // own search box.
                case "list" -> catalogs.add(new Catalog(component, x, y, w, h));
                // Labels, player models and unknown types get no widget; labels and models are
                // drawn from the page during rendering.
                default -> {}
            }
        }
        // The close button sits at the panel's bottom-right corner, 86 units in from the right
        // edge and 27 up from the bottom.
        done = button(panelW - 86, panelH - 27, 70, 20, "Close", this::m_7379_);
        AbstractWidget ownedFocus = byId.get(focus);
        if (ownedFocus != null) {
            m_7522_(ownedFocus);
            ownedFocus.m_93692_(true);
            if (ownedFocus instanceof EditBox edit) {
                // The restored cursor is clamped to the current text length, so a cursor at 12 in
                // text now only 5 long lands at 5.
                edit.m_94192_(Math.min(focusCursor, edit.m_94155_().length()));
                edit.m_94208_(Math.min(focusCursor, edit.m_94155_().length()));
            }
        }
        initializing = false;
    }

    private int maxScroll() {
        // This is how far the page's declared height exceeds the visible panel height. A page
        // height of 600 limited to a panel of 400 allows 200; without a page height it is 0.
        return Math.max(0, CombinedForms.integer(page, "height", panelH) - panelH);
    }

    private AbstractWidget button(
            int x, int y, int w, int h, String label, Runnable action
    ) {
        return (AbstractWidget) UltraUiAccess.button(
                x, y, w, h, label, action, theme(),
                UltraUiAccess.ButtonStyle.NORMAL, 6
        );
    }

    /**
     * The active flag is written to f_93623_ before registration, and the widget returned by
     * m_142416_ is the one kept in controls.
     */
    private void add(String id, AbstractWidget widget, boolean active) {
        widget.f_93623_ = active;
        controls.add(m_142416_(widget));
        byId.put(id, widget);
    }

    /**
     * Debounce: each change replaces the pending action and restarts an 8-tick countdown. Editing
     * field A and then slider B within 8 ticks sends only "slider:B", but the request still
     * carries both new values.
     */
    private void changed(String id) {
        if (!initializing) {
            pending = id;
            delay   = 8;
        }
    }

    private void send(String action) {
        // Clearing the countdown drops any debounced action, since this request already includes
        // every value.
        delay = -1;
        JsonObject request = new JsonObject();
        request.addProperty("revision", Integer.valueOf(CombinedForms.integer(page, "revision", 0)));
        request.add("values", values.deepCopy());
        request.add("selections", selections.deepCopy());
        String arguments = request.toString();
        // Requests longer than 32767 characters are not sent; the player, when present, gets a
        // chat message instead. A close that is too large still closes the screen.
        if (arguments.length() > Short.MAX_VALUE) {
            if (f_96541_.f_91074_ != null)
                f_96541_.f_91074_.m_5661_(Component.m_237113_(
                        "This editor input exceeds the bridge packet limit."), false);
            return;
        }
        sendAction(action, arguments);
    }

    /**
     * Protected, so a subclass can route actions elsewhere; the default forwards channel and
     * session with the action.
     */
    protected void sendAction(String action, String arguments) {
        UltraGuiConsumerRegistry.sendAction(channel, session, action, arguments);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // The whole screen is dimmed. The mouse is then mapped to panel units, and the pose is
        // translated to left/top and scaled so that all panel drawing uses panel coordinates.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xB0101010);
        int scaledMouseX = (int) ((mouseX - left) / scale);
        int scaledMouseY = (int) ((mouseY - top) / scale);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(left, top, 0);
        graphics.m_280168_().m_85841_((float) scale, (float) scale, 1);
        try {
            // A solid fill is used when the themed panel reports that it did not draw.
            if (!UltraUiAccess.panel(graphics, theme(), 0, 0, panelW, panelH)) {
                graphics.m_280509_(0, 0, panelW, panelH, 0xF0202028);
            }

            // Header chrome (kept outside the scissor so it always renders)
            UltraUiAccess.titlePlate(
                    graphics, theme(), 8, 5, panelW - 16, 32
            );
            graphics.m_280653_(
                    f_96547_, f_96539_, panelW / 2, 16, 0xFFD35A
            );

            // Clips to the same body rectangle that insideBody tests, then shifts the content up
            // by scroll.
            scissor(graphics, 8, 42, panelW - 8, panelH - 34);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(0.0F, -scroll, 0.0F);
            try {
                for (JsonElement item : components()) {
                    JsonObject component = item.getAsJsonObject();
                    String   type = CombinedForms.text(component, "type", "");
                    int      x    = CombinedForms.integer(component, "x", 0);
                    int      y    = CombinedForms.integer(component, "y", 0);
                    int      w    = CombinedForms.integer(component, "width", 100);
                    int      h    = CombinedForms.integer(component, "height", 20);

                    if (type.equals("label")) {
                        Component label = Component.m_237113_(CombinedForms.text(component, "text", ""));
                        // Centered labels are centered on x + w / 2; other labels wrap within w.
                        int color = CombinedForms.integer(component, "color", 0xEAF3FF);
                        if (CombinedForms.bool(component, "centered", false))
                            graphics.m_280653_(f_96547_, label, x + w / 2, y, color);
                        else
                            graphics.m_280554_(f_96547_, label, x, y, Math.max(1, w), color);
                    } else if (type.equals("field") || type.equals("area")
                            || type.equals("slider")) {
                        // A one-unit frame is drawn around text and slider inputs, beneath the
                        // widgets drawn later.
                        if (!UltraUiAccess.fillRect(
                                graphics, theme(),
                                x - 1, y - 1, w + 2, h + 2, 0xFF24475A
                        ))
                            graphics.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF24475A);
                    } else if (type.equals("playerModel")
                            && f_96541_.f_91074_ != null) {
                        JsonObject appearance = PlayerModelPreview.parts(component);
                        LivingEntity subject =
                            modelPreview.resolve(f_96541_,
                                    PreviewSubjects.token(component, appearance));
                        // The preview is clipped to its own rectangle and drawn at the bottom
                        // centre, at size max(8, min(w / 2, h / 2)); an 80 by 120 box gives 40.
                        if (subject != null && w > 0 && h > 0) {
                            scissor(graphics, x, y, x + w, y + h);
                            try {
                                PlayerModelPreview.draw(graphics,
                                        subject, appearance, x + w / 2,
                                        y + h, Math.max(8, Math.min(
                                                w / 2, h / 2)),
                                        new Quaternionf()
                                                .rotationZ((float) Math.PI));
                            } finally { graphics.m_280618_(); }
                        }
                    }
                }
                // Widgets live in scrolled content space, so the mouse y passed to them adds
                // scroll.
                for (AbstractWidget control : controls)
                    control.m_88315_(graphics, scaledMouseX, scaledMouseY + scroll, partial);
                for (Catalog catalog : catalogs)
                    catalog.render(graphics, scaledMouseX, scaledMouseY + scroll);
            } finally { graphics.m_280168_().m_85849_(); graphics.m_280618_(); }

            // Drawn after the body clip is removed and without scroll, so the close button is
            // never clipped or scrolled away.
            done.m_88315_(graphics, scaledMouseX, scaledMouseY, partial);
        } finally { graphics.m_280168_().m_85849_(); }

        // Shows the hover lines of the first component, in page order, whose rectangle contains
        // the mouse in content coordinates. The tooltip uses the raw mouse position because the
        // panel transform has already been popped.
        if (insideBody(scaledMouseX, scaledMouseY)) {
            for (JsonElement item : components()) {
                JsonObject component = item.getAsJsonObject();
                List<String> hover = CombinedForms.strings(component, "hover");
                int x = CombinedForms.integer(component, "x", 0);
                int y = CombinedForms.integer(component, "y", 0);
                if (hover.isEmpty() || scaledMouseX < x
                        || scaledMouseX >= x + CombinedForms.integer(component, "width", 100)
                        || scaledMouseY + scroll < y
                        || scaledMouseY + scroll >= y + CombinedForms.integer(component, "height", 20))
                    continue;
                graphics.m_280666_(f_96547_,
                        hover.stream().map(Component::m_237113_).toList(), mouseX, mouseY);
                return;
            }
        }
    }

    private boolean insideBody(double x, double y) {
        return x >= 8 && x < panelW - 8 && y >= 42 && y < panelH - 34;
    }

    /**
     * Corners are run through the current pose matrix and widened with floor/ceil. At scale 0.5
     * with left and top 8, the panel rectangle (8, 42)-(532, 306) becomes (12, 29)-(274, 161).
     */
    private static void scissor(
            GuiGraphics graphics, int l, int t, int r, int b
    ) {
        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
        Vector3f lo = matrix.transformPosition(new Vector3f(l, t, 0));
        Vector3f hi = matrix.transformPosition(new Vector3f(r, b, 0));
        graphics.m_280588_(
                (int) Math.floor(lo.x),
                (int) Math.floor(lo.y),
                (int) Math.ceil(hi.x),
                (int) Math.ceil(hi.y)
        );
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        mouseX = (mouseX - left) / scale;
        mouseY = (mouseY - top) / scale;
        // Order matters: the close button is tested in unscrolled panel space first, then presses
        // outside the body are refused. Next, left presses (button 0) go to lists, and finally to
        // widgets with scroll added.
        if (done.m_6375_(mouseX, mouseY, button)) return true;
        if (!insideBody(mouseX, mouseY)) return false;
        if (button == 0)
            for (Catalog catalog : catalogs)
                if (catalog.click(mouseX, mouseY + scroll)) return true;
        return super.m_6375_(mouseX, mouseY + scroll, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releases are not limited to the body, so a slider dragged outside it still receives its
        // release.
        return super.m_6348_((mouseX - left) / scale,
                (mouseY - top) / scale + scroll, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY,
            int button, double dragX, double dragY) {
        // Drag deltas are divided by scale as well, so a slider follows the pointer at any panel
        // size.
        return super.m_7979_(
                (mouseX - left) / scale,
                (mouseY - top) / scale + scroll,
                button, dragX / scale, dragY / scale
        );
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        mouseX = (mouseX - left) / scale;
        mouseY = (mouseY - top) / scale;
        if (!insideBody(mouseX, mouseY)) return false;
        // A multi-line area under the mouse scrolls first, then a list; only if neither consumes
        // the wheel does the panel scroll, 28 units per step. Scroll 50 with delta 1 becomes 22,
        // clamped to [0, maxScroll].
        for (AbstractWidget control : controls)
            if (control instanceof MultiLineEditBox && control.m_6050_(mouseX, mouseY + scroll, delta))
                return true;
        for (Catalog catalog : catalogs)
            if (catalog.scroll(mouseX, mouseY + scroll, delta)) return true;
        scroll = (int) Math.max(0, Math.min(maxScroll(), scroll - delta * 28));
        return true;
    }

    @Override
    public void m_86600_() {
        for (AbstractWidget control : controls) {
            // Each call ticks every text widget, then counts down the debounce. After changed sets
            // 8, the eighth call reaches 0 and sends the pending action; -1 never sends.
            if (control instanceof EditBox edit) edit.m_94120_();
            else if (control instanceof MultiLineEditBox area) area.m_239213_();
        }
        if (delay >= 0 && --delay == 0) send(pending);
    }

    /**
     * Also the close button's action; "close" is sent once, and m_91152_ is then given null.
     */
    @Override
    public void m_7379_() {
        if (!closed) {
            closed = true;
            send("close");
        }
        f_96541_.m_91152_(null);
    }

    /**
     * A scrollable list of string options with 20-unit rows, an optional search box and a single
     * or multi selection stored by option index.
     */
    private final class Catalog {
        final String id;
        final JsonObject model;
        final List<String> options;
        /**
         * Option indices whose text matches the current filter, in option order.
         */
        final List<Integer> visible = new ArrayList<>();
        final Set<Integer> selected = new LinkedHashSet<>();
        final int x, y, w, h;
        final boolean enabled;
        /**
         * Scroll offset in panel units, kept between 0 and the overflow of the visible rows.
         */
        int offset;

        Catalog(
                JsonObject the_model,
                int x, int y, int w, int h
        ) {
            this.model = the_model;
            this.id          = CombinedForms.text(the_model, "id", "");
            this.options     = CombinedForms.strings(the_model, "options");
            this.enabled     = CombinedForms.bool(the_model, "enabled", true);
            this.x = x;
            this.w = w;
            boolean search = CombinedForms.bool(the_model, "search", false);
            // A search box takes the top 23 units, so y 60 with h 100 becomes a list at y 83 with
            // h 77; the list height never drops below 20.
            this.y = y + (search ? 23 : 0);
            this.h = Math.max(20, h - (search ? 23 : 0));

            // Selections already held by this screen take priority over the page's "selected".
            // Out-of-range indices are dropped and duplicates collapse in the set.
            JsonArray initial = selections.has(id) ? selections.getAsJsonArray(id)
                    : the_model.has("selected") ? the_model.getAsJsonArray("selected") : new JsonArray();
            for (JsonElement entry : initial) {
                int index = entry.getAsInt();
                if (index >= 0 && index < options.size()) selected.add(index);
            }
            if (search) {
                // The box sits at the original y. Its text comes from filters, so it survives
                // rebuilds, and typing only refilters without sending.
                EditBox search_box = new EditBox(f_96547_, x, y, w, 20, Component.m_237113_("Search"));
                search_box.m_94199_(256);
                search_box.m_94144_(filters.getOrDefault(id, ""));
                search_box.m_94151_(input -> { filters.put(id, input); refill(); });
                add("search:" + id, search_box, true);
            }
            // Writing the initial selection now means a send includes lists that were never
            // clicked.
            updateSelection();
            refill();
        }

        void refill() {
            visible.clear();
            // Matching is a case-insensitive substring test under Locale.ROOT, and an empty query
            // keeps every option. With 10 visible rows (200 units) and h 77, offset is clamped to
            // at most 123.
            String query = filters.getOrDefault(id, "").toLowerCase(Locale.ROOT);
            for (int i = 0; i < options.size(); ++i)
                if (options.get(i).toLowerCase(Locale.ROOT).contains(query))
                    visible.add(i);
            offset = Math.max(0, Math.min(offset,
                    Math.max(0, visible.size() * 20 - h)));
        }

        void updateSelection() {
            // Disabled lists never write to selections; entries keep the order in which they were
            // selected.
            if (!enabled) return;
            JsonArray encoded = new JsonArray();
            selected.forEach(encoded::add);
            selections.add(id, encoded);
        }

        boolean contains(double mouse_x, double mouse_y) {
            return mouse_x >= x && mouse_x < x + w && mouse_y >= y && mouse_y < y + h;
        }

        boolean click(double mouse_x, double mouse_y) {
            if (!contains(mouse_x, mouse_y)) return false;
            // A press on a disabled list is consumed but changes nothing.
            if (!enabled) return true;
            // Example: y 83, offset 30 and mouse y 100 give (17 + 30) / 20 = row 2, which maps
            // through visible to an option index.
            int row = (int) (mouse_y - y + offset) / 20;
            if (row < 0 || row >= visible.size()) return true;
            int item = visible.get(row);
            if (CombinedForms.bool(model, "multi", false)) {
                // In multi mode a click toggles the option; otherwise it replaces the whole
                // selection.
                if (!selected.add(item)) selected.remove(item);
            } else { selected.clear(); selected.add(item); }
            updateSelection();
            long now = System.currentTimeMillis();
            // A second click on the same option of the same list within 300 ms sends "double:"
            // instead of "select:"; the selection has already been updated either way.
            boolean item_dbl = item == clickIndices.getOrDefault(id, -1)
                    && now - clickTimes.getOrDefault(id, 0L) < 300;
            clickTimes.put(id, now);
            clickIndices.put(id, item);
            send((item_dbl ? "double:" : "select:") + id);
            return true;
        }

        boolean scroll(double mouse_x, double mouse_y, double delta) {
            if (!contains(mouse_x, mouse_y)) return false;
            // Each wheel step moves 20 units, clamped like refill.
            offset = (int) Math.max(0, Math.min(
                    Math.max(0, visible.size() * 20 - h), offset - delta * 20));
            return true;
        }

        void render(GuiGraphics graphics, int cursor_x, int cursor_y) {
            if (!UltraUiAccess.plate(
                    graphics, theme(), x, y, w, h
            ))
                graphics.m_280509_(x, y, x + w, y + h, 0xFF182632);
            scissor(graphics, x, y, x + w, y + h);
            try {
                // Starts at the first row the offset reaches and stops once a row begins below the
                // list. Selected rows, and the row under the cursor when the cursor is inside the
                // list, get a highlight.
                for (int row = offset / 20; row < visible.size(); ++row) {
                    int row_y = y + row * 20 - offset;
                    if (row_y >= y + h) break;
                    int item = visible.get(row);
                    boolean active = selected.contains(item);
                    if (active || (contains(cursor_x, cursor_y) && cursor_y >= row_y && cursor_y < row_y + 20))
                        graphics.m_280509_(x, row_y, x + w, row_y + 20, active ? 0xFF38566A : 0xFF293E4C);
                    // Multi-select rows show a checkbox prefix. The label is passed through
                    // m_92834_ with w - 8, and disabled lists use a dimmer text color.
                    String prefix = CombinedForms.bool(model, "multi", false) ? (active ? "[x] " : "[ ] ") : "";
                    graphics.m_280488_(f_96547_, f_96547_.m_92834_(
                            prefix + options.get(item), Math.max(1, w - 8)),
                            x + 4, row_y + 6, enabled ? 0xEAF3FF : 0x77838A);
                }
            } finally { graphics.m_280618_(); }
        }
    }
}
