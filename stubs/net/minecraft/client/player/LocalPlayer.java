// Stand-in for Minecraft 1.20.1: LocalPlayer, the client's own player (same UUID and name as its server player).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    /** The permission level the server granted (op level); set by the host. */
    public int permissionLevel;
    /** Messages shown to this player on the client (chat and action bar), in order. */
    public final List<Component> received = new ArrayList<>();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    @Override
    public void m_213846_(Component message) {
        received.add(message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        received.add(message);
    }
}
