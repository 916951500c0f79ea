// Stand-in for Minecraft 1.20.1: the numeric NBT values (byte, short, int, float, double) kept in one internal class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Holds one numeric NBT value with its type id, which picks both the binary width written by write
 * and the suffix added by toString.
 */
class NumberTag implements Tag {
    final byte id;
    final Number value;

    NumberTag(byte id, Number value) { this.id = id; this.value = value; }

    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return this; }

    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            case TAG_DOUBLE -> out.writeDouble(value.doubleValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            default -> throw new IOException("not a number tag: " + id);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof NumberTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
    @Override public String toString() {
        return value + switch (id) { case TAG_BYTE -> "b"; case TAG_SHORT -> "s"; case TAG_LONG -> "L";
            case TAG_FLOAT -> "f"; case TAG_DOUBLE -> "d"; default -> ""; };
    }
}
