/*
 * Lets the local player edit an outfit draft loaded from ClientSupremeUniformState. The draft
 * holds an on/off switch, a style, and five parts, each with a hex colour field, a visibility
 * toggle and a clickable swatch that opens an HSB colour picker. Every edit replaces draft. Each
 * frame draws the draft on the player through a preview that is ended right after the model is
 * drawn. The whole 460x280 layout is drawn and hit-tested in unscaled units, so every mouse
 * handler divides incoming positions by scale. Save checks the fields and sends on, draft and the
 * "admin" bit mask to the server, while Cancel only returns to the parent screen.
 */
package com.alviren.kaipath;

import java.awt.Color;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** Client GUI for editing a player's Kai Supreme Uniform cosmetic. */
public final class KaiOutfitScreen extends Screen {
    /**
     * Layout size in unscaled units; every position below is an offset from left and top inside
     * this box.
     */
    private static final int BASE_W = 460, BASE_H = 280;
    private final Screen parent;
    private KaiOutfit draft;
    private final EditBox[] colors = new EditBox[5];
    /**
     * Index of the part the picker edits, or -1 while the picker is closed; the render, click and
     * drag handlers all branch on it.
     */
    private int pickerPart = -1;
    /**
     * Colour the part had when the picker opened; the picker's Cancel area puts it back into the
     * draft.
     */
    private int pickerOriginal;
    /**
     * Field text restored by the picker's Cancel area.
     */
    private String pickerOriginalText = "";
    /**
     * Current picker selection, each in 0..1 as Color.HSBtoRGB expects. The wheel sets hue and
     * saturation, and the brightness bar sets pickerValue.
     */
    private float pickerHue, pickerSaturation;
    private float pickerValue = 1.0F;
    private boolean on;
    /**
     * Never above 1.0, so a small window shrinks the layout but a large one never enlarges it;
     * left and top are in the shrunk units.
     */
    private double scale;
    private int left, top;
    private String error = "";
    private final boolean operator;
    /** The saved parts with the RGB modifier; their fields start as "admin". */
    private final int savedRgbParts;

    public KaiOutfitScreen(Screen parent) {
        super(Component.m_237113_("Kai Outfit"));
        this.parent = parent;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        this.operator = player != null && player.m_20310_(2);
        ClientSupremeUniformState.State state = ClientSupremeUniformState.saved(player.m_20148_());
        this.draft = state.outfit();
        this.on = state.on();
        this.savedRgbParts = state.rgbParts();
    }

    @Override protected void m_7856_() {
        // Example: f_96543_ 400 and f_96544_ 300 give scale min(1, 0.870, 1.071) = 0.870, then
        // left = (int)(400 / 0.870 - 460) / 2 = 0. A 600x280 size gives scale 1, left 70 and top
        // 0.
        scale = Math.min(1.0D, Math.min(f_96543_ / (double) BASE_W, f_96544_ / (double) BASE_H));
        left = (int) (f_96543_ / scale - BASE_W) / 2;
        top = (int) (f_96544_ / scale - BASE_H) / 2;
        button("Outfit: " + (on ? "ON" : "OFF"), left + 170, top + 34, 130, b -> {
            on = !on; b.m_93666_(Component.m_237113_("Outfit: " + (on ? "ON" : "OFF")));
        });
        button("Style: " + KaiOutfit.STYLES[draft.style()], left + 170, top + 58, 270, b -> {
            draft = draft.nextStyle();
            b.m_93666_(Component.m_237113_("Style: " + KaiOutfit.STYLES[draft.style()]));
        });
        for (int part = 0; part < 5; part++) {
            final int index = part; int y = top + 91 + part * 27;
            EditBox box = new EditBox(f_96547_, left + 286, y, 76, 20, Component.m_237113_(KaiOutfit.PARTS[part] + " RGB hex"));
            // Shifting binds tighter than &, so this tests bit part of savedRgbParts. A mask of 5
            // (binary 101) makes parts 0 and 2 start as "admin"; the others show upper-case hex.
            box.m_94199_(6); box.m_94144_((savedRgbParts & 1 << part) != 0 ? "admin" : String.format("%06X", draft.color(part)));
            // Regular players type only an exact RGB hex. Operators may also type
            // "admin" in the same field to engage that channel's RGB modifier.
            box.m_94153_(value -> value.matches("(?i)[0-9a-f]{0,6}")
                    || operator && "admin".startsWith(value.toLowerCase(Locale.ROOT)));
            // Only complete six-digit text reaches the draft, e.g. "FF8000" becomes 0xFF8000.
            // Shorter text and the five-letter "admin" leave the previous colour in place.
            box.m_94151_(value -> {
                if (value.length() == 6) draft = draft.color(index, Integer.parseInt(value, 16));
            });
            // The field is kept so that Save, rgbParts() and the picker can read or rewrite its
            // text.
            colors[part] = m_142416_(box);
            button(draft.visible(part) ? "Shown" : "Hidden", left + 370, y, 70, b -> {
                draft = draft.toggle(index); b.m_93666_(Component.m_237113_(draft.visible(index)?"Shown":"Hidden"));
            });
        }
        button("Save", left + 170, top + 241, 130, b -> {
            for (EditBox box : colors) {
                // A field passes only with six hex digits or "admin" in any case. The first
                // failing field stops the save and shows the message.
                if (box.m_94155_().length() != 6 && !box.m_94155_().equalsIgnoreCase("admin")) {
                    error = "Enter six hex digits" + (operator ? " or admin" : "") + " for each color."; return;
                }
            }
            // Parts set to "admin" are sent as a bit mask.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SaveKaiOutfitPacket(on, draft, rgbParts()));
            // The error string doubles as the status line, and nothing in this screen clears it,
            // so "Saving..." stays in place of the operator hint.
            b.f_93623_ = false; error = "Saving...";
        });
        // Nothing is sent here; the draft is simply dropped.
        button("Cancel", left + 310, top + 241, 130, b -> m_7379_());
    }

    private void button(String text, int x, int y, int width, Consumer<AbstractWidget> action) {
        m_142416_(KaiButton.create(Component.m_237113_(text), action::accept, x, y, width, 20));
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        m_280273_(g);
        // Keep the 460x280 layout unchanged while staying fully inside the
        // current window at any HiDPI scale factor.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_((float) scale, (float) scale, 1.0F);
        // Converts the cursor to layout units, e.g. at scale 0.5 a cursor at 200 becomes 400, so
        // the look direction and picker hits match what is drawn.
        mouseX = (int) (mouseX / scale); mouseY = (int) (mouseY / scale);
        UltraCreationGui.panel(g, left, top, BASE_W, BASE_H);
        g.m_280137_(f_96547_, "Kai Outfit Customization", left + 230, top + 12, 0xFFFFB3D6);
        g.m_280137_(f_96547_, "Live preview", left + 80, top + 39, 0xFFFFD7E7);
        g.m_280056_(f_96547_, "RGB hex", left + 290, top + 80, 0xFFB8C0D0, false);
        for (int part = 0; part < 5; part++) {
            int y = top + 97 + part * 27;
            g.m_280056_(f_96547_, KaiOutfit.PARTS[part], left + 170, y, 0xFFE9EDF5, false);
            // A full alpha byte is ORed onto the 24-bit colour. The 10x10 square lies inside the
            // larger click box that the mouse handler tests.
            g.m_280509_(left + 270, y - 1, left + 280, y + 9, 0xFF000000 | draft.color(part));
        }
        if (f_96541_.f_91074_ != null) {
            // Temporarily show the unsaved outfit on the local player for the preview.
            ClientSupremeUniformState.preview(f_96541_.f_91074_.m_20148_(), on, draft, rgbParts());
            // endPreview sits in finally, so an exception while the model is drawn cannot leave
            // the unsaved outfit on the player.
            try {
                InventoryScreen.m_274545_(g,
                        left + 80, top + 222, 68, (left + 80 - mouseX) * 0.35F, (top + 140 - mouseY) * 0.2F,
                        f_96541_.f_91074_);
            } finally {
                ClientSupremeUniformState.endPreview();
            }
        }
        // A status or error message takes the bottom line in place of the operator hint.
        if (!error.isEmpty()) g.m_280137_(f_96547_, error, left + 230, top + 268, 0xFFB8C0D0);
        else if (operator) g.m_280137_(f_96547_, "Type admin in a part's hex field for RGB.",
                left + 230, top + 268, 0xFFB8C0D0);
        // The widgets are drawn after the panel, and the picker after the widgets, so the picker's
        // opaque backdrop covers them.
        super.m_88315_(g, mouseX, mouseY, delta);
        if (pickerPart >= 0) renderColorPicker(g, mouseX, mouseY);
        g.m_280168_().m_85849_();
    }

    /**
     * Bit n is set when field n holds "admin" in any case, e.g. "admin" in part 1 and "ADMIN" in
     * part 3 give 2 + 8 = 10. The mask comes from the live text, so typing hex over "admin" clears
     * that bit.
     */
    private int rgbParts() {
        // Accept "admin" case-insensitively.
        int mask = 0; for (int part = 0; part < colors.length; part++) {
            if (colors[part] != null && colors[part].m_94155_().equalsIgnoreCase("admin")) mask |= 1 << part;
        }
        return mask;
    }

    /**
     * Picker geometry, shared by drawing and hit testing: a wheel of radius 67 centred at (left +
     * 205, top + 145) and a brightness bar 130 units tall at (left + 310, top + 80).
     */
    private int wheelX() { return left + 205; }
    private int wheelY() { return top + 145; }
    private int wheelRadius() { return 67; }
    private int valueX() { return left + 310; }
    private int valueY() { return top + 80; }
    private int valueHeight() { return 130; }

    private void renderColorPicker(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280509_(left + 10, top + 25, left + BASE_W - 10, top + BASE_H - 45, 0xFF121A2A);
        g.m_280137_(f_96547_, "Choose " + KaiOutfit.PARTS[pickerPart] + " color",
                left + BASE_W / 2, top + 37, 0xFFFFB3D6);
        int cx = wheelX(), cy = wheelY(), radius = wheelRadius();
        for (int y = -radius; y <= radius; y++) for (int x = -radius; x <= radius; x++) {
            double distance = Math.hypot(x, y);
            if (distance > radius) continue;
            // atan2 returns -pi..pi, and dividing by 2 pi, adding 1 and taking % 1 maps that to
            // 0..1. Screen y grows downward, so the pixel straight above the centre (0, -67) gets
            // hue 0.75.
            float hue = (float) ((Math.atan2(y, x) / (Math.PI * 2.0D) + 1.0D) % 1.0D);
            float saturation = (float) (distance / radius);
            int color = Color.HSBtoRGB(hue, saturation, pickerValue) & 0xFFFFFF;
            g.m_280509_(cx + x, cy + y, cx + x + 1, cy + y + 1, 0xFF000000 | color);
        }
        double selected = Math.toRadians(pickerHue * 360.0F);
        // Inverts the wheel mapping, turning hue back into an angle and saturation into a distance
        // from the centre.
        int markerX = cx + (int) Math.round(Math.cos(selected) * pickerSaturation * radius);
        int markerY = cy + (int) Math.round(Math.sin(selected) * pickerSaturation * radius);
        g.m_280509_(markerX - 3, markerY - 3, markerX + 4, markerY + 4, 0xFFFFFFFF);
        g.m_280509_(valueX() - 5, valueY() - 4, valueX() + 15, valueY() + valueHeight() + 4, 0xFF202838);
        for (int y = 0; y < valueHeight(); y++) {
            float currentValue = 1.0F - (float) y / (valueHeight() - 1);
            int color = Color.HSBtoRGB(pickerHue, pickerSaturation, currentValue) & 0xFFFFFF;
            g.m_280509_(valueX(), valueY() + y, valueX() + 10, valueY() + y + 1, 0xFF000000 | color);
        }
        // The top row is value 1 and row 129 is value 0. A pickerValue of 0.5 puts the marker
        // round(64.5) = 65 rows down.
        int markerY2 = valueY() + Math.round((1.0F - pickerValue) * (valueHeight() - 1));
        g.m_280509_(valueX() - 3, markerY2 - 2, valueX() + 13, markerY2 + 3, 0xFFFFFFFF);
        g.m_280056_(f_96547_, "Brightness", valueX() - 17, valueY() - 15, 0xFFE9EDF5, false);
        g.m_280509_(left + 150, top + 241, left + 300, top + 263, 0xFF58637A);
        g.m_280137_(f_96547_, "Use color", left + 225, top + 248, 0xFFFFFFFF);
        g.m_280509_(left + 310, top + 241, left + 430, top + 263, 0xFF58637A);
        g.m_280137_(f_96547_, "Cancel", left + 370, top + 248, 0xFFFFFFFF);
        g.m_280509_(left + 420, top + 102, left + 442, top + 124, 0xFF000000 | draft.color(pickerPart));
    }

    private void openColorPicker(int part) {
        // The raw text is kept as well as the colour, so Cancel can restore "admin" or a partial
        // entry.
        pickerPart = part; pickerOriginal = draft.color(part); pickerOriginalText = colors[part].m_94155_();
        for (EditBox field : colors) if (field != null) { field.m_93692_(false); field.f_93624_ = false; }
        // Start the picker from the part's current colour.
        float[] hsv = Color.RGBtoHSB((pickerOriginal >> 16) & 255, (pickerOriginal >> 8) & 255,
                pickerOriginal & 255, null);
        // For example, 0xFF0000 gives hue 0, saturation 1 and value 1.
        pickerHue = hsv[0];
        pickerSaturation = hsv[1];
        pickerValue = hsv[2];
    }

    private void selectWheel(double mouseX, double mouseY) {
        double dx = mouseX - wheelX(), dy = mouseY - wheelY(), distance = Math.sqrt(dx*dx + dy*dy);
        // A click inside the radius sets hue and saturation with the same formula used to draw the
        // wheel. A click on the bar's backdrop sets brightness, and a click anywhere else changes
        // nothing.
        if (distance <= wheelRadius()) {
            pickerHue = (float) ((Math.atan2(dy, dx) / (Math.PI * 2.0D) + 1.0D) % 1.0D);
            pickerSaturation = (float) Math.min(1.0D, distance / wheelRadius());
            applyPickedColor();
        } else if (mouseX >= valueX() - 5 && mouseX <= valueX() + 15 && mouseY >= valueY() - 4
                && mouseY <= valueY() + valueHeight() + 4) {
            // The offset is clamped to 0..129, so the bar's padding picks an end. An offset of 43
            // gives 1 - 43/129 = 0.667.
            pickerValue = 1.0F - (float) Math.max(0.0D, Math.min(valueHeight() - 1, mouseY - valueY()))
                    / (valueHeight() - 1);
            applyPickedColor();
        }
    }

    private void applyPickedColor() {
        // The draft and the field update on every pick, so the preview changes live. The hex text
        // replaces any "admin", which clears that part's RGB bit.
        draft = draft.color(pickerPart, Color.HSBtoRGB(pickerHue, pickerSaturation, pickerValue) & 0xFFFFFF);
        colors[pickerPart].m_94144_(String.format("%06X", draft.color(pickerPart)));
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        double scaledMouseX = mouseX / scale, scaledMouseY = mouseY / scale;
        // While the picker is open it consumes every click, even one that hits nothing, so no
        // widget underneath reacts.
        if (pickerPart >= 0) {
            if (button == 0 && scaledMouseX >= left + 150 && scaledMouseX <= left + 300 && scaledMouseY >= top + 241 && scaledMouseY <= top + 263) { closePicker(); return true; }
            if (button == 0 && scaledMouseX >= left + 310 && scaledMouseX <= left + 430 && scaledMouseY >= top + 241 && scaledMouseY <= top + 263) {
                // Cancel restores both the original colour and the original field text before
                // closing.
                draft = draft.color(pickerPart, pickerOriginal); colors[pickerPart].m_94144_(pickerOriginalText); closePicker(); return true;
            }
            if (button == 0) selectWheel(scaledMouseX, scaledMouseY);
            return true;
        }
        for (int part = 0; part < 5; part++) {
            int y = top + 97 + part * 27;
            // The swatch click box extends a few units past the drawn square and is tested before
            // the widgets get the click.
            if (scaledMouseX >= left + 267 && scaledMouseX <= left + 282 && scaledMouseY >= y-2 && scaledMouseY <= y+11) { openColorPicker(part); return true; }
        }
        return super.m_6375_(scaledMouseX, scaledMouseY, button);
    }

    /**
     * Only f_93624_ is restored, and the draft keeps the last picked colour.
     */
    private void closePicker() { pickerPart = -1; for (EditBox field : colors) if (field != null) field.f_93624_ = true; }

    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { return super.m_6348_(mouseX / scale, mouseY / scale, button); }

    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A left drag keeps updating the picker selection. Any other drag is passed on with its
        // position and deltas scaled.
        if (pickerPart >= 0 && button == 0) { selectWheel(mouseX / scale, mouseY / scale); return true; }
        return super.m_7979_(mouseX / scale, mouseY / scale, button, dragX / scale, dragY / scale);
    }

    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }
}
