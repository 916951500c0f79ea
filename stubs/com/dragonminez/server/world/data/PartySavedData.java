// Stand-in for DragonMineZ: PartySavedData, the player parties saved with the world.
package com.dragonminez.server.world.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class PartySavedData extends SavedData {
    public static class PartyInstance {
        private final UUID partyId;
        private final Set<UUID> members = new LinkedHashSet<>();
        private boolean pvpEnabled;

        PartyInstance(UUID partyId) { this.partyId = partyId; }

        public UUID getPartyId() { return partyId; }
        public boolean isPvpEnabled() { return pvpEnabled; }
        public Set<UUID> getMembers() { return Set.copyOf(members); }
    }

    private final Map<UUID, PartyInstance> parties = new LinkedHashMap<>();

    public static PartySavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(PartySavedData::load, PartySavedData::new, "dragonminez_parties");
    }

    public PartyInstance getPartyOf(UUID player) {
        for (PartyInstance party : parties.values()) if (party.members.contains(player)) return party;
        return null;
    }

    /** A player accepts another's party invitation: it leaves its own party and joins the inviter's, made if needed. */
    public void join(UUID inviter, UUID player) {
        leave(player);
        PartyInstance party = getPartyOf(inviter);
        if (party == null) {
            party = new PartyInstance(UUID.randomUUID());
            party.members.add(inviter);
            parties.put(party.partyId, party);
        }
        party.members.add(player);
        m_77762_();
    }

    /** Removes a player from its party; a party left empty is disbanded. */
    public void leave(UUID player) {
        PartyInstance party = getPartyOf(player);
        if (party == null) return;
        party.members.remove(player);
        if (party.members.isEmpty()) parties.remove(party.partyId);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        for (PartyInstance party : parties.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("Id", party.partyId);
            t.m_128379_("Pvp", party.pvpEnabled);
            ListTag members = new ListTag();
            for (UUID member : party.members) {
                CompoundTag m = new CompoundTag();
                m.m_128362_("Id", member);
                members.add(m);
            }
            t.m_128365_("Members", members);
            list.add(t);
        }
        root.m_128365_("Parties", list);
        return root;
    }

    public static PartySavedData load(CompoundTag root) {
        PartySavedData data = new PartySavedData();
        for (Tag entry : root.m_128437_("Parties", 10)) {
            CompoundTag t = (CompoundTag) entry;
            PartyInstance party = new PartyInstance(t.m_128342_("Id"));
            party.pvpEnabled = t.m_128471_("Pvp");
            List<UUID> members = new ArrayList<>();
            for (Tag m : t.m_128437_("Members", 10)) members.add(((CompoundTag) m).m_128342_("Id"));
            party.members.addAll(members);
            data.parties.put(party.partyId, party);
        }
        return data;
    }
}
