// Stand-in for Minecraft 1.20.1: CommandSource, whoever receives the feedback of a command (a player, the console).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void m_213846_(Component message);
}
