// Stand-in for Minecraft 1.20.1: FormattedCharSequence, one laid-out run of text (kept as its plain string here).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = () -> "";

    /** The plain text of this sequence (read by the font stand-in). */
    String text();

    static FormattedCharSequence of(String text) { return () -> text; }
}
