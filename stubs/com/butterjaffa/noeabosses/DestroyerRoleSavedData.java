// Stand-in for Noea Bosses: DestroyerRoleSavedData, every player's Destroyer rank and office pool, saved with the overworld.
package com.butterjaffa.noeabosses;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DestroyerRoleSavedData extends SavedData {
    private static final String NAME = "noeabosses_destroyer_roles";
    /** How many players may hold a rank in one office pool at once. */
    public static final int POOL_SIZE = 4;

    /** destroyer: the God of Destruction who took the player on; poolId: the office (e.g. "universe_7"). */
    public record Assignment(DestroyerRank rank, String destroyer, String poolId, String source, long since) {
        public static final Assignment NONE = new Assignment(DestroyerRank.NONE, "", "", "", 0L);
    }

    /** recipients: players to tell about the change (the pool's appointed Destroyer). */
    public record Result(boolean success, Assignment assignment, List<UUID> recipients, boolean changed,
            String message) {
    }

    private final Map<UUID, Assignment> roles = new LinkedHashMap<>();

    /** The registry lives on the overworld whatever level is passed. */
    public static DestroyerRoleSavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(DestroyerRoleSavedData::load, DestroyerRoleSavedData::new, NAME);
    }

    public Assignment assignment(UUID player) {
        return roles.getOrDefault(player, Assignment.NONE);
    }

    /** Starts a candidacy in the pool; refused while the player already holds a rank or the pool is full. */
    public Result initiate(UUID player, String destroyer, String poolId, String source, long gameTime) {
        Assignment current = assignment(player);
        if (current.rank() != DestroyerRank.NONE) {
            return new Result(false, current, List.of(), false, "You are already on the Destroyer Path.");
        }
        if (count(poolId) >= POOL_SIZE) {
            return new Result(false, current, List.of(), false, "This God of Destruction takes no more candidates.");
        }
        Assignment started = new Assignment(DestroyerRank.CANDIDATE, destroyer, poolId, source, gameTime);
        roles.put(player, started);
        m_77762_();
        return new Result(true, started, appointed(poolId).map(List::of).orElse(List.of()), true,
                "You are now a Destroyer candidate under " + destroyer + ".");
    }

    /** Sets a player's rank directly (NONE removes the player); the host and the service's promotions use it. */
    public Assignment set(UUID player, DestroyerRank rank, String destroyer, String poolId, String source,
            long gameTime) {
        Assignment assignment = rank == DestroyerRank.NONE ? Assignment.NONE
                : new Assignment(rank, destroyer, poolId, source, gameTime);
        if (rank == DestroyerRank.NONE) roles.remove(player);
        else roles.put(player, assignment);
        m_77762_();
        return assignment;
    }

    public static DestroyerRoleSavedData load(CompoundTag tag) {
        DestroyerRoleSavedData data = new DestroyerRoleSavedData();
        tag.m_128437_("Roles", 10).forEach(entry -> {
            CompoundTag saved = (CompoundTag) entry;
            DestroyerRank rank;
            try {
                rank = DestroyerRank.valueOf(saved.m_128461_("Rank"));
            } catch (IllegalArgumentException unknown) {
                return;
            }
            if (rank != DestroyerRank.NONE && saved.m_128403_("Player")) {
                data.roles.put(saved.m_128342_("Player"), new Assignment(rank, saved.m_128461_("Destroyer"),
                        saved.m_128461_("Pool"), saved.m_128461_("Source"), saved.m_128454_("Since")));
            }
        });
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        roles.forEach((player, assignment) -> {
            CompoundTag saved = new CompoundTag();
            saved.m_128362_("Player", player);
            saved.m_128359_("Rank", assignment.rank().name());
            saved.m_128359_("Destroyer", assignment.destroyer());
            saved.m_128359_("Pool", assignment.poolId());
            saved.m_128359_("Source", assignment.source());
            saved.m_128356_("Since", assignment.since());
            list.add(saved);
        });
        tag.m_128365_("Roles", list);
        return tag;
    }

    /** Players holding any rank in the pool. */
    public int count(String poolId) {
        return (int) roles.values().stream().filter(a -> a.poolId().equals(poolId)).count();
    }

    /** The pool's appointed Destroyer, if any. */
    public Optional<UUID> appointed(String poolId) {
        return roles.entrySet().stream()
                .filter(e -> e.getValue().rank() == DestroyerRank.DESTROYER && e.getValue().poolId().equals(poolId))
                .map(Map.Entry::getKey).findFirst();
    }
}
