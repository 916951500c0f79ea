/*
 * Registers the /kai command tree: a meditation status query for any player, and an admin branch
 * gated by permission level 2 that reads and edits this world's meditation teaching data. Every
 * admin handler looks up MeditationTrainingData through data(), changes it, then sends feedback,
 * often by reprinting the settings summary from settings(). Numeric edits go through
 * Settings.with, which clamps them. God-form overrides are first checked by GodFormResolver, and
 * only its canonical description is stored.
 */
package com.alviren.kaipath;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.SkillsConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;

public final class MeditationTrainingCommands {
    /**
     * This set is both the tab-completion list for "set" and the whitelist that set() checks, so a
     * new key must appear here and also be handled in Settings.with to be usable.
     */
    public static final Set<String> SETTINGS = Set.of("potential", "mastery", "radius", "potential_minutes", "mastery_minutes", "mastery_amount");
    private MeditationTrainingCommands() {}

    /**
     * Bare "meditation" and "meditation status" run the same handler. Brigadier rejects values
     * outside 0..100000 before Settings clamps them further, so "set radius 500" parses and is
     * stored as 128.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("kai")
            .then(Commands.m_82127_("meditation").executes(c -> status(c.getSource()))
                .then(Commands.m_82127_("status").executes(c -> status(c.getSource()))))
            .then(Commands.m_82127_("admin").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("meditation").executes(c -> settings(c.getSource()))
                    .then(Commands.m_82127_("config").executes(c -> {
                        KaiNetwork.openMeditationConfig(c.getSource().m_81375_());
                        return 1;
                    }))
                    .then(Commands.m_82127_("set").then(Commands.m_82129_("setting", StringArgumentType.word()).suggests((c, b) -> {
                        SETTINGS.forEach(b::suggest);
                        return b.buildFuture();
                    }).then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0, 100000)).executes(c -> set(c.getSource(), StringArgumentType.getString(c, "setting"), DoubleArgumentType.getDouble(c, "value"))))))
                    .then(Commands.m_82127_("reset").executes(c -> {
                        // Reset replaces only the six settings with their defaults. Race overrides
                        // and learner progress are kept, and the new values are echoed back.
                        data(c.getSource()).settings(MeditationTrainingData.Settings.defaults());
                        return settings(c.getSource());
                    }))
                    .then(Commands.m_82127_("form").then(Commands.m_82129_("race", StringArgumentType.word())
                        .then(Commands.m_82129_("kind", StringArgumentType.word()).suggests((c, b) -> {
                            b.suggest("form");
                            b.suggest("stack");
                            return b.buildFuture();
                        }).then(Commands.m_82129_("group", StringArgumentType.word()).then(Commands.m_82129_("form", StringArgumentType.word()).executes(c -> override(c.getSource(), StringArgumentType.getString(c, "race"), StringArgumentType.getString(c, "kind"), StringArgumentType.getString(c, "group"), StringArgumentType.getString(c, "form"))))))))
                    .then(Commands.m_82127_("clearform").then(Commands.m_82129_("race", StringArgumentType.word()).executes(c -> {
                        // A null value removes the race's stored override, which restores
                        // automatic selection. The race is lowercased inside
                        // MeditationTrainingData.override, so case does not matter.
                        data(c.getSource()).override(StringArgumentType.getString(c, "race"), null);
                        c.getSource().m_288197_(() -> KaiMessages.admin("Automatic god-form selection restored."), true);
                        return 1;
                    })))
                    .then(Commands.m_82127_("resetprogress").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                        // This drops every progress entry for the player's UUID at once, across
                        // all track keys, not just one track.
                        data(c.getSource()).resetProgress(EntityArgument.m_91474_(c, "player").m_20148_());
                        c.getSource().m_288197_(() -> KaiMessages.admin("Partial meditation teaching progress reset."), true);
                        return 1;
                    }))))));
    }

    private static MeditationTrainingData data(CommandSourceStack source) { return MeditationTrainingData.get(source.m_81372_()); }

    /**
     * Each line from MeditationTrainingService.status is sent as its own message, and the command
     * reports success whatever the line count.
     */
    private static int status(CommandSourceStack source) throws CommandSyntaxException {
        for (String line : MeditationTrainingService.status(source.m_81375_())) source.m_288197_(() -> KaiMessages.admin(line), false);
        return 1;
    }

    /**
     * The bare admin command, set and reset all share this summary, so every change echoes the
     * stored values after clamping rather than the raw input.
     */
    private static int settings(CommandSourceStack source) {
        MeditationTrainingData.Settings settings = data(source).settings();
        source.m_288197_(() -> KaiMessages.admin("Meditation teaching: radius " + settings.radius()
            + " | Potential " + settings.potential() + " (" + settings.potentialMinutes() + " min/level)"
            + " | God mastery " + settings.mastery() + " (+" + settings.masteryAmount() + "/" + settings.masteryMinutes() + " min)"), false);
        source.m_288197_(() -> KaiMessages.admin("/kai admin meditation config | set <setting> <value> | form <race> <form|stack> <group> <form>"), false);
        return 1;
    }

    private static int set(CommandSourceStack source, String key, double value) {
        // Unknown keys are rejected here because Settings.with would quietly return the settings
        // unchanged, which would look like a successful edit.
        if (!SETTINGS.contains(key)) {
            source.m_81352_(KaiMessages.error("Unknown meditation setting: " + key));
            return 0;
        }
        // Settings is immutable, so the modified copy must be written back through the setter,
        // which also marks the data dirty. A known key is clamped on the way: "set
        // potential_minutes 0" stores 1.
        data(source).settings(data(source).settings().with(key, value));
        return settings(source);
    }

    private static int override(CommandSourceStack source, String race, String kind, String group, String form) {
        race = race.toLowerCase(Locale.ROOT);
        // The three words are joined into one descriptor, so "form a b" becomes "form:a:b". That
        // descriptor is what the resolver receives as the requested target.
        String value = kind + ":" + group + ":" + form;
        SkillsConfig skills = ConfigManager.getSkillsConfig();
        // A separate copy is needed because race is reassigned above, so it cannot be captured by
        // the lambda below.
        String targetRace = race;
        // The resolver gets the race's forms, all stack forms, a skill-permission test that is
        // false when no skills config is loaded, and the descriptor. A null target means
        // rejection, and the reason is shown to the admin.
        GodFormResolver.Resolution result = GodFormResolver.resolve(race, ConfigManager.getAllFormsForRace(race), ConfigManager.getAllStackForms(), type -> skills != null && skills.isSkillAllowedForRace(type, targetRace), value);
        if (result.target() == null) {
            source.m_81352_(KaiMessages.error(result.reason()));
            return 0;
        }
        data(source).override(race, result.target().description());
        source.m_288197_(() -> KaiMessages.admin("First god-form teaching target for " + targetRace + ": " + result.target().description()), true);
        return 1;
    }
}
