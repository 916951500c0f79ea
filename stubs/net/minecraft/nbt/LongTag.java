// Stand-in for Minecraft 1.20.1: LongTag, with only the members kaipath calls.
package net.minecraft.nbt;

public final class LongTag extends NumberTag {
    private LongTag(long value) { super(TAG_LONG, value); }

    public static LongTag m_128882_(long value) { return new LongTag(value); }

    public long m_7046_() { return value.longValue(); }
}
