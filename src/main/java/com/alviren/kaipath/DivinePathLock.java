/*
 * Decides whether a player may join or advance one of three divine paths: Kai, Angel or Destroyer.
 * Two checks combine. conflict tests the player's own active paths against the target under two
 * exclusivity toggles. accountConflict looks for another character of the same account that
 * already holds any path. reject runs both and messages the player about the first hit, while
 * blocks runs them silently. heldPaths gathers the account's holdings from Kai saved profiles and,
 * only when the Ultra compat is installed, also from Destroyer seats and Angel office rows.
 */
package com.alviren.kaipath;

import com.dmzultra.divine.path.DestroyerPath;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side mutual-exclusion checks for the independent divine paths.
 */
public final class DivinePathLock {
    public enum Path { KAI, ANGEL, DESTROYER }

    private DivinePathLock() {}

    public static boolean reject(ServerPlayer player, Path target) {
        // The player's own path conflict is checked first, so when both checks would fail only the
        // own-path message is sent.
        Path active = conflict(player, target);
        if (active == null) {
            AccountConflict sibling = accountConflict(player, target);
            if (sibling == null) return false;
            KaiService.msg(player, sibling.holder() + "'s character already follows the "
                    + name(sibling.path()) + " path. Only one character per account may follow a divine path, so the " + name(target) + " path is unavailable.");
            return true;
        }
        KaiService.msg(player, "Your active " + name(active) + " path prevents "
                + "you from joining or advancing the " + name(target) + " path. Resign from "
                + "your current path first.");
        return true;
    }

    /**
     * Because of the short-circuit, accountConflict runs only when there is no own-path conflict;
     * that skips its profile lookup and Angel office refresh.
     */
    public static boolean blocks(ServerPlayer player, Path target) {
        return conflict(player, target) != null || accountConflict(player, target) != null;
    }

    private static Path conflict(ServerPlayer player, Path target) {
        // legacy guards only the Kai and Destroyer pair, while ultra extends exclusivity to every
        // pair involving Angel. With both off, nothing is read from the player.
        boolean legacy = KaiSavedData.get(player.m_284548_()).kaiDestroyerExclusivity();
        boolean ultra = UltraCompatConfig.get(player.m_284548_()).pathExclusivity();
        if (!legacy && !ultra) return null;
        // The ultra guard on the Angel argument skips reading Angel NBT when only legacy is on,
        // since Angel conflicts need ultra anyway.
        return conflict(target, legacy, ultra,
                UltraDestroyerCompat.activeKai(player),
                ultra && activeAngel(player.getPersistentData()),
                UltraDestroyerCompat.activeDestroyer(player));
    }

    static Path conflict(Path target, boolean legacy, boolean ultra,
                         boolean kai, boolean angel, boolean destroyer) {
        // Example: target KAI with legacy on, ultra off and an active Destroyer yields DESTROYER.
        // The same player targeting ANGEL gets null, because Angel pairs need ultra. When two
        // paths clash, Destroyer or Kai is reported ahead of Angel.
        return switch (target) {
            case KAI -> {
                if ((legacy || ultra) && destroyer) yield Path.DESTROYER;
                if (ultra && angel) yield Path.ANGEL;
                yield null;
            }
            case DESTROYER -> {
                if ((legacy || ultra) && kai) yield Path.KAI;
                if (ultra && angel) yield Path.ANGEL;
                yield null;
            }
            case ANGEL -> {
                if (ultra && kai) yield Path.KAI;
                if (ultra && destroyer) yield Path.DESTROYER;
                yield null;
            }
        };
    }

    /** A second non-resigned Kai/Angel/Destroyer character tied to the same account. */
    public record AccountConflict(Path path, String holder) {}

    /** One non-resigned divine path owned by one character known to this server. */
    public record HeldPath(UUID characterKey, UUID account, Path path, String holder) {}

    /**
     * One-per-account guard: finds another character of the same account
     * that already holds a divine path.
     */
    public static AccountConflict accountConflict(ServerPlayer player, Path target) {
        if (!UltraCompatConfig.get(player.m_284548_()).onePerAccount()) return null;
        // This profile call runs before the key and account are read; its return value is
        // discarded.
        KaiSavedData.get(player.m_284548_()).profile(player);
        UUID key = DivineCharacters.key(player), account = DivineCharacters.account(player);
        return occupiedBySibling(account, key, heldPaths(player, account), target);
    }

    static AccountConflict occupiedBySibling(UUID account, UUID character,
                                             List<HeldPath> held, Path target) {
        // Without an account id no sibling can be matched, so the guard passes.
        if (account == null) return null;
        for (HeldPath row : held) {
            if (row.account() == null || !row.account().equals(account)) continue;
            // Rows of the player's own character are skipped. If the character key is null, no row
            // is skipped this way and any same-account row counts. The first remaining row in list
            // order is returned.
            if (character != null && character.equals(row.characterKey())) continue;
            return new AccountConflict(row.path(), row.holder());
        }
        return null;
    }

    static List<HeldPath> heldPaths(ServerPlayer player, UUID account) {
        MinecraftServer server = player.f_8924_;
        List<HeldPath> held = new ArrayList<>();
        UUID playerCharacter = DivineCharacters.key(player);
        for (KaiProfile p : KaiSavedData.get(player.m_284548_()).profiles()) {
            if (!activeKaiRow(p)) continue;
            UUID character = p.player;
            // The account is looked up from the character first; the account stored on the profile
            // is the fallback.
            UUID owner = DivineCharacters.accountOf(character);
            if (owner == null) owner = p.account;
            // Only rows of the requested account and of another character are kept, so the
            // player's own Kai rank never counts as a sibling.
            if (owner != null && owner.equals(account)
                    && !character.equals(playerCharacter))
                held.add(new HeldPath(character, account, Path.KAI,
                        DivineCharacters.name(server, character)));
        }
        if (UltraCompatConfig.installed()) {
            // Any failure while reading seats ends the seat loop but keeps the rows already added,
            // so the result can be partial.
            try {
                // Destroyer seats are indexed by universe 1..12.
                for (int universe = 1; universe <= 12; universe++) {
                    UUID holder = DestroyerPath.INSTANCE.seatHolder(server, universe).orElse(null);
                    // The seat holder is compared with the account id, and then the seat's
                    // character decides whether it belongs to someone else. A seat with no
                    // recorded character still counts and is named after the holder.
                    if (holder == null || !holder.equals(account)) continue;
                    UUID source = DestroyerPath.INSTANCE.seatHolderCharacter(server, universe).orElse(null);
                    if (source == null || !source.equals(playerCharacter))
                        held.add(new HeldPath(source, account, Path.DESTROYER,
                                DivineCharacters.name(server, source != null ? source : holder)));
                }
            } catch (Throwable ignored) {
                // Never deny because the optional DMZUltra API is unavailable.
            }
            // Office data is refreshed before it is read.
            refreshAngelOffices(server);
            for (AngelOfficeData.Holder h : AngelOfficeData.get(player.m_284548_()).holders()) {
                // Holders with neither a stage nor a career rank above zero hold no Angel path.
                if (h.stage() <= 0 && h.career() <= 0) continue;
                // When the row has no character the player id is used, and the owner falls back to
                // that id itself when no account is known. Such a holder then matches only when
                // that id equals the account.
                UUID character = h.character() != null ? h.character() : h.player();
                UUID owner = DivineCharacters.accountOf(character);
                if (owner == null) owner = character;
                if (owner != null && owner.equals(account)
                        && !character.equals(playerCharacter))
                    held.add(new HeldPath(character, account, Path.ANGEL,
                            h.name()));
            }
        }
        return held;
    }

    private static void refreshAngelOffices(MinecraftServer server) {
        try {
            AngelOfficeData.get(server.m_129783_()).refresh(server);
        } catch (Throwable ignored) {
            // The persisted office rows remain the fallback.
        }
    }

    private static boolean activeKaiRow(KaiProfile profile) {
        // Candidate, Training and Supreme Kai ranks, or an earned Corrupt Kai standing, count as
        // holding the Kai path; other ranks do not.
        return profile.rank == KaiRank.CANDIDATE
                || profile.rank == KaiRank.TRAINING
                || profile.rank == KaiRank.SUPREME_KAI
                || CorruptKaiService.earned(profile);
    }

    // Reads DMZUltra's Angel path stage and career rank straight from persisted NBT.
    static boolean activeAngel(CompoundTag persistentData) {
        // Either a stage above zero in dmzultra_angel_path or a rank above zero in
        // dmzultra_angel_career under PlayerPersisted marks the Angel path as active.
        CompoundTag persisted = persistentData.m_128469_("PlayerPersisted");
        return persisted.m_128469_("dmzultra_angel_path").m_128451_("stage") > 0
                || persisted.m_128469_("dmzultra_angel_career").m_128451_("rank") > 0;
    }

    /**
     * Display names used in both rejection messages.
     */
    private static String name(Path path) {
        return switch (path) {
            case KAI -> "Kai";
            case DESTROYER -> "Destroyer";
            case ANGEL -> "Angel";
        };
    }
}
