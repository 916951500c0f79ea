// Stand-in for Minecraft 1.20.1: NarratedElementType, with only the members kaipath calls.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE, USAGE
}
