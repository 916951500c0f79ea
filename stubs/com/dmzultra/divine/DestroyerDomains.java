// Stand-in for DMZ Ultra: DestroyerDomains, the per-universe Destroyer menu (actions, assignment, view).
package com.dmzultra.divine;

import com.butterjaffa.noeabosses.DestroyerAction;
import com.butterjaffa.noeabosses.DestroyerRank;
import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.host.DestroyerHost;
import com.dmzultra.multiverse.MultiverseService;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class DestroyerDomains {
    private static final Map<UUID, Integer> VIEWS = new ConcurrentHashMap<>();

    private DestroyerDomains() {}

    /** Runs a menu action from a Destroyer NPC (masterId = its entity id); true when handled. */
    public static boolean handle(ServerPlayer player, DestroyerAction action, int masterId) {
        int universe = universeOf(player);
        if (action == DestroyerAction.OPEN) {
            sendView(player, universe, null);
            return true;
        }
        DestroyerHost.Request request = action == DestroyerAction.BEGIN_CANDIDACY ? DestroyerHost.Request.BEGIN_CANDIDACY
                : action == DestroyerAction.TRAIN_WITH_WHIS || action == DestroyerAction.ATTEMPT_NEXT_TRIAL ? DestroyerHost.Request.TRAIN
                : action == DestroyerAction.ACCEPT_APPRENTICESHIP ? DestroyerHost.Request.ACCEPT_APPRENTICESHIP
                : action == DestroyerAction.SEEK_APPOINTMENT ? DestroyerHost.Request.SEEK_SEAT : null;
        if (request == null) return false;
        Optional<Component> refusal = DestroyerPath.INSTANCE.request(player, request, universe);
        sendView(player, universeOf(player), refusal.orElse(null));
        return true;
    }

    public static boolean assign(ServerPlayer player, int universe, DestroyerRank rank) {
        DestroyerHost.Rank target = rank == DestroyerRank.DESTROYER ? DestroyerHost.Rank.DESTROYER
                : rank == DestroyerRank.APPRENTICE ? DestroyerHost.Rank.APPRENTICE
                : rank == DestroyerRank.CANDIDATE ? DestroyerHost.Rank.CANDIDATE : DestroyerHost.Rank.NONE;
        return DestroyerPath.assign(player, universe, target);
    }

    /** Shows the universe's Destroyer menu; a message is shown to the player with it. */
    public static void sendView(ServerPlayer player, int universe, Component message) {
        VIEWS.put(player.m_20148_(), universe);
        if (message != null) player.m_213846_(message);
    }

    public static Integer universeOf(ServerPlayer player) {
        int served = DestroyerPath.INSTANCE.universeOf(player);
        return served >= 1 && served <= 12 ? served : MultiverseService.here(player);
    }
}
