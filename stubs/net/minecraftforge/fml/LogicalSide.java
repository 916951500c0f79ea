// Stand-in for Forge 1.20.1: LogicalSide, the side a packet is received on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isServer() {
        return this == SERVER;
    }
}
