/*
 * Registers the /destroyeradmin command, gated by the given permission level, with a help
 * subcommand and "rank <player> <rank> [universe]". assign checks in order that the Destroyer Path
 * is enabled, that the rank word parses and that the universe is within 1–12, taking a default
 * from the target when none is given. It then refuses any rank other than NONE when the universe's
 * seat belongs to a different character, and only after all of that calls DestroyerPath.assign.
 * Success returns 1, and every failure goes through fail, which sends an error message and returns
 * 0.
 */
package com.alviren.kaipath;

import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.host.DestroyerHost;
import com.dmzultra.ledger.SlotKey;
import com.dmzultra.slots.api.Slots;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

public final class DestroyerAdminCommands {
  private DestroyerAdminCommands() {
  }

  public static void register(CommandDispatcher<CommandSourceStack> dispatcher, int permissionLevel) {
    dispatcher.register(Commands.m_82127_("destroyeradmin")
        .requires(source -> source.m_6761_(permissionLevel))
        .executes(context -> help(context.getSource()))
        .then(Commands.m_82127_("help").executes(context -> help(context.getSource())))
        .then(Commands.m_82127_("rank")
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .then(Commands.m_82129_("rank", StringArgumentType.word())
                    .suggests((context, suggestions) -> {
                      // These suggestions are the same words parseRank accepts.
                      for (String rank : new String[]{"none", "candidate", "apprentice", "destroyer"})
                        suggestions.suggest(rank);
                      return suggestions.buildFuture();
                    })
                    .executes(context -> assign(context.getSource(),
                        EntityArgument.m_91474_(context, "player"),
                        StringArgumentType.getString(context, "rank"), null))
                    .then(Commands.m_82129_("universe", IntegerArgumentType.integer(1, 12))
                        .suggests((context, suggestions) -> {
                          for (int universe = 1; universe <= 12; universe++)
                            suggestions.suggest(universe);
                          return suggestions.buildFuture();
                        })
                        .executes(context -> assign(context.getSource(),
                            EntityArgument.m_91474_(context, "player"),
                            StringArgumentType.getString(context, "rank"),
                            IntegerArgumentType.getInteger(context, "universe"))))))));
  }

  /**
   * Trims and lowercases with Locale.ROOT, so " Destroyer " parses. Null or an unknown word gives
   * null, which assign reports as a failure.
   */
  static DestroyerHost.Rank parseRank(String raw) {
    if (raw == null)
      return null;
    return switch (raw.trim().toLowerCase(Locale.ROOT)) {
      case "none" -> DestroyerHost.Rank.NONE;
      case "candidate" -> DestroyerHost.Rank.CANDIDATE;
      case "apprentice" -> DestroyerHost.Rank.APPRENTICE;
      case "destroyer" -> DestroyerHost.Rank.DESTROYER;
      default -> null;
    };
  }

  /**
   * A null holder means the seat is empty. A holder equal to the target is allowed, so moving the
   * target within their own seat, such as from candidate to destroyer, passes.
   */
  static boolean occupiedByOtherCharacter(UUID seatHolderCharacter, UUID targetCharacter) {
    return seatHolderCharacter != null && !seatHolderCharacter.equals(targetCharacter);
  }

  private static int assign(CommandSourceStack source, ServerPlayer target, String rawRank, Integer requestedUniverse) {
    if (!DestroyerPath.enabled())
      return fail(source, "DMZ Ultra's Destroyer Path is disabled.");
    DestroyerHost.Rank rank = parseRank(rawRank);
    if (rank == null)
      return fail(source, "Rank must be none, candidate, apprentice, or destroyer.");
    // An explicit universe always wins over the derived default.
    int universe = requestedUniverse == null ? defaultUniverse(target) : requestedUniverse;
    if (universe < 1 || universe > 12)
      return fail(source, "Universe must be between 1 and 12.");
    // NONE skips the seat check, because resigning cannot take someone else's seat.
    if (rank != DestroyerHost.Rank.NONE) {
      UUID seatedCharacter = DestroyerPath.INSTANCE.seatHolderCharacter(target.f_8924_, universe).orElse(null);
      UUID targetCharacter = Slots.characterId(SlotKey.of(target));
      if (occupiedByOtherCharacter(seatedCharacter, targetCharacter)) {
        // Turns the holder's id into a profile name for the message, falling back to "another
        // character" when no name is found.
        String holder = DestroyerPath.INSTANCE.seatHolder(target.f_8924_, universe)
            .flatMap(id -> target.f_8924_.m_129927_().m_11002_(id))
            .map(GameProfile::getName)
            .orElse("another character");
        return fail(source, "Universe " + universe + " already has a Destroyer seat held by "
            + holder + ". Their seat was left unchanged.");
      }
    }
    // The path itself can still refuse after all local checks pass, and then the command fails
    // with the rank and player named.
    if (!DestroyerPath.assign(target, universe, rank))
      return fail(source, "DMZ Ultra could not assign " + rank.name().toLowerCase(Locale.ROOT)
          + " to " + target.m_36316_().getName() + ".");
    String result = rank == DestroyerHost.Rank.NONE
        ? "Removed " + target.m_36316_().getName() + " from the Destroyer Path."
        : "Set " + target.m_36316_().getName() + " to " + rank.name().toLowerCase(Locale.ROOT)
            + " in Universe " + universe + ".";
    source.m_288197_(() -> KaiMessages.admin(result), true);
    return 1;
  }

  /**
   * Prefers the target's current universe, then the resolved one, then 1. For example, a current
   * value of 0 and a resolved value of 13 both fall outside 1–12, so the result is 1.
   */
  private static int defaultUniverse(ServerPlayer player) {
    int current = DestroyerPath.INSTANCE.universeOf(player);
    if (current >= 1 && current <= 12)
      return current;
    int resolved = DestroyerPath.resolveUniverse(player);
    return resolved >= 1 && resolved <= 12 ? resolved : 1;
  }

  private static int help(CommandSourceStack source) {
    source.m_288197_(() -> KaiMessages.admin(
        "/destroyeradmin rank <player> <none|candidate|apprentice|destroyer> [universe 1-12]"), false);
    source.m_288197_(() -> KaiMessages.admin(
        "Occupied seats are never displaced; assigning the target's existing seat is allowed, and rank none resigns them."), false);
    return 1;
  }

  private static int fail(CommandSourceStack source, String message) {
    source.m_81352_(KaiMessages.error(message));
    return 0;
  }
}
