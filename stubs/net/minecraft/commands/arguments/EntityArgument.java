// Stand-in for Minecraft 1.20.1: EntityArgument, a single-player argument: a player name, a UUID, or @s / @p / @r.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    /** What was typed: a player name or UUID, or one of the selectors @s, @p, @r. */
    public record Selector(String text) {
        ServerPlayer resolve(CommandSourceStack source) throws CommandSyntaxException {
            // Any source may use selectors here, unlike Minecraft, which requires permission level
            // 2 for them.
            PlayerList players = source.m_81377_().m_6846_();
            ServerPlayer found = switch (text) {
                case "@s" -> source.m_81373_() instanceof ServerPlayer self ? self : null;
                case "@p" -> players.m_11314_().stream()
                        .filter(p -> p.m_9236_() == source.m_81372_())
                        .min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(source.m_81371_()))).orElse(null);
                case "@r" -> {
                    List<ServerPlayer> all = players.m_11314_();
                    yield all.isEmpty() ? null : all.get(ThreadLocalRandom.current().nextInt(all.size()));
                }
                default -> byNameOrId(players, text);
            };
            if (found == null) throw new CommandSyntaxException("No player was found");
            return found;
        }

        private static ServerPlayer byNameOrId(PlayerList players, String text) {
            ServerPlayer named = players.m_11255_(text);
            if (named != null || text.length() != 36) return named;
            try {
                return players.m_11259_(UUID.fromString(text));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    private EntityArgument() {
    }

    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).resolve(context.getSource());
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.canRead() ? String.valueOf(reader.peek()) : "";
            if (kind.isEmpty() || !"sprae".contains(kind)) {
                throw reader.error("Unknown selector type '@" + kind + "'");
            }
            reader.skip();
            if (kind.equals("a") || kind.equals("e")) {
                reader.setCursor(start);
                throw reader.error("Only one player is allowed, but the provided selector allows more than one");
            }
            // Bracketed arguments such as "@p[limit=1]" stay unread, unlike Minecraft, which
            // parses them.
            return new Selector("@" + kind);
        }
        String name = reader.readUnquotedString();
        // Any non-empty word passes as a name here, while Minecraft also rejects a name over 16
        // characters that is not a UUID.
        if (name.isEmpty()) throw reader.error("Invalid name or UUID");
        return new Selector(name);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Suggestions ignore the typed prefix, unlike Minecraft, which filters them by it.
        for (String selector : new String[]{"@p", "@r", "@s"}) builder.suggest(selector);
        if (context.getSource() instanceof CommandSourceStack source && source.m_81377_() != null)
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) builder.suggest(player.m_36316_().getName());
        return builder.buildFuture();
    }
}
