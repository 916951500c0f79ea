/*
 * Helps trace which code sends the Supreme Kai term-end chat message to a player. When capture
 * gets a matching message it stores a timestamp and up to ten formatted stack frames per player
 * UUID in a concurrent map and notifies operators. The /kai admin debug office command then prints
 * the player's Kai profile, the world's link settings, where the mod's classes were loaded from
 * and the last captured frames. Captures live only in this static map, so they last only while the
 * server process runs.
 */
package com.alviren.kaipath;

import com.mojang.brigadier.CommandDispatcher;

import java.security.CodeSource;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class KaiOfficeDiagnostics
{
    private record Incident(long time, List<String> callers)
    {
    }

    private static final Map<UUID, Incident> INCIDENTS = new ConcurrentHashMap<>();

    private KaiOfficeDiagnostics()
    {
    }

    public static boolean isTermEndMessage(Component message)
    {
        // Matches by substring of the rendered text, so any message containing the phrase counts;
        // null gives false.
        return message != null && message.getString().contains("Your Supreme Kai term has ended with the linked God of Destruction term");
    }

    public static List<String> callers()
    {
        // Frames of this class and of ServerPlayer are skipped, and the first ten remaining,
        // nearest caller first, are kept.
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .filter(frame -> !frame.getClassName().equals(KaiOfficeDiagnostics.class.getName())
                        && !frame.getClassName().equals(ServerPlayer.class.getName()))
                .limit(10).map(KaiOfficeDiagnostics::format).toList());
    }

    /**
     * Produces class.method:line [location], where location is the code source URL of the frame's
     * class, or unknown source when there is none or the lookup throws a SecurityException.
     */
    private static String format(StackWalker.StackFrame frame)
    {
        String location = "unknown source";
        try
        {
            CodeSource source = frame.getDeclaringClass().getProtectionDomain().getCodeSource();
            if (source != null)
            {
                location = source.getLocation().toString();
            }
        }
        catch (SecurityException ignored)
        {
        }
        return frame.getClassName() + "." + frame.getMethodName() + ":" + frame.getLineNumber() + " [" + location
                + "]";
    }

    public static void capture(ServerPlayer player, Component message)
    {
        if (!isTermEndMessage(message))
        {
            return;
        }

        long now = System.currentTimeMillis();
        Incident previous = INCIDENTS.get(player.m_20148_());
        // Ignore repeats within a second so the first sender stays recorded
        if (previous != null && now - previous.time() < 1000L)
        {
            return;
        }

        Incident incident = new Incident(now, callers());
        INCIDENTS.put(player.m_20148_(), incident);
        // The capture is stored for every player, but only those at permission level 2 or higher
        // get the chat notice.
        if (player.m_20310_(2))
        {
            player.m_213846_(Component.m_237113_(
                    "[Kai Debug] Term-end sender captured. Run /kai admin debug office to inspect it."));
        }
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        // Restricted to sources at permission level 2; without a player argument the report covers
        // the player running the command.
        dispatcher.register(Commands.m_82127_("kai")
                .then(Commands.m_82127_("admin").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("debug")
                                .then(Commands.m_82127_("office")
                                        .executes(context -> report(context.getSource(),
                                                context.getSource().m_81375_()))
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(context -> report(context.getSource(),
                                                        EntityArgument.m_91474_(context, "player"))))))));
    }

    /**
     * Always returns 1; when nothing was captured it prints a prompt to reproduce the problem
     * instead of frames.
     */
    private static int report(CommandSourceStack source, ServerPlayer player)
    {
        KaiProfile profile = KaiService.profile(player);
        KaiSavedData settings = KaiSavedData.get(player.m_284548_());
        line(source, "Diagnostic build 1.3.7 | " + player.m_36316_().getName() + " | rank="
                + profile.rank + " | office=" + profile.pool + " | bond=" + profile.divineBond);
        line(source, "Divine Link=" + settings.divineLinkEnabled() + " | Shared Fate Demotion="
                + settings.sharedFateDemotion());

        // The code source of DivineLinkService shows which jar the running mod classes came from.
        CodeSource origin = DivineLinkService.class.getProtectionDomain().getCodeSource();
        line(source, "Kai Path loaded from " + (origin == null ? "unknown source" : origin.getLocation()));

        Incident incident = INCIDENTS.get(player.m_20148_());
        if (incident == null)
        {
            line(source, "No term-end sender captured this session. Reproduce the appointment rollback, then run this command again.");
        }
        else
        {
            line(source, "Last term-end message at " + Instant.ofEpochMilli(incident.time()));
            for (String caller : incident.callers())
            {
                line(source, caller);
            }
        }
        return 1;
    }

    private static void line(CommandSourceStack source, String text)
    {
        // The false argument keeps each line with the command source instead of broadcasting it to
        // other operators.
        source.m_288197_(() -> Component.m_237113_("[Kai Debug] " + text), false);
    }
}
