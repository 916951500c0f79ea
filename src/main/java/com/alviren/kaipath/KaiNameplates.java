/*
 * Shows a player's Kai rank as a nameplate prefix by moving them into a per-player scoreboard team
 * named "kaipath_" plus part of their UUID. sync shows the prefix when the saved-data toggle is on
 * and the rank is neither NONE nor DISQUALIFIED, after recording any other team the player was in
 * under "KaiPathPreviousTeam". Otherwise it calls restoreTeam, which prefers the player's party
 * team and otherwise returns them to the recorded team, and then clears the record.
 */
package com.alviren.kaipath;

import com.dragonminez.server.world.data.PartySavedData;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

/** Uses scoreboard teams to show Kai rank nameplates. */
public final class KaiNameplates {
    private static final String PREFIX = "kaipath_";
    private KaiNameplates() {}
    public static void sync(ServerPlayer player) {
        KaiRank rank = KaiService.profile(player).rank;
        Scoreboard board = player.m_36329_();
        String entry = player.m_6302_();
        PlayerTeam current = board.m_83500_(entry);
        boolean visible = KaiSavedData.get(player.m_284548_()).kaiRankNameplates() && rank != KaiRank.NONE && rank != KaiRank.DISQUALIFIED;
        if (visible) {
            // Dashes are dropped and the first 8 hex characters kept, so a UUID starting
            // "1a2b3c4d-" gives "kaipath_1a2b3c4d".
            String teamName = PREFIX + player.m_20148_().toString().replace("-", "").substring(0, 8);
            PlayerTeam team = board.m_83489_(teamName);
            if (team == null) team = board.m_83492_(teamName);
            if (current != team) {
                // Only a non-Kai team is remembered, so a repeated sync never overwrites the real
                // previous team with the player's own Kai team.
                if (current != null && !current.m_5758_().startsWith(PREFIX))
                    player.getPersistentData().m_128359_("KaiPathPreviousTeam", current.m_5758_());
                board.m_6546_(entry, team);
            }
            String title = switch (rank) {
                case CANDIDATE -> "Kai Candidate"; case TRAINING -> "Kai in Training";
                case SUPREME_KAI -> "Supreme Kai"; default -> "";
            };
            // Prefix, colour and visibility are set on every visible sync, so a rank change
            // updates the title in place.
            team.m_83360_(Component.m_237113_("[" + title + "] ").m_130940_(ChatFormatting.LIGHT_PURPLE));
            team.m_83351_(ChatFormatting.WHITE); team.m_83346_(Team.Visibility.ALWAYS);
            return;
        }
        PartySavedData.PartyInstance party = PartySavedData.get(player.m_284548_().m_7654_()).getPartyOf(player.m_20148_());
        restoreTeam(board, entry, player.getPersistentData().m_128461_("KaiPathPreviousTeam"),
                party == null ? null : party.getPartyId(), party != null && party.isPvpEnabled());
        // The record is dropped after every hidden sync, whether or not restoreTeam used it.
        player.getPersistentData().m_128473_("KaiPathPreviousTeam");
    }

    /**
     * Moves the entry into its party team if it has one; otherwise leaves Kai Path's private
     * nameplate team and returns to the previously remembered team, if it still exists.
     */
    static void restoreTeam(Scoreboard board, String entry, String previous, UUID partyId, boolean pvpEnabled) {
        PlayerTeam current = board.m_83500_(entry);
        if (partyId != null) {
            // Party teams take "dmzp_" plus the first 11 hex characters of the party UUID without
            // dashes.
            String name = "dmzp_" + partyId.toString().replace("-", "").substring(0, 11);
            PlayerTeam partyTeam = board.m_83489_(name);
            if (partyTeam == null) {
                partyTeam = board.m_83492_(name);
                partyTeam.m_83362_(true);
            }
            // The PvP flag is applied again on each call, so a changed party setting reaches a
            // team that already exists.
            partyTeam.m_83355_(pvpEnabled);
            if (current != partyTeam) board.m_6546_(entry, partyTeam);
            return;
        }
        // Without a party, an entry in any team whose name does not start with "kaipath_" is left
        // where it is.
        if (current != null && current.m_5758_().startsWith(PREFIX)) {
            board.m_6519_(entry, current);
            // The remembered name is skipped when blank, when it names a party or Kai team, or
            // when that team no longer exists.
            if (!previous.isBlank() && !previous.startsWith("dmzp_") && !previous.startsWith(PREFIX)) {
                PlayerTeam old = board.m_83489_(previous);
                if (old != null) board.m_6546_(entry, old);
            }
        }
    }
}
