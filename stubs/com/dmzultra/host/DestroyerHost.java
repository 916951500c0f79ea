// Stand-in for DMZ Ultra: DestroyerHost (Destroyer ranks, path requests and the per-universe seat registry).
package com.dmzultra.host;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class DestroyerHost {
    private DestroyerHost() {}

    /** Ordered: kaipath compares ordinals. */
    public enum Rank { NONE, CANDIDATE, APPRENTICE, DESTROYER }

    public enum Request { BEGIN_CANDIDACY, PLEDGE, TRAIN, ACCEPT_APPRENTICESHIP, SEEK_SEAT, RESIGN }

    public record Seat(UUID player, UUID character) {}

    /** One Destroyer seat per universe (1..12), saved with the overworld. */
    public static final class Seats extends SavedData {
        private final Map<Integer, Seat> seats = new HashMap<>();

        public static Seats get(MinecraftServer server) {
            return server.m_129783_().m_8895_().m_164861_(Seats::load, Seats::new, "dmzultra_destroyer_seats");
        }

        public Seat seat(int universe) { return seats.get(universe); }

        public void seat(int universe, Seat seat) {
            if (seat == null) seats.remove(universe); else seats.put(universe, seat);
            m_77762_();
        }

        /** Frees every seat the player holds; returns whether one was freed. */
        public boolean vacate(UUID player) {
            boolean changed = seats.values().removeIf(seat -> seat.player().equals(player));
            if (changed) m_77762_();
            return changed;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag root) {
            ListTag list = new ListTag();
            seats.forEach((universe, seat) -> {
                CompoundTag t = new CompoundTag();
                t.m_128405_("Universe", universe);
                t.m_128362_("Player", seat.player());
                t.m_128362_("Character", seat.character());
                list.add(t);
            });
            root.m_128365_("Seats", list);
            return root;
        }

        public static Seats load(CompoundTag root) {
            Seats data = new Seats();
            for (Tag entry : root.m_128437_("Seats", 10)) {
                CompoundTag t = (CompoundTag) entry;
                data.seats.put(t.m_128451_("Universe"), new Seat(t.m_128342_("Player"), t.m_128342_("Character")));
            }
            return data;
        }
    }
}
