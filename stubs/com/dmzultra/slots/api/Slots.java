// Stand-in for DMZ Ultra: Slots, the character-slot API (several characters per account, one active).
package com.dmzultra.slots.api;

import com.dmzultra.ledger.SlotKey;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Every slot, the first included, gets a stable character id derived from account and slot, so a
 * character id never equals its account UUID. Switching slots (select) swaps the
 * player's PlayerPersisted data, so every Ultra system sees the new character's own state.
 */
public final class Slots {
    private static volatile boolean enabled = true;

    private Slots() {}

    public static boolean enabled() { return enabled; }

    public static SlotKey key(ServerPlayer player) {
        int slot = enabled ? Data.get(player.f_8924_).account(player.m_20148_()).active : 0;
        return new SlotKey(player.m_20148_(), slot);
    }

    public static UUID characterId(ServerPlayer player) {
        return characterId(key(player));
    }

    public static UUID characterId(SlotKey key) {
        return UUID.nameUUIDFromBytes(("dmzultra:slot:" + key.account() + ":" + key.slot()).getBytes(StandardCharsets.UTF_8));
    }

    /** Finds the slot a character id belongs to among the accounts the server knows; an account id gives its first slot. */
    public static Optional<SlotKey> keyOf(UUID character) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (character == null || server == null) return Optional.empty();
        Data data = Data.get(server);
        if (data.accounts.containsKey(character) || server.m_6846_().m_11259_(character) != null)
            return Optional.of(new SlotKey(character, 0));
        for (Map.Entry<UUID, Account> account : data.accounts.entrySet())
            for (int slot : account.getValue().slots.keySet()) {
                SlotKey key = new SlotKey(account.getKey(), slot);
                if (characterId(key).equals(character)) return Optional.of(key);
            }
        return Optional.empty();
    }

    public static List<SlotSummary> summaries(MinecraftServer server, UUID account) {
        Account known = Data.get(server).accounts.get(account);
        List<SlotSummary> result = new ArrayList<>();
        if (known != null) known.slots.forEach((slot, s) ->
                result.add(new SlotSummary(new SlotKey(account, slot), s.name, s.lastPlayed, s.deleted)));
        return result;
    }

    /** The online player currently playing that character. */
    public static Optional<ServerPlayer> onlineCharacter(MinecraftServer server, UUID character) {
        for (ServerPlayer player : server.m_6846_().m_11314_())
            if (characterId(player).equals(character)) return Optional.of(player);
        return Optional.empty();
    }

    public static String displayName(MinecraftServer server, SlotKey key) {
        Account account = Data.get(server).accounts.get(key.account());
        Slot slot = account == null ? null : account.slots.get(key.slot());
        if (slot != null && !slot.name.isEmpty()) return slot.name;
        if (key.slot() == 0) {
            var profile = server.m_129927_().m_11002_(key.account());
            if (profile.isPresent()) return profile.get().getName();
        }
        return "Character " + (key.slot() + 1);
    }

    /**
     * Switches the player to a slot (creating it with the given name if new): the current
     * character's PlayerPersisted data is stored and the chosen slot's data is loaded.
     */
    public static void select(ServerPlayer player, int slot, String name) {
        Data data = Data.get(player.f_8924_);
        Account account = data.account(player.m_20148_());
        CompoundTag root = player.getPersistentData();
        account.slot(account.active).persisted = root.m_128469_("PlayerPersisted").m_6426_();
        Slot target = account.slot(slot);
        if (name != null && !name.isEmpty()) target.name = name;
        target.deleted = false;
        target.lastPlayed = System.currentTimeMillis();
        account.active = slot;
        root.m_128365_("PlayerPersisted", target.persisted.m_6426_());
        data.m_77762_();
    }

    private static final class Slot {
        String name = "";
        long lastPlayed;
        boolean deleted;
        CompoundTag persisted = new CompoundTag();
    }

    private static final class Account {
        int active;
        final Map<Integer, Slot> slots = new TreeMap<>();

        Slot slot(int index) {
            return slots.computeIfAbsent(index, i -> {
                Slot s = new Slot();
                s.lastPlayed = System.currentTimeMillis();
                return s;
            });
        }
    }

    private static final class Data extends SavedData {
        final Map<UUID, Account> accounts = new HashMap<>();

        static Data get(MinecraftServer server) {
            return server.m_129783_().m_8895_().m_164861_(Data::load, Data::new, "dmzultra_slots");
        }

        Account account(UUID id) {
            Account account = accounts.get(id);
            if (account == null) {
                account = new Account();
                account.slot(0);
                accounts.put(id, account);
                m_77762_();
            }
            return account;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag root) {
            ListTag list = new ListTag();
            accounts.forEach((id, account) -> account.slots.forEach((index, slot) -> {
                CompoundTag t = new CompoundTag();
                t.m_128362_("Account", id);
                t.m_128405_("Slot", index);
                t.m_128379_("Active", account.active == index);
                t.m_128359_("Name", slot.name);
                t.m_128356_("LastPlayed", slot.lastPlayed);
                t.m_128379_("Deleted", slot.deleted);
                t.m_128365_("Persisted", slot.persisted);
                list.add(t);
            }));
            root.m_128365_("Slots", list);
            return root;
        }

        static Data load(CompoundTag root) {
            Data data = new Data();
            for (Tag entry : root.m_128437_("Slots", 10)) {
                CompoundTag t = (CompoundTag) entry;
                Account account = data.accounts.computeIfAbsent(t.m_128342_("Account"), id -> new Account());
                Slot slot = account.slot(t.m_128451_("Slot"));
                slot.name = t.m_128461_("Name");
                slot.lastPlayed = t.m_128454_("LastPlayed");
                slot.deleted = t.m_128471_("Deleted");
                slot.persisted = t.m_128469_("Persisted");
                if (t.m_128471_("Active")) account.active = t.m_128451_("Slot");
            }
            return data;
        }
    }
}
