// Stand-in for Minecraft 1.20.1: Style, the immutable colour, formats and click event of a text.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class), null);

    private final Integer color;
    private final Set<ChatFormatting> formats;
    private final ClickEvent clickEvent;

    private Style(Integer color, Set<ChatFormatting> formats, ClickEvent clickEvent) {
        this.color = color; this.formats = formats; this.clickEvent = clickEvent;
    }

    public Style m_178520_(int rgb) { return new Style(rgb & 0xFFFFFF, formats, clickEvent); }

    /** Sets the colour of a colour formatting (a non-colour one leaves the colour). */
    public Style m_131140_(ChatFormatting f) { return f.m_126664_() ? new Style(f.m_126665_(), formats, clickEvent) : this; }

    public Style m_131142_(ClickEvent event) { return new Style(color, formats, event); }

    /** Applies a colour or a format; RESET clears everything. */
    public Style m_131157_(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return f_131099_;
        if (f.m_126664_()) return m_131140_(f);
        EnumSet<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        next.add(f);
        return new Style(color, next, clickEvent);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && s.formats.equals(formats) && Objects.equals(s.clickEvent, clickEvent);
    }
    @Override public int hashCode() { return Objects.hash(color, formats, clickEvent); }
    @Override public String toString() {
        return "Style{color=" + (color == null ? null : String.format("#%06X", color)) + ", formats=" + formats + ", clickEvent=" + clickEvent + "}";
    }
}
