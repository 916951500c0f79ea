// Stand-in for Minecraft 1.20.1: ClientLanguage, with only the members kaipath calls.
package net.minecraft.client.resources.language;

public class ClientLanguage {
}
