// Stand-in for Minecraft 1.20.1: MutableComponent, with only the members kaipath calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;        // set for literal text
    private final String key;            // set for translatable text
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String literal, String key) { this.literal = literal; this.key = key; }

    @Override public Style m_7383_() { return style; }
    @Override public List<Component> m_7360_() { return siblings; }

    /** Literal text as given; a translatable key resolved through the current Language, or the key itself. */
    @Override public String contentString() { return key == null ? literal : Language.m_128107_().m_118919_(key, key); }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent m_6270_(Style style) { this.style = style; return this; }

    public MutableComponent m_130938_(UnaryOperator<Style> change) { return m_6270_(change.apply(style)); }

    public MutableComponent m_130940_(ChatFormatting format) { return m_6270_(style.m_131157_(format)); }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) s = s.m_131157_(f);
        return m_6270_(s);
    }

    @Override public boolean equals(Object o) {
        return o == this || o instanceof MutableComponent m && Objects.equals(m.literal, literal) && Objects.equals(m.key, key) && m.siblings.equals(siblings) && m.style.equals(style);
    }
    @Override public int hashCode() { return Objects.hash(literal, key, siblings, style); }
    /**
     * Gives the plain text, unlike Minecraft, whose toString lists the content, siblings and
     * style.
     */
    @Override public String toString() { return getString(); }
}
