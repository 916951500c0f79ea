/*
 * Registers the /kai command tree with Brigadier and holds the handlers its nodes call. register
 * builds the admin subtree first as a local builder, then attaches it last under the kai root, and
 * then hands the dispatcher to the destroyer and meditation registrars. Handlers read or edit a
 * player's KaiProfile through KaiService and the level's KaiSavedData through data(s), call
 * dirty() after edits, and push changes out through KaiNetwork or the various sync calls. They
 * report through the command source and return 0 for rejected or no-op requests, and 1 or a count
 * otherwise.
 */
package com.alviren.kaipath;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static-only holder; nothing here keeps state between commands except what the services and saved
 * data hold.
 */
public final class KaiCommands {
    /**
     * The same level gates the admin subtree, the extra line in help, the universe 13 rule in
     * adminRank and the destroyer registrar.
     */
    private static final int OP = 2;

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Several paths reach one handler. The bare admin literal and admin help both run
        // adminHelp. Player info, progression info, trials status and mastery status all run
        // adminStatus. rankCommand is attached under both player and balance. The office begin,
        // train and appoint nodes repeat the top-level admin ones, so changing one copy leaves the
        // others as they were.
        var admin = Commands.m_82127_("admin").requires(s -> s.m_6761_(OP))
                .executes(c -> adminHelp(c.getSource()))
                .then(Commands.m_82127_("help").executes(c -> adminHelp(c.getSource())))
                .then(HakaiAuraService.command())
                .then(Commands.m_82127_("summon")
                        .then(Commands.m_82129_("universe", IntegerArgumentType.integer(1, 12))
                                .suggests((c, x) -> {
                                    // Suggestions cover exactly the integer(1, 12) bound, so
                                    // summon never offers universe 13, although rankCommand
                                    // accepts it.
                                    for (int u = 1; u <= 12; u++) x.suggest(u);
                                    // The future completes with the suggestions added above;
                                    // Brigadier still enforces the integer bounds when parsing.
                                    return x.buildFuture();
                                })
                                .executes(c -> summonMentor(c.getSource(),
                                        IntegerArgumentType.getInteger(c, "universe"),
                                        c.getSource().m_81371_()))
                                .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                        .executes(c -> summonMentor(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "universe"),
                                                Vec3Argument.m_120844_(c, "pos"))))))
                .then(Commands.m_82127_("config").executes(c -> {KaiNetwork.openAdminConfig(c.getSource().m_81375_()); return 1;}))
                .then(Commands.m_82127_("ultra").requires(s -> UltraCompatConfig.installed())
                        .executes(c -> {KaiNetwork.openUltraConfig(c.getSource().m_81375_()); return 1;}))
                .then(Commands.m_82127_("blacklist").executes(c -> {KaiNetwork.openCreationBlacklist(c.getSource().m_81375_()); return 1;})
                        .then(Commands.m_82127_("open").executes(c -> {KaiNetwork.openCreationBlacklist(c.getSource().m_81375_()); return 1;}))
                        .then(Commands.m_82127_("add").then(Commands.m_82129_("entity", StringArgumentType.greedyString())
                                .suggests((c, x) -> { ForgeRegistries.ENTITY_TYPES.getKeys().forEach(id -> x.suggest(id.toString())); return x.buildFuture(); })
                                .executes(c -> blacklistAdd(c.getSource(), StringArgumentType.getString(c, "entity")))))
                        .then(Commands.m_82127_("remove").then(Commands.m_82129_("entity", StringArgumentType.greedyString())
                                .suggests((c, x) -> { KaiSavedData.get(c.getSource().m_81372_()).creationBlacklist().forEach(x::suggest); return x.buildFuture(); })
                                .executes(c -> blacklistRemove(c.getSource(), StringArgumentType.getString(c, "entity")))))
                        .then(Commands.m_82127_("list").executes(c -> blacklistList(c.getSource())))
                        .then(Commands.m_82127_("clear").executes(c -> blacklistClear(c.getSource()))))
                .then(Commands.m_82127_("player")
                        .then(Commands.m_82127_("info").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> adminStatus(c.getSource(), EntityArgument.m_91474_(c, "player")))))
                        .then(rankCommand())
                        .then(Commands.m_82127_("pardon").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> {KaiService.clearDisqualification(EntityArgument.m_91474_(c, "player")); return 1;})))
                        .then(Commands.m_82127_("reset").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> {KaiService.reset(EntityArgument.m_91474_(c, "player")); return 1;}))))
                .then(Commands.m_82127_("energy")
                        .then(Commands.m_82127_("get").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> energyGet(c.getSource(), EntityArgument.m_91474_(c, "player")))))
                        .then(Commands.m_82127_("refill").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> energyRefill(c.getSource(), EntityArgument.m_91474_(c, "player")))))
                        .then(Commands.m_82127_("set").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                        .executes(c -> energySet(c.getSource(), EntityArgument.m_91474_(c, "player"), IntegerArgumentType.getInteger(c, "amount"))))))
                        .then(Commands.m_82127_("add").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                        .executes(c -> energyAdd(c.getSource(), EntityArgument.m_91474_(c, "player"), IntegerArgumentType.getInteger(c, "amount"))))))
                )
                .then(Commands.m_82127_("progression")
                        .then(Commands.m_82127_("info").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> adminStatus(c.getSource(), EntityArgument.m_91474_(c, "player")))))
                        .then(Commands.m_82127_("trials").then(Commands.m_82127_("reset")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(c -> adminTrialReset(c.getSource(), EntityArgument.m_91474_(c, "player"))))))
                        .then(Commands.m_82127_("mastery").then(Commands.m_82127_("reset")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(c -> adminMasteryReset(c.getSource(), EntityArgument.m_91474_(c, "player")))))))
                .then(Commands.m_82127_("office")
                        .then(Commands.m_82127_("begin").executes(c -> {KaiService.begin(c.getSource().m_81375_()); return 1;}))
                        .then(Commands.m_82127_("train").executes(c -> {KaiService.train(c.getSource().m_81375_()); return 1;}))
                        .then(Commands.m_82127_("appoint").executes(c -> {KaiService.appoint(c.getSource().m_81375_()); return 1;})))
                .then(Commands.m_82127_("balance")
                        .then(Commands.m_82127_("cooldown")
                                .then(Commands.m_82127_("get").executes(c -> balanceCooldownGet(c.getSource())))
                                .then(Commands.m_82127_("set").then(Commands.m_82129_("duration", StringArgumentType.word())
                                        .executes(c -> balanceCooldownSet(c.getSource(), StringArgumentType.getString(c, "duration")))))
                                .then(Commands.m_82127_("check").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(c -> balanceCooldownCheck(c.getSource(), EntityArgument.m_91474_(c, "player")))))
                                .then(Commands.m_82127_("reset").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(c -> balanceCooldownReset(c.getSource(), EntityArgument.m_91474_(c, "player"))))))
                        .then(rankCommand()))
                .then(Commands.m_82127_("trials")
                        .then(Commands.m_82127_("status").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> adminStatus(c.getSource(), EntityArgument.m_91474_(c, "player")))))
                        .then(Commands.m_82127_("reset").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> adminTrialReset(c.getSource(), EntityArgument.m_91474_(c, "player"))))))
                .then(Commands.m_82127_("mastery")
                        .then(Commands.m_82127_("status").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> adminStatus(c.getSource(), EntityArgument.m_91474_(c, "player")))))
                        .then(Commands.m_82127_("reset").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> adminMasteryReset(c.getSource(), EntityArgument.m_91474_(c, "player"))))))
                .then(Commands.m_82127_("disqualification").then(Commands.m_82127_("clear")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> {KaiService.clearDisqualification(EntityArgument.m_91474_(c, "player")); return 1;}))))
                .then(Commands.m_82127_("reset").executes(c -> {KaiService.reset(c.getSource().m_81375_()); return 1;})
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {KaiService.reset(EntityArgument.m_91474_(c, "player")); return 1;})))
                .then(Commands.m_82127_("begin").executes(c -> {KaiService.begin(c.getSource().m_81375_()); return 1;}))
                .then(Commands.m_82127_("train").executes(c -> {KaiService.train(c.getSource().m_81375_()); return 1;}))
                .then(Commands.m_82127_("appoint").executes(c -> {KaiService.appoint(c.getSource().m_81375_()); return 1;}));

        // Bare /kai and /kai status both open the status menu. The player-facing nodes take the
        // ServerPlayer from the source and pass it straight to the named service.
        d.register(Commands.m_82127_("kai")
                .executes(c -> {KaiNetwork.openStatus(c.getSource().m_81375_()); return 1;})
                .then(Commands.m_82127_("status").executes(c -> {KaiNetwork.openStatus(c.getSource().m_81375_()); return 1;}))
                .then(Commands.m_82127_("corruption").executes(c -> {ServerPlayer p=c.getSource().m_81375_(); KaiService.msg(p, CorruptKaiService.status(p)); return 1;}))
                .then(PlanetGravityService.command())
                .then(Commands.m_82127_("affinity").executes(c -> {ServerPlayer p=c.getSource().m_81375_(); KaiService.msg(p, GlindKaiAffinity.status(p)); return 1;}))
                .then(Commands.m_82127_("ledger").executes(c -> { KaiLedgerService.open(c.getSource().m_81375_(), 0); return 1; }))
                .then(Commands.m_82127_("appeals").executes(c -> { KaiLedgerService.pending(c.getSource().m_81375_()); return 1; }))
                .then(appealDecision("accept", true)).then(appealDecision("deny", false))
                .then(Commands.m_82127_("help").executes(c -> help(c.getSource())))
                .then(Commands.m_82127_("kaikai").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(c -> {KaiKaiService.request(c.getSource().m_81375_(), EntityArgument.m_91474_(c, "player")); return 1;})))
                .then(Commands.m_82127_("accept").executes(c -> {KaiKaiService.accept(c.getSource().m_81375_()); return 1;}))
                .then(Commands.m_82127_("decline").executes(c -> {KaiKaiService.decline(c.getSource().m_81375_()); return 1;}))
                .then(Commands.m_82127_("potential").executes(c -> {DivinePotentialService.toggle(c.getSource().m_81375_()); return 1;}))
                .then(Commands.m_82127_("balancegoto").executes(c -> { BalanceService.gotoLastWorld(c.getSource().m_81375_()); return 1; }))
                .then(admin));
        // Runs after the kai tree is registered and passes the same OP level, so destroyer admin
        // nodes use the same threshold.
        DestroyerAdminCommands.register(d, OP);
        MeditationTrainingCommands.register(d);
    }

    /**
     * Builds appeal <action> <planet> <decreeAt> and forwards the fixed accept flag to
     * KaiLedgerService.decide. Both calls return an appeal literal on the root, and Brigadier
     * merges same-named children, so accept and deny sit side by side under /kai appeal. planet
     * may be any long, while decreeAt must be 0 or more.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> appealDecision(String action, boolean accept) {
        return Commands.m_82127_("appeal").then(Commands.m_82127_(action)
                .then(Commands.m_82129_("planet", LongArgumentType.longArg())
                        .then(Commands.m_82129_("decreeAt", LongArgumentType.longArg(0))
                                .executes(c -> { KaiLedgerService.decide(c.getSource().m_81375_(), LongArgumentType.getLong(c, "planet"), LongArgumentType.getLong(c, "decreeAt"), accept); return 1; }))));
    }

    /**
     * A new node is built on each call so it can be attached under two parents. When the universe
     * argument is omitted, adminRank receives 0, which it treats as "no universe given".
     */
    private static LiteralArgumentBuilder<CommandSourceStack> rankCommand() {
        // Suggestions list the six accepted names, and corrupt_kai is among them even though
        // adminRank handles it apart from the enum lookup.
        return Commands.m_82127_("rank").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .then(Commands.m_82129_("rank", StringArgumentType.word())
                        .suggests((c, x) -> { for (String r : new String[]{"none","candidate","training","supreme_kai","disqualified","corrupt_kai"}) x.suggest(r); return x.buildFuture(); })
                        .executes(c -> adminRank(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "rank"), 0))
                        .then(Commands.m_82129_("universe", IntegerArgumentType.integer(1, 13))
                                .suggests((c, x) -> { for (int u = 1; u <= 13; u++) x.suggest(u); return x.buildFuture(); })
                                .executes(c -> adminRank(c.getSource(), EntityArgument.m_91474_(c, "player"),
                                        StringArgumentType.getString(c, "rank"),
                                        IntegerArgumentType.getInteger(c, "universe"))))));
    }

    /**
     * Every line is sent with a false flag, and the last line appears only when the source passes
     * the OP check.
     */
    private static int help(CommandSourceStack s) {
        s.m_288197_(() -> KaiMessages.admin("/kai status - Open your Kai Path menu."), false);
        s.m_288197_(() -> KaiMessages.admin("/kai ledger - Open your universe's Kai Ledger. /kai appeals - Review destruction appeals for your Destroyer office."), false);
        s.m_288197_(() -> KaiMessages.admin("/kai help - Show KaiPath commands available to you."), false);
        s.m_288197_(() -> KaiMessages.admin("/kai affinity - Inspect your Glind Kai Affinity bonuses."), false);
        s.m_288197_(() -> KaiMessages.admin("/kai gravity [set <G>|reset] - Inspect or alter the current Ultra planet's gravity (Kai in Training or Supreme Kai)."), false);
        s.m_288197_(() -> KaiMessages.admin("/kai meditation status - Inspect nearby teachers and saved training progress."), false);
        s.m_288197_(() -> KaiMessages.admin("/kai kaikai <player> - Request Kai Kai teleportation. /kai potential - Toggle Divine Potential."), false);
        s.m_288197_(() -> KaiMessages.admin("/kai balancegoto - Travel to the world you most recently formed with Balance."), false);
        // Non-operators never see the admin hint, matching the requires gate on the admin subtree.
        if (s.m_6761_(OP)) s.m_288197_(() -> KaiMessages.admin("/kai admin help - Show administrator command groups."), false);
        return 1;
    }

    /**
     * Static listing of the admin groups; it shares the false flag used by every read-only handler
     * here.
     */
    private static int adminHelp(CommandSourceStack s) {
        s.m_288197_(() -> KaiMessages.admin("/kai admin hakai-aura [attack|defense <percent>] - Inspect or set Hakai Aura boosts."), false);
        s.m_288197_(() -> KaiMessages.admin("KaiPath Admin: /kai admin <player|progression|office|energy|balance|blacklist|config|ultra|summon>"), false);
        s.m_288197_(() -> KaiMessages.admin("/kai admin summon <universe 1-12> [x y z] - Summon that universe's Kai mentor here or at coordinates."), false);
        s.m_288197_(() -> KaiMessages.admin("player - Inspect/reset players, set ranks, or pardon disqualification."), false);
        s.m_288197_(() -> KaiMessages.admin("/kai admin player rank <player> <rank> [universe 1-13] - Universe 13 is operator self-assignment only."), false);
        s.m_288197_(() -> KaiMessages.admin("progression - Inspect or reset Candidate trials and Training mastery."), false);
        s.m_288197_(() -> KaiMessages.admin("office - Force the begin, training, or Supreme Kai appointment steps for yourself."), false);
        s.m_288197_(() -> KaiMessages.admin("energy - Inspect or modify Creation Energy."), false);
        s.m_288197_(() -> KaiMessages.admin("balance - Inspect/configure/reset Balance cooldowns."), false);
        s.m_288197_(() -> KaiMessages.admin("blacklist - Open or edit the Creation mob blacklist."), false);
        s.m_288197_(() -> KaiMessages.admin("config - Open the Kai server configuration menu."), false);
        s.m_288197_(() -> KaiMessages.admin("/kai admin meditation - Configure Living World teaching and first god-form targets."), false);
        return 1;
    }

    /**
     * Every handler that touches saved data goes through this lookup on the source's level, the
     * same lookup the blacklist remove suggestions use.
     */
    private static KaiSavedData data(CommandSourceStack s) { return KaiSavedData.get(s.m_81372_()); }

    /**
     * Validates the block, creates the mentor, sets its universe, position and home, and then adds
     * it to the level. Each failure sends an error and returns 0 before any later step runs.
     */
    private static int summonMentor(CommandSourceStack source, int universe, Vec3 position) {
        // The home and the reported coordinates use this block position, while the entity itself
        // is placed at the exact Vec3.
        BlockPos block = BlockPos.m_274446_(position);
        // Either check failing stops the command before an entity is created, so no mentor is left
        // half-built at an invalid spot.
        if (!Level.m_46741_(block) || !source.m_81372_().m_46805_(block)) {
            source.m_81352_(KaiMessages.error("Choose a loaded position within world bounds."));
            return 0;
        }
        // The factory can return null, so the result is checked before any setter is called on it.
        KaiMentorEntity kai = KaiMentorRegistry.MENTOR.get().m_20615_(source.m_81372_());
        if (kai == null) {
            source.m_81352_(KaiMessages.error("Could not create the Kai mentor."));
            return 0;
        }
        // The universe is set before spawning, so the entity enters the level already bound to it.
        kai.setUniverse(universe);
        // Face the same direction as the command source, with level pitch.
        kai.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, source.m_81376_().f_82471_, 0f);
        // Home is the block position, not the fractional position passed to the positioning call
        // above.
        kai.setHome(block);
        kai.m_21530_();
        // If the level refuses the entity, the command reports failure and returns 0 instead of
        // the success feedback.
        if (!source.m_81372_().m_7967_(kai)) {
            source.m_81352_(KaiMessages.error("Could not summon the Kai mentor."));
            return 0;
        }
        // The feedback names the entity, its block coordinates and the level's dimension id. It is
        // sent with true, like every state-changing handler here.
        source.m_288197_(() -> KaiMessages.admin("Summoned " + kai.m_7755_().getString()
                + " at " + block.m_123341_() + " " + block.m_123342_() + " " + block.m_123343_()
                + " in " + source.m_81372_().m_46472_().m_135782_() + "."), true);
        return 1;
    }

    /**
     * Rejects both unparsable text and ids missing from the entity type registry. It stores the
     * id's string form, so the stored key is the canonical id rather than the raw text.
     */
    private static int blacklistAdd(CommandSourceStack s, String raw) {
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        if (id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            s.m_81352_(KaiMessages.error("Unknown entity: " + raw));
            return 0;
        }
        boolean changed = data(s).blacklistCreation(id.toString());
        // Broadcast even when nothing changed, so clients get the current list either way.
        KaiNetwork.broadcastCreationBlacklist(s.m_81372_());
        s.m_288197_(() -> KaiMessages.admin(changed ? "Blacklisted from Creation: " + id
                : "Already blacklisted: " + id), true);
        // A duplicate returns 0, so the command result shows whether the set actually grew.
        return changed ? 1 : 0;
    }

    /**
     * Only parsing is checked, not registry membership, so an id whose entity type is no longer
     * registered can still be removed.
     */
    private static int blacklistRemove(CommandSourceStack s, String raw) {
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        if (id == null) {
            s.m_81352_(KaiMessages.error("Invalid entity id: " + raw));
            return 0;
        }
        // changed is false when the id was not present; the broadcast and feedback still run.
        boolean changed = data(s).unblacklistCreation(id.toString());
        KaiNetwork.broadcastCreationBlacklist(s.m_81372_());
        s.m_288197_(() -> KaiMessages.admin(changed ? "Removed Creation blacklist: " + id
                : "Not blacklisted: " + id), true);
        return changed ? 1 : 0;
    }

    /**
     * The result is the entry count, so an empty blacklist returns 0 after printing its empty
     * message.
     */
    private static int blacklistList(CommandSourceStack s) {
        Set<String> set = data(s).creationBlacklist();
        s.m_288197_(() -> KaiMessages.admin(set.isEmpty() ? "Creation blacklist is empty."
                : "Creation blacklist (" + set.size() + "): " + String.join(", ", set)), false);
        return set.size();
    }

    /**
     * Removes the operator entries in one call and rebroadcasts. The count drives both the return
     * value and the wording: 1 gives "entry", and 0 or 3 give "entries".
     */
    private static int blacklistClear(CommandSourceStack s) {
        int n = data(s).clearCreationBlacklist();
        KaiNetwork.broadcastCreationBlacklist(s.m_81372_());
        s.m_288197_(() -> KaiMessages.admin("Cleared " + n + " operator Creation blacklist entr"
                + (n == 1 ? "y" : "ies") + ". Mandatory DMZ Master restrictions remain."), true);
        return n;
    }

    /**
     * A stored 0 is labelled disabled; any other value is shown through
     * BalanceService.formatDuration.
     */
    private static int balanceCooldownGet(CommandSourceStack s) {
        long ms = data(s).balanceCooldownMillis();
        s.m_288197_(() -> KaiMessages.admin("Balance cooldown: " + BalanceService.formatDuration(ms)
                + (ms == 0 ? " (disabled)" : "")), false);
        return 1;
    }

    /**
     * parseDuration returns null for any bad input, so the saved value never changes on an error.
     */
    private static int balanceCooldownSet(CommandSourceStack s, String raw) {
        Long ms = parseDuration(raw);
        if (ms == null) {
            s.m_81352_(KaiMessages.error("Invalid duration. Use values such as 30m, 2h, 90s, or 0."));
            return 0;
        }
        // Written straight into saved data; the setter is responsible for any dirty marking.
        data(s).setBalanceCooldownMillis(ms);
        s.m_288197_(() -> KaiMessages.admin("Balance cooldown set to " + BalanceService.formatDuration(ms) + (ms == 0 ? " (disabled)" : "") + ". No restart required."), true);
        return 1;
    }

    /**
     * Any remaining time of 0 or less counts as ready, so a negative value never prints as a
     * negative duration.
     */
    private static int balanceCooldownCheck(CommandSourceStack s, ServerPlayer p) {
        long left = BalanceService.cooldownRemainingMillis(p);
        s.m_288197_(() -> KaiMessages.admin(p.m_36316_().getName() + ": "
                + (left <= 0 ? "Balance ready" : "Balance cooldown " + BalanceService.formatDuration(left))), false);
        return 1;
    }

    /**
     * Clears the cooldown by zeroing the player's last Balance creation timestamp, then marks the
     * saved data dirty after the profile edit.
     */
    private static int balanceCooldownReset(CommandSourceStack s, ServerPlayer p) {
        KaiService.profile(p).lastBalanceCreationAt = 0L;
        data(s).dirty();
        s.m_288197_(() -> KaiMessages.admin("Reset Balance cooldown for " + p.m_36316_().getName() + "."), true);
        return 1;
    }

    /** Parses "0" or a non-negative number suffixed with h, m or s into milliseconds; null if invalid or overflowing. */
    private static Long parseDuration(String raw) {
        try {
            // Trimming and lower-casing with Locale.ROOT make "2H" parse like "2h" whatever the
            // server locale.
            String v = raw.trim().toLowerCase(Locale.ROOT);
            // Only the exact text "0" takes this path; "0m" also yields 0, through the suffix
            // branch.
            if (v.equals("0")) return 0L;
            long mul;
            // Only the last character selects the unit, so "90ms" ends in s and leaves "90m" for
            // parseLong, which throws and yields null.
            if (v.endsWith("h")) mul = 3_600_000L;
            else if (v.endsWith("m")) mul = 60_000L;
            else if (v.endsWith("s")) mul = 1_000L;
            else return null;
            // Strips the one-character unit, so "90s" gives 90 × 1,000 = 90,000 ms and "2h" gives
            // 2 × 3,600,000 = 7,200,000 ms. A bare "m" leaves an empty string, which parseLong
            // rejects.
            long n = Long.parseLong(v.substring(0, v.length() - 1));
            // Negatives such as "-5m" are rejected. The bound is checked before multiplying, so
            // any n above Long.MAX_VALUE / mul returns null instead of wrapping.
            if (n < 0 || n > Long.MAX_VALUE / mul) return null;
            return n * mul;
        } catch (Exception ignored) { return null; }
    }

    /**
     * Shows stored energy against the cap KaiConfig.effectiveCap computes for the player, saved
     * data and current rank.
     */
    private static int energyGet(CommandSourceStack s, ServerPlayer p) {
        KaiProfile k = KaiService.profile(p);
        s.m_288197_(() -> KaiMessages.admin(p.m_36316_().getName() + ": Creation Energy "
                + k.creationEnergy + " / " + KaiConfig.effectiveCap(p, data(s), k.rank)), false);
        return 1;
    }

    private static int energyRefill(CommandSourceStack s, ServerPlayer p) {
        KaiProfile k = KaiService.profile(p);
        // Only refill requires a rank with Creation Energy; set and add clamp to whatever cap
        // effectiveCap returns.
        if (!k.rank.hasCreationEnergy()) {
            s.m_81352_(KaiMessages.error(p.m_36316_().getName()
                    + " is not on a Kai rank with Creation Energy."));
            return 0;
        }
        // Refill means setting energy to exactly the current cap.
        k.creationEnergy = KaiConfig.effectiveCap(p, data(s), k.rank);
        data(s).dirty();
        s.m_288197_(() -> KaiMessages.admin("Refilled " + p.m_36316_().getName()
                + " to " + k.creationEnergy + " Creation Energy."), true);
        return 1;
    }

    private static int energySet(CommandSourceStack s, ServerPlayer p, int amount) {
        KaiProfile k = KaiService.profile(p);
        long cap = KaiConfig.effectiveCap(p, data(s), k.rank);
        // The amount is clamped to 0..cap: with a cap of 300, 500 stores 300. The argument already
        // enforces a minimum of 0.
        k.creationEnergy = Math.max(0, Math.min(cap, amount));
        data(s).dirty();
        s.m_288197_(() -> KaiMessages.admin("Set " + p.m_36316_().getName()
                + " to " + k.creationEnergy + " / " + cap + " Creation Energy."), true);
        return 1;
    }

    private static int energyAdd(CommandSourceStack s, ServerPlayer p, int amount) {
        KaiProfile k = KaiService.profile(p);
        long cap = KaiConfig.effectiveCap(p, data(s), k.rank);
        // The delta may be negative and the result is clamped. With a cap of 300 and 250 stored,
        // +100 gives 300 and -400 gives 0.
        k.creationEnergy = Math.max(0, Math.min(cap, k.creationEnergy + amount));
        data(s).dirty();
        s.m_288197_(() -> KaiMessages.admin("Adjusted " + p.m_36316_().getName()
                + " to " + k.creationEnergy + " / " + cap + " Creation Energy."), true);
        return 1;
    }

    /**
     * universe 0 means no universe was given. The corrupt_kai path is handled first. Otherwise the
     * method parses the rank, checks that a universe fits the rank, resolves the target pool,
     * checks office capacity, and then rewrites the profile, techniques and nameplate.
     */
    private static int adminRank(CommandSourceStack s, ServerPlayer p, String raw, int universe) {
        // Universe 13 may only be self-assigned by an operator player.
        if (universe == 13 && (!(s.m_81373_() instanceof ServerPlayer issuer)
                || !issuer.m_20148_().equals(p.m_20148_()) || !s.m_6761_(OP))) {
            // Rejects console sources, a player targeting anyone else, and a self-target without
            // the OP level.
            s.m_81352_(KaiMessages.error("Universe 13 can only be assigned by an operator to themselves."));
            return 0;
        }
        // Handled before the enum lookup. The player ends up at rank DISQUALIFIED with the
        // corruption fields set, not at a rank of its own.
        if (raw.trim().equalsIgnoreCase("corrupt_kai")) {
            // A universe argument is refused here because the corrupt path never assigns a pool.
            if (universe != 0) {
                s.m_81352_(KaiMessages.error("A universe cannot be assigned to the corrupt_kai status."));
                return 0;
            }
            KaiSavedData saved = data(s);
            KaiProfile profile = KaiService.profile(p);
            // The rank transition and technique revocation run only once; a player who is already
            // disqualified just gets the corruption fields refreshed.
            if (profile.rank != KaiRank.DISQUALIFIED) {
                // A sitting Supreme Kai is reported to DivineLinkService before the rank changes.
                if (profile.rank == KaiRank.SUPREME_KAI) {
                    DivineLinkService.onKaiRemoved(p);
                }
                profile.rank = KaiRank.DISQUALIFIED;
                profile.glindRegenRemainder = 0;
                DMZTechniqueBridge.revokeKaiTechniques(p);
            }
            // Corruption is marked earned and its energy is filled to the configured CORRUPT_CAP,
            // whatever the previous rank was.
            profile.corruption.earned = true;
            profile.corruption.energy = DivinePowerConfig.CORRUPT_CAP.get();
            profile.divinePotentialActive = false;
            // Cancels any Creation, Restoration and Balance activity through their services.
            CreationService.cancel(p);
            RestorationService.cancel(p);
            BalanceService.cancel(p);
            // The saved data is marked dirty before the sync calls that follow.
            saved.dirty();
            CorruptKaiService.sync(p);
            KaiNameplates.sync(p);
            DivinePowerService.validate(p);
            s.m_288197_(() -> KaiMessages.admin("Set " + p.m_36316_().getName() + " to Corrupt Kai."), true);
            return 1;
        }
        KaiRank r;
        try {
            // Upper-casing maps "supreme_kai" to SUPREME_KAI. An unknown name throws, and the
            // catch turns that into the usage error.
            r = KaiRank.valueOf(raw.trim().toUpperCase(java.util.Locale.ROOT));
        } catch (Exception e) {
            s.m_81352_(KaiMessages.error("Rank must be none, candidate, training, supreme_kai, disqualified, or corrupt_kai."));
            return 0;
        }
        // Only these three ranks hold an office in a universe pool; a universe argument for any
        // other rank is refused below.
        boolean office = r == KaiRank.CANDIDATE || r == KaiRank.TRAINING || r == KaiRank.SUPREME_KAI;
        if (universe != 0 && !office) {
            s.m_81352_(KaiMessages.error("A universe can only be assigned to candidate, training, or supreme_kai ranks."));
            return 0;
        }
        KaiSavedData d = data(s);
        KaiProfile k = KaiService.profile(p);
        KaiRank old = k.rank;
        // With universe 7 the target is "universe_7"; with no universe it is whatever
        // KaiService.poolFor gives for the player.
        String targetPool = universe == 0 ? KaiService.poolFor(p) : "universe_" + universe;
        boolean moving = !targetPool.equals(k.pool);
        // entering is false only when both rank and pool are unchanged. Re-applying a player's
        // current seat therefore skips the capacity checks and is not refused for a seat the
        // player already fills.
        boolean entering = old != r || moving;
        UltraCompatConfig cfg = UltraCompatConfig.get(p.m_284548_());
        // Candidate capacity comes from the Ultra config's per-pool limit, with the saved
        // maxCandidates as its second argument.
        if (r == KaiRank.CANDIDATE && entering
                && d.candidateCount(targetPool) >= cfg.candidateLimit(targetPool, d.maxCandidates())) {
            // The universe shown is the text after the "universe_" prefix, so "universe_7" prints
            // as 7.
            s.m_81352_(KaiMessages.error("Candidate positions in Universe "
                    + targetPool.substring("universe_".length()) + " are full."));
            return 0;
        }
        // Training capacity has its own per-pool limit from the same config.
        if (r == KaiRank.TRAINING && entering
                && d.trainingCount(targetPool) >= cfg.trainingLimit(targetPool)) {
            s.m_81352_(KaiMessages.error("Kai in Training positions in Universe "
                    + targetPool.substring("universe_".length()) + " are full."));
            return 0;
        }
        // A pool holds at most one Supreme Kai.
        if (r == KaiRank.SUPREME_KAI && entering
                && d.supremeCount(targetPool) >= 1) {
            s.m_81352_(KaiMessages.error("The Supreme Kai office in Universe "
                    + targetPool.substring("universe_".length()) + " is already occupied."));
            return 0;
        }
        // Leaving the Supreme Kai office notifies DivineLinkService before the rank changes,
        // mirroring the corrupt path.
        if (old == KaiRank.SUPREME_KAI && r != KaiRank.SUPREME_KAI) {
            DivineLinkService.onKaiRemoved(p);
        }
        // The pool is updated only for office ranks, so disqualified keeps the old pool and only
        // NONE clears it below. Divine bond is reset only when the office moves to another pool.
        if (office) {
            if (moving) k.divineBond = 0;
            k.pool = targetPool;
        }
        k.rank = r;
        // Corruption is cleared on any rank change, and on every disqualified assignment even when
        // unchanged.
        if (old != r || r == KaiRank.DISQUALIFIED) CorruptKaiService.clear(p);
        k.glindRegenRemainder = 0;
        // Energy is reset to the new rank's cap; DISQUALIFIED overrides it with 0 a few lines
        // down.
        k.creationEnergy = KaiConfig.effectiveCap(p, d, r);
        // Office ranks get the three core techniques, and Kai Kai only when its level is above 0.
        // Every other rank has its Kai techniques revoked.
        if (office) {
            DMZTechniqueBridge.grantCreation(p);
            DMZTechniqueBridge.grantRestoration(p);
            DMZTechniqueBridge.grantBalance(p);
            if (KaiKaiService.level(p) > 0) DMZTechniqueBridge.grantKaiKai(p);
        } else {
            DMZTechniqueBridge.revokeKaiTechniques(p);
        }
        // Appointment uses the wall clock, while the duty cycle start is reset to 0.
        if (r == KaiRank.SUPREME_KAI) { k.appointedAt = System.currentTimeMillis(); k.dutyCycleStartGameTime = 0L; }
        if (r == KaiRank.DISQUALIFIED) k.creationEnergy = 0L;
        // NONE wipes trials, mastery masks, pool, appointment and duty counters, returning the
        // profile to a fresh state.
        if (r == KaiRank.NONE) {
            k.balanceTrial = 0;
            k.restorationTrial = 0;
            k.creationTrial = 0;
            k.balanceMasteryMask = 0;
            k.restorationMasteryMask = 0;
            k.creationMasteryMask = 0;
            k.pool = "";
            k.appointedAt = 0L;
            k.dutyCycleStartGameTime = 0L;
            k.dutyBalance = 0;
            k.dutyRestoration = 0;
            k.dutyCreation = 0;
        }
        // One dirty mark covers all the profile edits above; the nameplate sync then shows the new
        // rank.
        d.dirty();
        KaiNameplates.sync(p);
        // The universe suffix appears only for office ranks, taken from the "universe_" prefixed
        // pool.
        s.m_288197_(() -> KaiMessages.admin("Set " + p.m_36316_().getName()
                + " to " + r.displayName() + (office ? " of Universe "
                + targetPool.substring("universe_".length()) : "") + "."), true);
        return 1;
    }

    /**
     * Prints rank, pool, the Creation, Restoration and Balance trial counts against the saved
     * candidate requirements (for example "2/5"), and the three mastery masks as raw integers.
     */
    private static int adminStatus(CommandSourceStack s, ServerPlayer p) {
        KaiProfile k = KaiService.profile(p); KaiSavedData d = data(s);
        s.m_288197_(() -> KaiMessages.admin(p.m_36316_().getName() + " | " + k.rank.displayName()
                + " | Office: " + k.pool
                + " | Candidate C/R/B " + k.creationTrial + "/" + d.candidateCreationReq()
                + ", " + k.restorationTrial + "/" + d.candidateRestorationReq()
                + ", " + k.balanceTrial + "/" + d.candidateBalanceReq()
                + " | Mastery masks " + k.creationMasteryMask + "/"
                + k.restorationMasteryMask + "/" + k.balanceMasteryMask), false);
        return 1;
    }

    /**
     * Zeroes the three candidate trial counters, leaving mastery untouched, then marks the saved
     * data dirty.
     */
    private static int adminTrialReset(CommandSourceStack s, ServerPlayer p) {
        KaiProfile k = KaiService.profile(p);
        k.balanceTrial = 0; k.restorationTrial = 0; k.creationTrial = 0;
        data(s).dirty();
        s.m_288197_(() -> KaiMessages.admin("Reset Candidate trials for " + p.m_36316_().getName() + "."), true);
        return 1;
    }

    /**
     * Zeroes the three mastery masks, leaving trial counts untouched; it mirrors adminTrialReset.
     */
    private static int adminMasteryReset(CommandSourceStack s, ServerPlayer p) {
        KaiProfile k = KaiService.profile(p);
        k.balanceMasteryMask = 0; k.restorationMasteryMask = 0; k.creationMasteryMask = 0;
        data(s).dirty();
        s.m_288197_(() -> KaiMessages.admin("Reset Training mastery for " + p.m_36316_().getName() + "."), true);
        return 1;
    }
}
