// Stand-in for Minecraft 1.20.1: Connection, a player's in-process network connection (identity only: the channel
// finds the player whose f_8906_.f_9742_ it is).
package net.minecraft.network;

public class Connection {
}
