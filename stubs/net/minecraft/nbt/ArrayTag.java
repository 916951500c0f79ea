// Stand-in for Minecraft 1.20.1: the byte/int/long array NBT values kept in one internal class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

final class ArrayTag implements Tag {
    final byte id;
    final Object array; // byte[], int[] or long[]

    ArrayTag(byte id, Object array) { this.id = id; this.array = array; }

    @Override public byte m_7060_() { return id; }

    @Override public Tag m_6426_() {
        return new ArrayTag(id, array instanceof byte[] b ? b.clone() : array instanceof int[] i ? i.clone() : ((long[]) array).clone());
    }

    @Override public void write(DataOutput out) throws IOException {
        if (array instanceof byte[] b) { out.writeInt(b.length); out.write(b); }
        else if (array instanceof int[] a) { out.writeInt(a.length); for (int v : a) out.writeInt(v); }
        else { long[] a = (long[]) array; out.writeInt(a.length); for (long v : a) out.writeLong(v); }
    }

    @Override public boolean equals(Object o) { return o instanceof ArrayTag t && t.id == id && Objects.deepEquals(t.array, array); }
    @Override public int hashCode() { return Arrays.deepHashCode(new Object[]{array}); }
    /**
     * Prints text such as "[B;[1, 2]]", unlike Minecraft's SNBT "[B;1B,2B]", "[I;1,2]" and
     * "[L;1L,2L]".
     */
    @Override public String toString() {
        return array instanceof byte[] b ? "[B;" + Arrays.toString(b) + "]" : array instanceof int[] i ? "[I;" + Arrays.toString(i) + "]"
                : "[L;" + Arrays.toString((long[]) array) + "]";
    }
}
