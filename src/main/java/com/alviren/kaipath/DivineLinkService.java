/*
 * Links each universe's Supreme Kai with the player holding that universe's Destroyer seat and
 * uses the link for bond points, paired deaths and a shared energy-pool percentage. universePool()
 * normalises pool strings in several spellings to "universe_N" (1..12), and lookups in both
 * directions compare those. destroyerAssignment() and onlineDestroyer() go from a Kai to the seat
 * holder, while destroyerPool() and supremeProfile() go from a Destroyer back to the Supreme Kai
 * profile in KaiSavedData. Bond is stored on the Supreme Kai's profile and grows only while both
 * are online, in the same level and within the configured radius.
 */
package com.alviren.kaipath;

import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.host.DestroyerHost;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Resolves plain-data Kai/Destroyer links and server-authoritative divine-bond progress */
public final class DivineLinkService {
    public static final int SHARED_FATE_THRESHOLD = 75;
    public static final double BOND_RANGE = 48D;

    private DivineLinkService() {}

    /** Current Destroyer assignment for an Ultra universe. */
    public record DestroyerPartner(java.util.UUID playerId, String lastKnownName,
                                   String poolId, DestroyerHost.Rank rank) {}

    /**
     * Set only while propagateDeath() kills the partner; static, so it is shared across the whole
     * server.
     */
    private static boolean propagatingDeath = false;

    public static DestroyerPartner destroyerAssignment(ServerPlayer supreme) {
        // A Kai without a valid universe pool has no partner.
        String poolId = universePool(KaiService.profile(supreme).pool);
        if (poolId == null) return null;
        /* universePool guarantees the form universe_N, N in 1..12 */
        int universe = Integer.parseInt(poolId.substring("universe_".length()));
        /* the seat's character id, when known, is used to look up the roster name */
        java.util.UUID ownerCharacter = DestroyerPath.INSTANCE.seatHolderCharacter(supreme.f_8924_, universe).orElse(null);
        java.util.UUID playerId = DestroyerPath.INSTANCE.seatHolder(supreme.f_8924_, universe).orElse(null);
        // No seat holder means no assignment, even when a character id is known.
        if (playerId == null) return null;
        // The roster name lookup prefers the character id and falls back to the player id.
        String name = DivineCharacters.name(supreme.f_8924_, ownerCharacter != null ? ownerCharacter : playerId);
        // The pool id uses the destroyer.dmzultra. prefix, which universePool() also accepts.
        return new DestroyerPartner(playerId, name, "destroyer.dmzultra." + universe,
                DestroyerHost.Rank.DESTROYER);
    }

    /** Pool of a Destroyer-ranked assignment; null otherwise. */
    public static String destroyerPool(DestroyerPartner assignment) {
        // Only Destroyer-rank assignments map to a pool; null or any other rank gives null.
        return assignment != null && assignment.rank() == DestroyerHost.Rank.DESTROYER
                ? UltraUniverseCompat.destroyerPoolFor(assignment.poolId()) : null;
    }

    public static String destroyerPool(ServerPlayer destroyer) {
        // A player who is not a God of Destruction gets null, so supremeProfile() finds nothing
        // for them.
        if (!UltraDestroyerCompat.isGodOfDestruction(destroyer)) return null;
        int universe = DestroyerPath.INSTANCE.universeOf(destroyer);
        // Allows 1..13 here; supremeProfile() then passes the result through universePool(), which
        // keeps only 1..12.
        return universe >= 1 && universe <= 13 ? "universe_" + universe : null;
    }

    /** Online player holding the Destroyer seat of this Kai's universe, or null. */
    public static ServerPlayer onlineDestroyer(ServerPlayer supreme) {
        DestroyerPartner assignment = destroyerAssignment(supreme);
        // Null when the seat holder is offline.
        return assignment == null ? null : supreme.f_8924_.m_6846_().m_11259_(assignment.playerId());
    }

    public static ServerPlayer onlineSupreme(ServerPlayer destroyer) {
        KaiProfile supreme = supremeProfile(destroyer);
        return supreme == null ? null : DivineCharacters.player(destroyer.f_8924_, supreme.player);
    }

    public static KaiProfile supremeProfile(ServerPlayer kaiOrDestroyer) {
        // The roster pool comes from the player's Destroyer universe, so this form resolves only
        // for a Destroyer.
        return supremeProfile(destroyerPool(kaiOrDestroyer),
                KaiSavedData.get(kaiOrDestroyer.m_284548_()).profiles());
    }

    /** exact Supreme Kai of this one universe; never the first Supreme Kai of the server */
    static KaiProfile supremeProfile(String rosterPool, Iterable<KaiProfile> profiles) {
        String pool = universePool(rosterPool);
        if (pool == null) return null;
        for (KaiProfile profile : profiles) {
            // The first SUPREME_KAI profile whose normalised pool equals the requested one wins;
            // e.g. roster pool universe_7 matches a Kai stored as dmzultra:universe_7.
            if (profile.rank == KaiRank.SUPREME_KAI && pool.equals(universePool(profile.pool))) return profile;
        }
        return null;
    }

    public static String supremeName(ServerPlayer any) {
        KaiProfile supreme = supremeProfile(any);
        if (supreme == null) return "Unappointed";
        return DivineCharacters.name(any.f_8924_, supreme.player);
    }

    public static String destroyerName(ServerPlayer kai) {
        DestroyerPartner assignment = destroyerAssignment(kai);
        if (assignment == null) return "Unappointed";
        /* fall back to the raw player id when no name is known */
        if (assignment.lastKnownName() != null && !assignment.lastKnownName().isBlank())
            return assignment.lastKnownName();
        return assignment.playerId().toString();
    }

    public static void awardKaiActionBond(ServerPlayer kai, String kind) {
        KaiSavedData data = KaiSavedData.get(kai.m_284548_());
        if (!data.divineLinkEnabled()) return;
        if (KaiService.profile(kai).rank != KaiRank.SUPREME_KAI) return;

        ServerPlayer destroyer = onlineDestroyer(kai);
        double range = data.divineBondRadius();
        // Squared distance is compared with the radius squared; a partner who is offline, in
        // another level or out of range earns nothing.
        if (destroyer == null || destroyer.m_9236_() != kai.m_9236_()
                || destroyer.m_20280_(kai) > range * range) return;

        // Restoration and balance have their own amounts; every other kind uses the creation
        // amount.
        int amount = switch (kind) {
            case "restoration" -> data.bondRestoration();
            case "balance" -> data.bondBalance();
            default -> data.bondCreation();
        };
        addBond(kai, amount);
    }

    public static void awardDestroyerActionBond(ServerPlayer destroyer, int amount) {
        KaiSavedData data = KaiSavedData.get(destroyer.m_284548_());
        if (!data.divineLinkEnabled()) return;
        ServerPlayer supreme = onlineSupreme(destroyer);
        if (supreme == null) return;
        DestroyerPartner assignment = destroyerAssignment(supreme);
        // Only the actual seat holder of that Kai's universe can add bond.
        if (assignment == null || !assignment.playerId().equals(destroyer.m_20148_())) return;
        double range = data.divineBondRadius();
        // The bond is added to the Supreme Kai's profile, not the Destroyer's.
        if (supreme.m_9236_() == destroyer.m_9236_() && supreme.m_20280_(destroyer) <= range * range) addBond(supreme, amount);
    }

    public static String universePool(String pool) {
        if (pool == null || pool.isBlank()) return null;
        // Trimmed and lower-cased first, so the prefix checks ignore case and surrounding spaces.
        String normalized = pool.trim().toLowerCase(Locale.ROOT);
        // Longer prefixes are tested first; "universe" alone would also match "universe_" and
        // leave the underscore.
        if (normalized.startsWith("destroyer.dmzultra."))
            normalized = normalized.substring("destroyer.dmzultra.".length());
        else if (normalized.startsWith("dmzultra:universe_"))
            normalized = normalized.substring("dmzultra:universe_".length());
        else if (normalized.startsWith("universe_"))
            normalized = normalized.substring("universe_".length());
        else if (normalized.startsWith("universe"))
            normalized = normalized.substring("universe".length());
        // Only one or two digits pass; e.g. universe3 gives universe_3, 07 gives universe_7,
        // universe_13 gives null.
        if (!normalized.matches("[0-9]{1,2}")) return null;
        int universe = Integer.parseInt(normalized);
        return universe >= 1 && universe <= 12 ? "universe_" + universe : null;
    }

    private static void addBond(ServerPlayer supreme, int amount) {
        KaiSavedData data = KaiSavedData.get(supreme.m_284548_());
        KaiProfile profile = data.profile(supreme);
        int before = profile.divineBond;
        // Capped at 100, and the data is marked dirty only when the value changed, so an
        // already-full bond causes no save.
        profile.divineBond = Math.min(100, profile.divineBond + amount);
        if (profile.divineBond != before) data.dirty();
    }

    public static void onKaiRemoved(ServerPlayer formerKai) {
        // no link state to clean up
    }

    public static void reconcileSharedFate(ServerPlayer player) {
        // no shared-fate state to reconcile
    }

    public static void propagateDeath(ServerPlayer dead) {
        if (propagatingDeath) return; /* paired deaths must not recurse */
        KaiSavedData data = KaiSavedData.get(dead.m_284548_());
        // Both the divine link and the life link must be enabled.
        if (!data.divineLinkEnabled() || !data.lifeLinkEnabled()) return;

        ServerPlayer other = null;
        KaiProfile profile = KaiService.profile(dead);
        // A dead Supreme Kai takes their online Destroyer along; a dead God of Destruction takes
        // their Supreme Kai.
        if (profile.rank == KaiRank.SUPREME_KAI) {
            other = onlineDestroyer(dead);
        } else if (UltraDestroyerCompat.isGodOfDestruction(dead)) {
            other = onlineSupreme(dead);
        }
        // Nothing happens when the partner is offline or already dead.
        if (other == null || !other.m_6084_()) return;

        propagatingDeath = true;
        try {
            // The server-wide broadcast and the partner's own message go out before the kill.
            MutableComponent message = Component.m_237113_(other.m_36316_().getName()
                    + " died because their life link with " + dead.m_36316_().getName() + " was severed.");
            other.f_8924_.m_6846_().m_240416_(message, false);
            other.m_213846_(Component.m_237113_("Your life link with "
                    + dead.m_36316_().getName() + " caused you to die."));
            other.m_6074_();
        } finally {
            // Clearing the flag in finally keeps later deaths propagating even if the kill throws.
            propagatingDeath = false;
        }
    }

    /** Operator-configured percentage represented by the linked pair's shared Ultra pool */
    public static int sharedDestroyerPoolPercent() {
        try {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) return 0;
            // Returns the configured percent from the level of the first online active Destroyer
            // whose level allows shared-fate boosts and whose Supreme Kai's bond reaches the
            // threshold; otherwise 0.
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                /* only active Destroyers count */
                if (!UltraDestroyerCompat.activeDestroyer(player)) continue;
                KaiSavedData data = KaiSavedData.get(player.m_284548_());
                if (!data.sharedFateBoosts()) continue;
                KaiProfile supreme = supremeProfile(player);
                // E.g. with a threshold of 75, a bond of 80 qualifies and 74 does not.
                if (supreme != null && supreme.divineBond >= data.sharedFateThreshold()) {
                    return data.sharedEnergyPoolPercent();
                }
            }
            return 0;
        } catch (Throwable ignored) {
            /* any failure in the Ultra integration counts as no shared pool */
            return 0;
        }
    }
}
