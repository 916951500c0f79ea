// Stand-in for Minecraft 1.20.1: CompoundTag, a map of named NBT values, with only the members kaipath calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys iterate and are written in insertion order, unlike Minecraft's CompoundTag, whose hash
     * map keeps no set order.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    // ---- put ----
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }
    public void m_128379_(String key, boolean value) { tags.put(key, new NumberTag(TAG_BYTE, (byte) (value ? 1 : 0))); }
    public void m_128405_(String key, int value) { tags.put(key, new NumberTag(TAG_INT, value)); }
    public void m_128356_(String key, long value) { tags.put(key, LongTag.m_128882_(value)); }
    public void m_128350_(String key, float value) { tags.put(key, new NumberTag(TAG_FLOAT, value)); }
    public void m_128347_(String key, double value) { tags.put(key, new NumberTag(TAG_DOUBLE, value)); }
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }
    public void m_128388_(String key, long[] value) { tags.put(key, new ArrayTag(TAG_LONG_ARRAY, value)); }

    /** A UUID is kept as an int array of four. */
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        tags.put(key, new ArrayTag(TAG_INT_ARRAY, new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    // ---- query ----
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** Whether key holds a value of the given type id; 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.m_7060_() == type || type == TAG_ANY_NUMERIC && t instanceof NumberTag;
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.array instanceof int[] i && i.length == 4;
    }

    public void m_128473_(String key) { tags.remove(key); }

    public boolean m_128456_() { return tags.isEmpty(); }

    public Set<String> m_128431_() { return tags.keySet(); }

    /** Copies every entry of other into this; nested compounds are merged, not replaced. */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    // ---- get (a missing or mistyped value reads as the type's default) ----
    private Number number(String key) { return tags.get(key) instanceof NumberTag n ? n.value : 0; }

    /**
     * A float or double is truncated toward zero, so -1.5 reads as -1, whereas Minecraft floors it
     * to -2.
     */
    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public float m_128457_(String key) { return number(key).floatValue(); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value : ""; }

    public long[] m_128467_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.array instanceof long[] l ? l : new long[0];
    }

    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof ArrayTag a) || !(a.array instanceof int[] i) || i.length != 4)
            throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        return new UUID((long) i[0] << 32 | i[1] & 0xFFFFFFFFL, (long) i[2] << 32 | i[3] & 0xFFFFFFFFL);
    }

    /** The compound under key; a fresh detached one when absent. */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The list under key when its elements have the given type (or it is empty); a fresh detached one otherwise. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override public boolean equals(Object o) { return o == this || o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys print bare even where Minecraft's SNBT would quote them, such as keys holding
        // spaces.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
