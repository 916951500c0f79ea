/*
 * Server side of the Supreme Kai mentor conversation. `canTalk` gates proximity, config rules and
 * visibility. `offer` builds the dialogue, requirement line, the single offered Action and whether
 * it is enabled, from the profile, world saved data and config. `open` sends that as a packet.
 * `respond` handles a client's choice: it re-validates the mentor, recomputes the offer, and runs
 * a `KaiService` step only when the chosen action matches the fresh enabled one, then reopens the
 * screen. `promoteNearby` routes an action to a nearby mentor of the player's own universe.
 */
package com.alviren.kaipath;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;

public final class KaiMentorDialogue {
    /**
     * The one step a mentor can offer. NONE means no accept button is shown and nothing can be
     * executed.
     */
    public enum Action { NONE, BEGIN, TRAIN, APPOINT }
    /**
     * `offer` indexes this by `mentor.universe()`, so universe numbers must lie in 0 to 12. Index
     * 0 adds an empty greeting.
     */
    private static final String[] GREETINGS = {
            "",
            "A universe flourishes when its guardian nurtures life with care.",
            "There is more to divinity than strength. Show me the wisdom to protect life.",
            "Every life has a place in the great balance. Will you learn to cherish it?",
            "The path of a Kai demands patience, discipline, and a steady heart.",
            "Creation is a responsibility. What you bring into existence must be protected.",
            "Come closer. If you wish to become a Kai, your deeds must speak for you.",
            "I have seen what courage can accomplish. Now let us turn that courage toward life.",
            "Look beyond your own world. A Kai must care for an entire universe.",
            "Power alone cannot sustain a universe. Balance must guide every decision.",
            "Observe mortal life with an open heart. Understanding is the beginning of wisdom.",
            "Excellence begins with commitment. Are you ready to serve this universe?",
            "Even the smallest life matters. A true Kai never forgets that."
    };

    private KaiMentorDialogue() {
    }

    public static boolean canTalk(ServerPlayer player, KaiMentorEntity mentor) {
        UltraCompatConfig config = UltraCompatConfig.get(player.m_284548_());
        // The range is the configured talk range when the config is active, else 6 blocks. It is
        // compared against squared distance, so a range of 6 allows a squared distance up to 36.
        double range = config.active() ? config.value(
                UltraCompatConfig.Setting.TALK_RANGE,
                0) : 6.0D;
        // Every condition must hold: dialogue allowed globally and for this universe, both
        // entities alive, the player not a spectator, the same level, within range, and line of
        // sight only when the config requires it.
        return config.mentorRule(UltraCompatConfig.Setting.DIALOGUE)
                && config.mentorRule(
                UltraCompatConfig.Setting.DIALOGUE_ALLOWED,
                mentor.universe())
                && player.m_6084_() && !player.m_5833_()
                && mentor.m_6084_()
                && player.m_284548_() == mentor.m_9236_()
                && player.m_20280_(mentor) <= range * range
                && (!config.require(UltraCompatConfig.Setting.LINE_OF_SIGHT)
                || player.m_142582_(mentor));
    }

    public static void open(ServerPlayer player, KaiMentorEntity mentor) {
        KaiNetwork.CHANNEL.sendTo(offer(player, mentor),
                player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * The branches below are tested in order and the first match wins, so a banned or disqualified
     * player gets no action regardless of rank or universe.
     */
    static KaiNetwork.OpenKaiMentorPacket offer(
            ServerPlayer player,
            KaiMentorEntity mentor) {
        KaiSavedData saved = KaiSavedData.get(player.m_284548_());
        KaiProfile profile = KaiService.profile(player);
        // The pool key has the form "universe_N", which must match `profile.pool` for ranked
        // players.
        String pool = "universe_" + mentor.universe();
        UltraCompatConfig config = UltraCompatConfig.get(player.m_284548_());
        String dialogue = GREETINGS[mentor.universe()] + " I am " + mentor.mentorName()
                + ", Supreme Kai of Universe " + mentor.universe() + ". ";
        String requirement = "";
        Action action = Action.NONE;
        boolean enabled = false;

        if (KaiPlanetEligibility.banned(player)) {
            dialogue += "You destroyed a planet in this life and cannot enter the Kai Path. Complete a "
                    + "character reset or a successful prestige to become eligible again.";
        } else if (profile.rank == KaiRank.DISQUALIFIED) {
            dialogue += "Your divine authority was revoked. An administrator must pardon you before you can "
                    + "return to this path.";
        } else if (profile.rank == KaiRank.NONE) {
            action = Action.BEGIN;
            dialogue += "Would you like to become the Kai of this universe? Begin as my Kai Candidate and "
                    + "progress through formal training to earn appointment. I will guide you through the "
                    + "server's trial and mastery requirements.";
            if (config.require(
                    UltraCompatConfig.Setting.REQUIRE_BUU)
                    && !DMZProgression.hasCompletedBuuSaga(player)) {
                requirement = "Complete the Buu Saga before beginning divine training.";
            } else if (saved.candidateCount(pool) >= config.candidateLimit(pool, saved.maxCandidates())) {
                requirement = "All candidate positions in this universe are occupied. "
                        + "Return when a position is available.";
            } else {
                enabled = true;
            }
        } else if (!pool.equals(profile.pool)) {
            dialogue += "You already serve "
                    + profile.pool.replace("universe_", "Universe ")
                    + ". Return to that universe's mentor to continue your path. "
                    + "You must resign before choosing another universe.";
        } else if (profile.rank == KaiRank.CANDIDATE) {
            action = Action.TRAIN;
            dialogue += "You are my candidate. Complete your sacred trials, and I will welcome you into "
                    + "formal Kai training.";
            requirement = "Trials - Creation: " + profile.creationTrial + "/"
                    + saved.candidateCreationReq()
                    + ", Restoration: " + profile.restorationTrial + "/"
                    + saved.candidateRestorationReq()
                    + ", Balance: " + profile.balanceTrial + "/"
                    + saved.candidateBalanceReq() + ".";
            // Trials are enforced only when the server requires them. Otherwise the next gate is
            // free training slots, and the dialogue says whether the trials were done or waived.
            if (config.require(
                    UltraCompatConfig.Setting.REQUIRE_TRIALS)
                    && !profile.trialsComplete(saved)) {
                requirement += " Complete all three to advance.";
            } else if (saved.trainingCount(pool)
                    >= config.trainingLimit(pool)) {
                requirement += " All " + config.trainingLimit(pool)
                        + " training positions are occupied.";
            } else {
                enabled = true;
                dialogue += profile.trialsComplete(saved)
                        ? " Your trials are complete. Are you ready for your promotion?"
                        : " Trial requirements are waived by this server. Are you ready for your promotion?";
            }
        } else if (profile.rank == KaiRank.TRAINING) {
            action = Action.APPOINT;
            dialogue += "The office of Supreme Kai carries responsibility for every life in this universe. "
                    + "Prove your mastery, and I will entrust that office to you.";
            // Creation counts the low three bits of the player's mask out of 3. Restoration and
            // Balance count only bits required by the server mask. For example, a player mask of
            // 0b1011 against a required 0b0011 shows 2/2.
            requirement = "Mastery - Creation: "
                    + Integer.bitCount(profile.creationMasteryMask & 7) + "/3"
                    + ", Restoration: "
                    + Integer.bitCount(profile.restorationMasteryMask
                    & saved.restorationMasteryMask()) + "/"
                    + Integer.bitCount(saved.restorationMasteryMask())
                    + ", Balance: "
                    + Integer.bitCount(profile.balanceMasteryMask
                    & saved.balanceMasteryMask()) + "/"
                    + Integer.bitCount(saved.balanceMasteryMask()) + ".";
            if (config.require(
                    UltraCompatConfig.Setting.REQUIRE_MASTERY)
                    && !profile.masteryComplete(saved)) {
                requirement += " Complete all required mastery trials.";
            } else if (saved.supremeCount(pool) > 0) {
                requirement += " This universe already has a player Supreme Kai. "
                        + "The office must become vacant first.";
            } else {
                enabled = true;
                dialogue += profile.masteryComplete(saved)
                        ? " You have earned my trust. Will you accept the appointment?"
                        : " Mastery requirements are waived by this server. Will you accept the appointment?";
            }
        } else if (profile.rank == KaiRank.SUPREME_KAI) {
            dialogue += "You now hold the Supreme Kai office of this universe. "
                    + "Nurture life, restore what was lost, and uphold your divine duties. "
                    + "I remain here to guide you.";
        }

        // The path lock is consulted only when an action is offered. It disables the button and
        // replaces the requirement text, but keeps the action so the button appears disabled.
        String pathLock = action == Action.NONE ? null
                : DivinePathLocks.reason(player, DivinePathPolicy.Path.KAI);
        if (pathLock != null) {
            enabled = false;
            requirement = pathLock;
        }
        // This note is appended after any lock text, so an unranked player still sees that the
        // office is taken.
        if (profile.rank == KaiRank.NONE && saved.supremeCount(pool) > 0) {
            requirement += " This universe's Supreme Kai office is currently occupied; "
                    + "candidacy does not reserve an appointment.";
        }
        // Server mentor rules are applied last, so their message overrides both the requirement
        // and any path-lock text. Appointment and candidacy also need their per-universe
        // allowance, while NONE is always allowed.
        boolean ruleAllowed = switch (action) {
            case BEGIN -> config.mentorRule(UltraCompatConfig.Setting.CANDIDACY)
                    && config.mentorRule(
                    UltraCompatConfig.Setting.CANDIDACY_ALLOWED,
                    mentor.universe());
            case TRAIN -> config.mentorRule(UltraCompatConfig.Setting.TRAINING);
            case APPOINT -> config.mentorRule(UltraCompatConfig.Setting.APPOINTMENT)
                    && config.mentorRule(
                    UltraCompatConfig.Setting.APPOINTMENT_ALLOWED,
                    mentor.universe());
            case NONE -> true;
        };
        if (!ruleAllowed) {
            enabled = false;
            requirement = "This promotion is disabled by the server's Ultra compatibility settings.";
        }
        return new KaiNetwork.OpenKaiMentorPacket(mentor.m_19879_(), mentor.m_20148_(),
                mentor.universe(), mentor.mentorName(), dialogue, requirement, action, enabled);
    }

    /**
     * The entity search covers the player's box inflated by the range, a cube, and `canTalk`
     * narrows it to the true distance. The first mentor of the player's own pool that passes
     * handles the action. It returns false when none qualifies.
     */
    public static boolean promoteNearby(
            ServerPlayer player, KaiMentorDialogue.Action action) {
        String pool = KaiService.profile(player).pool;
        UltraCompatConfig config = UltraCompatConfig.get(player.m_284548_());
        int range = config.active() ? config.value(
                UltraCompatConfig.Setting.TALK_RANGE,
                0) : 6;
        for (KaiMentorEntity mentor : player.m_284548_()
                .m_45976_(KaiMentorEntity.class,
                        player.m_20191_().m_82400_(range))) {
            if (pool.equals("universe_" + mentor.universe())
                    && canTalk(player, mentor)) {
                KaiMentorDialogue.respond(
                        player,
                        mentor.m_19879_(),
                        mentor.m_20148_(),
                        action);
                return true;
            }
        }
        return false;
    }

    public static void respond(
            ServerPlayer player,
            int entityId,
            UUID expectedMentor,
            Action action) {
        // Checking the UUID as well as the entity id ensures the packet still refers to the same
        // mentor the client opened. Any failure sends the player back to the status screen.
        if (!(player.m_284548_().m_6815_(entityId)
                instanceof KaiMentorEntity mentor)
                || !mentor.m_20148_().equals(expectedMentor)
                || !canTalk(player, mentor)) {
            KaiService.msg(player, "Return to the Supreme Kai and speak to them again.");
            KaiNetwork.openStatus(player);
            return;
        }
        KaiNetwork.OpenKaiMentorPacket current = offer(player, mentor);
        // Comparing against a freshly computed offer means a stale or forged client action runs
        // only if the server would offer and enable that same step now.
        if (action != Action.NONE && current.action() == action && current.enabled()) {
            switch (action) {
                case BEGIN -> KaiService.begin(player, mentor.universe());
                case TRAIN -> KaiService.train(player, mentor.universe());
                case APPOINT -> KaiService.appoint(player, mentor.universe());
                case NONE -> {
                }
            }
        }
        // The screen is reopened in every valid case, so the client sees the updated offer after a
        // promotion.
        open(player, mentor);
    }
}
