// Stand-in for Minecraft 1.20.1: ClientPacketListener, the client's side of the connection to the integrated server.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;

public class ClientPacketListener {
    private final Connection connection;
    private final Consumer<String> commandSink;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    /** Raw custom payloads sent to the server, in order (no server-side handler reads them in-process). */
    public final List<ServerboundCustomPayloadPacket> sentPayloads = new ArrayList<>();

    /** commandSink runs a command (without the slash) on the server as the client's player. */
    public ClientPacketListener(Connection connection, Consumer<String> commandSink) {
        this.connection = connection;
        this.commandSink = commandSink;
    }

    public Connection m_104910_() {
        return connection;
    }

    public PlayerInfo m_104949_(UUID id) {
        return players.get(id);
    }

    /** Host: a player appears in the tab list. */
    public void addPlayer(GameProfile profile) {
        players.put(profile.getId(), new PlayerInfo(profile));
    }

    public void m_104955_(ServerboundCustomPayloadPacket packet) {
        sentPayloads.add(packet);
    }

    public void m_246623_(String command) {
        commandSink.accept(command);
    }
}
