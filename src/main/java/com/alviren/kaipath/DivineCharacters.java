/*
 * Wraps the optional slots API so the rest of the code can key data by character or account, find
 * online players and resolve display names. Each slots call sits behind slotsActive and a catch of
 * Throwable. On failure it falls back to the player UUID or the stored key, or to an empty, null
 * or false result. online, player and name first try the stored key as a plain player UUID before
 * asking slots for an online character.
 */
package com.alviren.kaipath;

import com.dmzultra.ledger.SlotKey;
import com.dmzultra.slots.api.SlotSummary;
import com.dmzultra.slots.api.Slots;
import com.mojang.authlib.GameProfile;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Resolves character and account keys, falling back to the player UUID when slots are unavailable. */
public final class DivineCharacters {
  private DivineCharacters() {
  }

  /**
   * The installed check runs before Slots is touched, and any throwable from Slots.enabled counts
   * as disabled.
   */
  public static boolean slotsActive() {
    if (!UltraCompatConfig.installed())
      return false;
    try {
      return Slots.enabled();
    } catch (Throwable ignored) {
      return false;
    }
  }

  public static UUID key(Player player) {
    // A player that is not a ServerPlayer always uses its own UUID.
    return player instanceof ServerPlayer serverPlayer ? key(serverPlayer) : player.m_20148_();
  }

  public static UUID key(ServerPlayer player) {
    if (!slotsActive())
      return player.m_20148_();
    try {
      return Slots.characterId(player);
    } catch (Throwable ignored) {
      return player.m_20148_();
    }
  }

  public static UUID account(ServerPlayer player) {
    if (!slotsActive())
      return player.m_20148_();
    try {
      return Slots.key(player).account();
    } catch (Throwable ignored) {
      return player.m_20148_();
    }
  }

  /**
   * With slots off, a stored key is its own account. With slots on, a key that slots does not know
   * gives null, not the key.
   */
  public static UUID accountOf(UUID storedKey) {
    if (storedKey == null)
      return null;
    if (!slotsActive())
      return storedKey;
    try {
      return Slots.keyOf(storedKey).map(SlotKey::account).orElse(null);
    } catch (Throwable ignored) {
      return null;
    }
  }

  /**
   * Null never matches, not even another null.
   */
  public static boolean sameAccount(UUID a, UUID b) {
    return a != null && a.equals(b);
  }

  /**
   * Marks a profile row keyed by the account itself, where player and account are equal.
   */
  public static boolean isAccountKeyRow(KaiProfile profile) {
    return profile.account != null && profile.account.equals(profile.player);
  }

  public static Optional<UUID> lastPlayedCharacter(MinecraftServer server, UUID account) {
    if (account == null || !slotsActive() || server == null)
      return Optional.empty();
    try {
      List<SlotSummary> summaries = Slots.summaries(server, account);
      if (summaries == null)
        return Optional.empty();
      // Deleted slots are skipped and the largest lastPlayed wins; with values 100 and 250, the
      // slot at 250 is returned.
      return summaries.stream().filter(summary -> !summary.deleted())
          .max(Comparator.comparingLong(SlotSummary::lastPlayed))
          .map(summary -> Slots.characterId(summary.key()));
    } catch (Throwable ignored) {
      return Optional.empty();
    }
  }

  public static boolean online(MinecraftServer server, UUID storedKey) {
    if (server == null || storedKey == null)
      return false;
    // A direct match on the key as a player UUID answers true even when slots are off.
    if (server.m_6846_().m_11259_(storedKey) != null)
      return true;
    if (!slotsActive())
      return false;
    try {
      return Slots.onlineCharacter(server, storedKey).isPresent();
    } catch (Throwable ignored) {
      return false;
    }
  }

  /**
   * The online player of a stored key: the player itself, else the online character through slots.
   */
  public static ServerPlayer player(MinecraftServer server, UUID storedKey) {
    if (server == null || storedKey == null)
      return null;
    ServerPlayer online = server.m_6846_().m_11259_(storedKey);
    if (online != null || !slotsActive())
      return online;
    try {
      return Slots.onlineCharacter(server, storedKey).orElse(null);
    } catch (Throwable ignored) {
      return null;
    }
  }

  /**
   * Tries the name in order: online player, online slot character, slot display name, then the
   * profile name, and finally the key's string form.
   */
  public static String name(MinecraftServer server, UUID storedKey) {
    if (server == null || storedKey == null)
      return "another character";
    ServerPlayer online = server.m_6846_().m_11259_(storedKey);
    if (online != null)
      return online.m_36316_().getName();
    if (slotsActive()) {
      try {
        Optional<ServerPlayer> character = Slots.onlineCharacter(server, storedKey);
        if (character.isPresent())
          return character.get().m_36316_().getName();
        Optional<SlotKey> slotKey = Slots.keyOf(storedKey);
        if (slotKey.isPresent())
          return Slots.displayName(server, slotKey.get());
      } catch (Throwable ignored) {
      }
    }
    // Also reached when a slots call throws, since the catch leaves the fallback to this line.
    return server.m_129927_().m_11002_(storedKey).map(GameProfile::getName).orElseGet(storedKey::toString);
  }
}
