// Stand-in for Minecraft 1.20.1: SoundSource, the sound categories, with only the members kaipath calls.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
