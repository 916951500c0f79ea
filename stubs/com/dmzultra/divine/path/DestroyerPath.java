// Stand-in for DMZ Ultra: DestroyerPath, the God of Destruction path (rank, universe, energy, seats).
package com.dmzultra.divine.path;

import com.dmzultra.UltraData;
import com.dmzultra.host.DestroyerHost;
import com.dmzultra.ledger.SlotKey;
import com.dmzultra.multiverse.MultiverseService;
import com.dmzultra.slots.api.Slots;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player state lives in PlayerPersisted/dmzultra_destroyer (Rank, Universe, Energy, Training,
 * Pledged, Hakai); the Destroyer seat of each universe lives in DestroyerHost.Seats.
 */
public final class DestroyerPath {
    public static final DestroyerPath INSTANCE = new DestroyerPath();
    static final String TAG = "dmzultra_destroyer";
    private static volatile boolean enabled = true;

    private DestroyerPath() {}

    public static boolean enabled() { return enabled; }

    public static void setEnabled(boolean value) { enabled = value; }

    public DestroyerHost.Rank rank(ServerPlayer player) {
        String stored = UltraData.get(player, TAG).m_128461_("Rank");
        for (DestroyerHost.Rank rank : DestroyerHost.Rank.values()) if (rank.name().equals(stored)) return rank;
        return DestroyerHost.Rank.NONE;
    }

    /** The universe the player serves, or 0 without a path. */
    public int universeOf(ServerPlayer player) {
        return UltraData.get(player, TAG).m_128451_("Universe");
    }

    /** The served universe when valid, otherwise the universe the player is in. */
    public static int resolveUniverse(ServerPlayer player) {
        int served = INSTANCE.universeOf(player);
        return served >= 1 && served <= 12 ? served : MultiverseService.here(player);
    }

    public Optional<UUID> seatHolder(MinecraftServer server, int universe) {
        DestroyerHost.Seat seat = DestroyerHost.Seats.get(server).seat(universe);
        return seat == null ? Optional.empty() : Optional.of(seat.player());
    }

    public Optional<UUID> seatHolderCharacter(MinecraftServer server, int universe) {
        DestroyerHost.Seat seat = DestroyerHost.Seats.get(server).seat(universe);
        return seat == null ? Optional.empty() : Optional.of(seat.character());
    }

    /**
     * Sets a rank in a universe. DESTROYER takes that universe's seat (refused when another
     * character holds it); any other rank gives up seats the player held. NONE clears the path.
     */
    public static boolean assign(ServerPlayer player, int universe, DestroyerHost.Rank rank) {
        if (!enabled || rank == null) return false;
        DestroyerHost.Seats seats = DestroyerHost.Seats.get(player.f_8924_);
        if (rank == DestroyerHost.Rank.NONE) {
            seats.vacate(player.m_20148_());
            UltraData.remove(player, TAG);
            return true;
        }
        if (universe < 1 || universe > 12) return false;
        UUID character = Slots.characterId(SlotKey.of(player));
        if (rank == DestroyerHost.Rank.DESTROYER) {
            DestroyerHost.Seat seat = seats.seat(universe);
            if (seat != null && !seat.character().equals(character)) return false;
            seats.vacate(player.m_20148_());
            seats.seat(universe, new DestroyerHost.Seat(player.m_20148_(), character));
        } else {
            seats.vacate(player.m_20148_());
        }
        CompoundTag tag = UltraData.get(player, TAG);
        tag.m_128359_("Rank", rank.name());
        tag.m_128405_("Universe", universe);
        tag.m_128405_("Energy", Math.min(tag.m_128451_("Energy"), cap(rank)));
        UltraData.put(player, TAG, tag);
        return true;
    }

    public int energy(ServerPlayer player) {
        return UltraData.get(player, TAG).m_128451_("Energy");
    }

    public int energyCap(ServerPlayer player) {
        return cap(rank(player));
    }

    private static int cap(DestroyerHost.Rank rank) {
        return switch (rank) {
            case NONE -> 0;
            case CANDIDATE -> 100;
            case APPRENTICE -> 500;
            case DESTROYER -> 1000;
        };
    }

    public void giveEnergy(ServerPlayer player, int amount) {
        CompoundTag tag = UltraData.get(player, TAG);
        long next = Math.max(0L, (long) tag.m_128451_("Energy") + amount);
        tag.m_128405_("Energy", (int) Math.min(energyCap(player), next));
        UltraData.put(player, TAG, tag);
    }

    public boolean spendEnergy(ServerPlayer player, int amount) {
        CompoundTag tag = UltraData.get(player, TAG);
        if (amount < 0 || tag.m_128451_("Energy") < amount) return false;
        tag.m_128405_("Energy", tag.m_128451_("Energy") - amount);
        UltraData.put(player, TAG, tag);
        return true;
    }

    public Optional<Component> request(ServerPlayer player, DestroyerHost.Request request, int universe) {
        return request(player, request, universe, 0);
    }

    /** Runs one step of the path; a present result is the refusal. */
    public Optional<Component> request(ServerPlayer player, DestroyerHost.Request request, int first, int second) {
        if (!enabled) return refuse("The Destroyer Path is disabled.");
        DestroyerHost.Rank rank = rank(player);
        CompoundTag tag = UltraData.get(player, TAG);
        int universe = first >= 1 && first <= 12 ? first : resolveUniverse(player);
        switch (request) {
            case BEGIN_CANDIDACY -> {
                if (rank != DestroyerHost.Rank.NONE) return refuse("You already walk the Destroyer Path.");
                assign(player, universe, DestroyerHost.Rank.CANDIDATE);
                return done(player, "You are now a Destroyer candidate of Universe " + universe + ".");
            }
            case PLEDGE -> {
                if (rank != DestroyerHost.Rank.CANDIDATE) return refuse("Only candidates can pledge.");
                tag.m_128379_("Pledged", true);
                UltraData.put(player, TAG, tag);
                return done(player, "You pledged yourself to Destruction.");
            }
            case TRAIN -> {
                if (rank == DestroyerHost.Rank.NONE || rank == DestroyerHost.Rank.DESTROYER)
                    return refuse("There is no training for you on this path.");
                tag.m_128405_("Training", tag.m_128451_("Training") + 1);
                UltraData.put(player, TAG, tag);
                return done(player, "Training session " + tag.m_128451_("Training") + " complete.");
            }
            case ACCEPT_APPRENTICESHIP -> {
                if (rank != DestroyerHost.Rank.CANDIDATE || !tag.m_128471_("Pledged") || tag.m_128451_("Training") < 3)
                    return refuse("Pledge and train three times before apprenticeship.");
                assign(player, universeOf(player), DestroyerHost.Rank.APPRENTICE);
                return done(player, "You are now a Destroyer apprentice.");
            }
            case SEEK_SEAT -> {
                if (rank != DestroyerHost.Rank.APPRENTICE || tag.m_128451_("Training") < 6)
                    return refuse("Only a trained apprentice may seek the seat.");
                if (!assign(player, universeOf(player), DestroyerHost.Rank.DESTROYER))
                    return refuse("The seat of Universe " + universeOf(player) + " is held by another.");
                return done(player, "You are the God of Destruction of Universe " + universeOf(player) + ".");
            }
            case RESIGN -> {
                reset(player);
                return done(player, "You left the Destroyer Path.");
            }
        }
        return refuse("Unknown request.");
    }

    /** Clears the path and frees any seat. */
    public void reset(ServerPlayer player) {
        DestroyerHost.Seats.get(player.f_8924_).vacate(player.m_20148_());
        UltraData.remove(player, TAG);
    }

    private static Optional<Component> refuse(String text) {
        return Optional.of(Component.m_237113_(text));
    }

    private static Optional<Component> done(ServerPlayer player, String text) {
        player.m_213846_(Component.m_237113_(text));
        return Optional.empty();
    }
}
