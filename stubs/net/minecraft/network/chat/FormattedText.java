// Stand-in for Minecraft 1.20.1: FormattedText, text that can be read as a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
