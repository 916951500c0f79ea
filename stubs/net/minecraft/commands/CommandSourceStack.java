// Stand-in for Minecraft 1.20.1: CommandSourceStack, who runs a command, where, and with which permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public Entity m_81373_() { return entity; }
    public MinecraftServer m_81377_() { return server; }
    public ServerLevel m_81372_() { return level; }
    public Vec3 m_81371_() { return position; }
    public Vec2 m_81376_() { return rotation; }

    /** Feedback to the source; with broadcast, operators other than the source also see it, grey and in brackets. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        // Sent unconditionally here; Minecraft skips it when the source does not accept success
        // messages.
        source.m_213846_(text);
        if (!broadcast || server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Operators are picked here by permission level 2 and the text is built literally;
            // Minecraft checks the op list, uses the chat.type.admin translation and honours the
            // sendCommandFeedback game rule.
            if (player != source && player.m_20310_(2))
                player.m_213846_(Component.m_237113_("[" + textName + ": ").m_7220_(text).m_7220_(Component.m_237113_("]"))
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    public void m_81352_(Component message) {
        // Sent unconditionally here; Minecraft skips it when the source does not accept failures.
        source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
