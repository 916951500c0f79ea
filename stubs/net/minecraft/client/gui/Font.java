// Stand-in for Minecraft 1.20.1: Font, a fixed 6 px per character, with word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** The longest prefix of text no wider than width. */
    public String m_92834_(String text, int width) {
        int chars = Math.max(0, width / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    /** Word-wraps text into lines no wider than width; line breaks in the text are kept. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        int chars = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (line.length() > 0 && line.length() + 1 + word.length() > chars) {
                    lines.add(FormattedCharSequence.of(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                while (word.length() > chars) {
                    lines.add(FormattedCharSequence.of(word.substring(0, chars)));
                    word = word.substring(chars);
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.of(line.toString()));
        }
        return lines;
    }
}
