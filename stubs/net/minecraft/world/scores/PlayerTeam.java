// Stand-in for Minecraft 1.20.1: PlayerTeam, a named scoreboard team with its members and display settings.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final String name;
    final Set<String> players = new LinkedHashSet<>();
    private Component playerPrefix;
    private ChatFormatting color;
    private Team.Visibility nameTagVisibility = Team.Visibility.ALWAYS;
    private boolean seeFriendlyInvisibles = true;
    private boolean allowFriendlyFire = true;

    public PlayerTeam(String name) {
        this.name = name;
    }

    @Override public String m_5758_() { return name; }
    public Component getPlayerPrefix() { return playerPrefix; }

    /**
     * Stores any prefix, null too, while Minecraft swaps null for an empty component and notifies
     * its scoreboard.
     */
    public void m_83360_(Component prefix) { this.playerPrefix = prefix; }
    public void m_83351_(ChatFormatting color) { this.color = color; }
    public void m_83346_(Team.Visibility visibility) { this.nameTagVisibility = visibility; }
    public void m_83362_(boolean see) { this.seeFriendlyInvisibles = see; }
    public void m_83355_(boolean allow) { this.allowFriendlyFire = allow; }
}
