// Stand-in for Minecraft 1.20.1: Vec3Argument, "x y z" where each part is a number or ~ / ~n relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/**
 * Offers no suggestions because listSuggestions is not overridden, unlike Minecraft, which
 * suggests relative "~ ~ ~" coordinates.
 */
public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    /** One axis: an absolute value, or an offset from the source's position when relative. */
    record Axis(boolean relative, double value) {
        double resolve(double origin) { return relative ? origin + value : value; }
    }

    public record Coordinates(Axis x, Axis y, Axis z) {
        Vec3 resolve(Vec3 origin) {
            return new Vec3(x.resolve(origin.f_82479_), y.resolve(origin.f_82480_), z.resolve(origin.f_82481_));
        }
    }

    private Vec3Argument() {
    }

    public static Vec3Argument m_120841_() {
        return new Vec3Argument();
    }

    public static Vec3 m_120844_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().m_81371_());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Axis x = axis(reader, true);
        expectSeparator(reader, start);
        Axis y = axis(reader, false);
        expectSeparator(reader, start);
        return new Coordinates(x, y, axis(reader, true));
    }

    private static void expectSeparator(StringReader reader, int start) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == ' ') {
            reader.skip();
            return;
        }
        reader.setCursor(start);
        throw reader.error("Incomplete (expected 3 coordinates)");
    }

    /** Whole absolute numbers on x and z point at the block centre, as a player typing block coordinates expects. */
    private static Axis axis(StringReader reader, boolean centre) throws CommandSyntaxException {
        // Rejects ^ local coordinates, which Minecraft accepts when all three axes use them.
        if (reader.canRead() && reader.peek() == '^') throw reader.error("Local coordinates are not supported here");
        if (reader.canRead() && reader.peek() == '~') {
            reader.skip();
            boolean more = reader.canRead() && reader.peek() != ' ';
            return new Axis(true, more ? reader.readDouble() : 0);
        }
        if (!reader.canRead() || reader.peek() == ' ') throw reader.error("Expected a coordinate");
        int start = reader.getCursor();
        double value = reader.readDouble();
        boolean whole = reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0;
        return new Axis(false, centre && whole ? value + 0.5 : value);
    }
}
