// Stand-in for Minecraft 1.20.1: Team, the base of a scoreboard team, with its name-tag visibility choices.
package net.minecraft.world.scores;

public abstract class Team {
    public enum Visibility { ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM }

    public abstract String m_5758_();
}
