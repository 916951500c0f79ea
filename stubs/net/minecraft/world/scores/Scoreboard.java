// Stand-in for Minecraft 1.20.1: Scoreboard, the server's player teams (one team per entry at most).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public PlayerTeam m_83500_(String entry) {
        return teamsByPlayer.get(entry);
    }

    /** Puts the entry into the team, leaving any team it was in. */
    public boolean m_6546_(String entry, PlayerTeam team) {
        PlayerTeam current = teamsByPlayer.get(entry);
        if (current != null) m_6519_(entry, current);
        teamsByPlayer.put(entry, team);
        return team.players.add(entry);
    }

    public void m_6519_(String entry, PlayerTeam team) {
        if (teamsByPlayer.get(entry) != team)
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '"
                    + team.m_5758_() + "'.");
        teamsByPlayer.remove(entry);
        team.players.remove(entry);
    }
}
