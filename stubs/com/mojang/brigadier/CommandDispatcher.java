// Stand-in for brigadier: CommandDispatcher, a small working dispatcher: registers command trees, parses a typed
// line against them (literals, typed arguments, requirements), runs the command reached and reports what went wrong.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String INCORRECT_ARGUMENT = "Incorrect argument for command";
    private static final String TRAILING_DATA = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /**
     * Returns the node now held by the tree, which is the earlier node when a command of the same
     * name was registered before; brigadier returns the freshly built node, which merging leaves
     * outside the tree.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /** Parses the line (without a leading slash) and runs the command it reaches; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(input, source);
        StringReader reader = parse.reader;
        if (reader.canRead()) {
            if (parse.errors.size() == 1) throw parse.errors.values().iterator().next();
            throw new CommandSyntaxException(parse.path.isEmpty() ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT,
                    input, reader.getCursor());
        }
        if (parse.command == null) throw new CommandSyntaxException(UNKNOWN_COMMAND, input, reader.getCursor());
        // Runs the reached command once with only the source and the parsed arguments; brigadier's
        // execute also follows redirects and forks and returns the count of forked successes.
        return parse.command.run(new CommandContext<>(source, parse.arguments));
    }

    private Parse<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), source, new Parse<>(new StringReader(input)));
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source, Parse<S> sofar) {
        int cursor = original.getCursor();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : relevantNodes(node, original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original.getString());
            reader.setCursor(cursor);
            Object value;
            try {
                value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') throw reader.error(TRAILING_DATA);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            Parse<S> next = sofar.with(child, value, reader);
            if (reader.canRead() && reader.getCursor() + 1 < reader.getString().length()) {
                reader.skip();
                potentials.add(parseNodes(child, reader, source, next));
            } else {
                potentials.add(next);
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort(Comparator.<Parse<S>>comparingInt(p -> p.reader.canRead() ? 1 : 0)
                    .thenComparingInt(p -> p.errors.isEmpty() ? 0 : 1));
            return potentials.get(0);
        }
        Parse<S> failed = sofar.copyAt(original);
        failed.errors.putAll(errors);
        return failed;
    }

    /** A literal that matches the next word exactly hides every other child; otherwise all argument children are tried. */
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().equals(word)) return List.of(child);
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private static final class Parse<S> {
        final StringReader reader;
        final List<CommandNode<S>> path = new ArrayList<>();
        final Map<String, Object> arguments = new LinkedHashMap<>();
        final Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        Command<S> command;

        Parse(StringReader reader) {
            this.reader = reader;
        }

        Parse<S> copyAt(StringReader reader) {
            Parse<S> copy = new Parse<>(reader);
            copy.path.addAll(path);
            copy.arguments.putAll(arguments);
            copy.command = command;
            return copy;
        }

        Parse<S> with(CommandNode<S> node, Object value, StringReader reader) {
            Parse<S> next = copyAt(reader);
            next.path.add(node);
            if (value != null) next.arguments.put(node.getName(), value);
            next.command = node.getCommand();
            return next;
        }
    }
}
