// Stand-in for DragonMineZ: TargetHelper, how a player stands towards another entity.
package com.dragonminez.common.combat.logic.player;

import com.dragonminez.server.world.data.PartySavedData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public class TargetHelper {
    public enum Relation { FRIENDLY, NEUTRAL, HOSTILE }

    /** Oneself and members of one's party are friendly, monsters hostile, everything else neutral. */
    public static Relation getRelation(Player source, Entity target) {
        if (source == null || target == null) return Relation.NEUTRAL;
        if (source == target) return Relation.FRIENDLY;
        if (source instanceof ServerPlayer player && target instanceof Player) {
            PartySavedData.PartyInstance party = PartySavedData.get(player.m_284548_().m_7654_()).getPartyOf(player.m_20148_());
            if (party != null && party.getMembers().contains(target.m_20148_())) return Relation.FRIENDLY;
        }
        return target instanceof Enemy ? Relation.HOSTILE : Relation.NEUTRAL;
    }
}
