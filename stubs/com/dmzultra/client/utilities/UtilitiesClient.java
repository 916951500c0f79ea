// Stand-in for DMZ Ultra: UtilitiesClient, the client side of Ultra's form utilities.
package com.dmzultra.client.utilities;

import com.dmzultra.net.UltraNetwork;
import com.dmzultra.net.UtilitiesDataS2CPacket;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class UtilitiesClient {
    private static JsonObject catalogue = new JsonObject();
    private static JsonObject group = new JsonObject();
    private static final List<Component> messages = new ArrayList<>();

    private UtilitiesClient() {}

    /** Sends a utilities action to the server (see FormEditing.handle). */
    public static void request(int action, String path, String key, String payload) {
        UltraNetwork.toServer(new UltraNetwork.Request(action, path, key, payload));
    }

    /** The last catalogue the server sent. */
    public static JsonObject catalogue() { return catalogue; }

    static JsonObject group() { return group; }

    static List<Component> messages() { return messages; }

    /** Stores a reply and refreshes an open forms screen. */
    public static void receive(UtilitiesDataS2CPacket packet) {
        JsonObject data = JsonParser.parseString(packet.json()).getAsJsonObject();
        if (packet.type() == 0 || packet.type() == 2 && data.has("races")) catalogue = data;
        if (packet.type() == 1) group = data;
        messages.clear();
        messages.addAll(packet.errors());
        if (packet.notice() != null) messages.add(packet.notice());
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof FormBrowserScreen browser) browser.refresh();
    }
}
