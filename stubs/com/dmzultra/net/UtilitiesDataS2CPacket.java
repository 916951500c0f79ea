// Stand-in for DMZ Ultra: UtilitiesDataS2CPacket, a utilities (forms) reply from server to client.
package com.dmzultra.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

/** type 0 = catalogue view, 1 = group load, 2 = edit result; json is the reply data. */
public record UtilitiesDataS2CPacket(int type, String json, List<Component> errors, Component notice) {
    private static final int MAX = 1 << 20;

    static void encode(UtilitiesDataS2CPacket m, FriendlyByteBuf b) {
        b.writeInt(m.type);
        b.m_130072_(m.json, MAX);
        b.writeInt(m.errors.size());
        for (Component error : m.errors) b.m_130072_(error.getString(), 4096);
        b.writeBoolean(m.notice != null);
        if (m.notice != null) b.m_130072_(m.notice.getString(), 4096);
    }

    static UtilitiesDataS2CPacket decode(FriendlyByteBuf b) {
        int type = b.readInt();
        String json = b.m_130136_(MAX);
        int count = b.readInt();
        List<Component> errors = new ArrayList<>(count);
        for (int i = 0; i < count; i++) errors.add(Component.m_237113_(b.m_130136_(4096)));
        Component notice = b.readBoolean() ? Component.m_237113_(b.m_130136_(4096)) : null;
        return new UtilitiesDataS2CPacket(type, json, List.copyOf(errors), notice);
    }
}
