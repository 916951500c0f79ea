package com.alviren.kaipath;

import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.host.DestroyerHost;

import net.minecraft.server.level.ServerPlayer;

/**
 * Single boundary between KaiPath and Ultra's optional God of Destruction system.
 *
 * <p>Runtime failures from the Ultra API are treated as the player holding no Destroyer rank.</p>
 */
public final class UltraDestroyerCompat {
    private UltraDestroyerCompat() {}

    /**
     * Returns whether the player currently carries a usable God of Destruction path.
     */
    public static boolean activeDestroyer(ServerPlayer player) {
        try {
            // Any rank other than NONE counts here, not just DESTROYER. A RuntimeException from
            // Ultra is read as holding no rank, so callers get false instead of an exception.
            return DestroyerPath.INSTANCE.rank(player) != DestroyerHost.Rank.NONE;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Returns whether the player specifically owns the God of Destruction rank.
     */
    public static boolean isGodOfDestruction(ServerPlayer player) {
        try {
            // Only the DESTROYER rank matches. Any other non-NONE rank returns false here but true
            // from activeDestroyer.
            return DestroyerPath.INSTANCE.rank(player) == DestroyerHost.Rank.DESTROYER;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Returns whether the player holds a Kai rank or has earned the Corrupt Kai path.
     */
    public static boolean activeKai(ServerPlayer player) {
        KaiProfile profile = KaiService.profile(player);
        KaiRank rank = profile.rank;
        // The three ranks and an earned Corrupt Kai path each count on their own. A Corrupt Kai
        // with some other rank still reports true.
        return rank == KaiRank.CANDIDATE
                || rank == KaiRank.TRAINING
                || rank == KaiRank.SUPREME_KAI
                || CorruptKaiService.earned(profile);
    }

    /**
     * Returns whether the divine path lock blocks the Destroyer path for this player.
     */
    public static boolean blocksDestroyer(ServerPlayer player) {
        return DivinePathLock.blocks(player, DivinePathLock.Path.DESTROYER);
    }

    /**
     * Returns whether the divine path lock rejects the Destroyer path for this player.
     */
    public static boolean rejectDestroyer(ServerPlayer player) {
        return DivinePathLock.reject(player, DivinePathLock.Path.DESTROYER);
    }
}
