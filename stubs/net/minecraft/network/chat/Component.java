// Stand-in for Minecraft 1.20.1: Component, a chat text (literal or translatable with siblings), with only the members kaipath calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key); }

    static MutableComponent m_237119_() { return m_237113_(""); }

    Style m_7383_();

    List<Component> m_7360_();

    /** This text alone, without its siblings (translation applied). */
    String contentString();

    /** This text and its siblings, as plain text. */
    @Override default String getString() {
        StringBuilder sb = new StringBuilder(contentString());
        for (Component sibling : m_7360_()) sb.append(sibling.getString());
        return sb.toString();
    }
}
