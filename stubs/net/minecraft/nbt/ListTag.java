// Stand-in for Minecraft 1.20.1: ListTag, a typed list of NBT values, with only the members kaipath calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints through AbstractList as "[a, b]", unlike Minecraft's SNBT "[a,b]".
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    byte type = TAG_END;

    @Override public byte m_7060_() { return TAG_LIST; }

    /** The element type (TAG_END while empty). */
    byte elementType() { return type; }

    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        copy.type = type;
        for (Tag t : items) copy.items.add(t.m_6426_());
        return copy;
    }

    private boolean accepts(Tag tag) {
        if (tag.m_7060_() == TAG_END) throw new UnsupportedOperationException("cannot add an end tag to a list");
        if (type == TAG_END) { type = tag.m_7060_(); return true; }
        return type == tag.m_7060_();
    }

    @Override public Tag get(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }

    @Override public Tag set(int index, Tag tag) {
        if (!accepts(tag)) throw new UnsupportedOperationException("list of type " + type + " cannot hold " + tag.m_7060_());
        return items.set(index, tag);
    }

    @Override public void add(int index, Tag tag) {
        if (!accepts(tag)) throw new UnsupportedOperationException("list of type " + type + " cannot hold " + tag.m_7060_());
        items.add(index, tag);
    }

    @Override public Tag remove(int index) {
        Tag old = items.remove(index);
        if (items.isEmpty()) type = TAG_END;
        return old;
    }

    /** The compound at index, or an empty one when there is none. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The string at index, or "" when there is none. */
    public String m_128778_(int index) {
        // A non-string element gives "" here, whereas Minecraft returns that element's text form.
        return index >= 0 && index < items.size() && items.get(index) instanceof StringTag s ? s.value : "";
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(items.isEmpty() ? TAG_END : type);
        out.writeInt(items.size());
        for (Tag t : items) t.write(out);
    }
}
