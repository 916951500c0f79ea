// Stand-in for Minecraft 1.20.1: ServerPlayer, a player on the server: its server, connection, permission level
// (from the server's operators) and every message it receives, kept in `received` for the host to print.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.util.ArrayList;
import java.util.List;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    /** Every chat and action-bar message sent to this player, in order. */
    public final List<Component> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_213846_(Component message) {
        m_240418_(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        m_240418_(message, actionBar);
    }

    /** Every message to the player, chat or over the hotbar (overlay), ends up here. */
    public void m_240418_(Component message, boolean overlay) {
        received.add(message);
    }

    public int getPermissionLevel() {
        return f_8924_.m_6846_().getPermissionLevel(m_36316_());
    }

    @Override
    public boolean m_20310_(int level) {
        return getPermissionLevel() >= level;
    }

    /** The source a command typed by this player runs with. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, m_20182_(), new Vec2(m_146909_(), m_146908_()), m_284548_(),
                getPermissionLevel(), m_36316_().getName(), f_8924_, this);
    }

    /** Moves the player to the position in the given level (another dimension included, then Forge posts PlayerChangedDimensionEvent). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_284548_()) {
            m_284548_().removePlayer(this);
            setLevel(level);
            m_7678_(x, y, z, yRot, xRot);
            level.addPlayer(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
    }
}
