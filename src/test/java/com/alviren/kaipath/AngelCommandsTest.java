/*
 * Drives the /angel resign, /angel universe and /angel bond commands through Host as joined
 * players, then checks the Angel entries kept under UltraData and the text of the screen each
 * command opens. Helpers build stored entries, spawn a quest NPC to act as a trainer and look for
 * a Destroyer seat nobody holds. Each test undoes its changes in a finally block, where leave
 * clears Angel progress and refreshes the level's AngelOfficeData so later tests start with no
 * Angel office. Host.withoutUltra runs a block as if DMZ Ultra were absent, which the refusal
 * checks rely on.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzultra.UltraData;
import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.host.DestroyerHost;
import com.dragonminez.common.init.entities.questnpc.QuestNPCEntity;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /angel resign, /angel universe and /angel bond with their screens. */
class AngelCommandsTest {
    /**
     * Builds a fresh CompoundTag with one int under key; the tests use it for the stage, rank and
     * teacher values they store and later read back.
     */
    private static CompoundTag tag(String key, int value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(key, value);
        return tag;
    }

    /**
     * The PlayerPersisted part of the player's persistent data, where the resign test checks that
     * the Angel keys are gone rather than merely reset.
     */
    private static CompoundTag persisted(ServerPlayer p) {
        return p.getPersistentData().m_128469_("PlayerPersisted");
    }

    /**
     * Spawns a quest NPC with the given id so the universe screen finds an Angel trainer near the
     * player; callers remove it in their finally blocks.
     */
    private static QuestNPCEntity trainer(String npcId) {
        QuestNPCEntity npc = (QuestNPCEntity) Host.HOST.spawn("dragonminez:quest_npc");
        npc.setNpcId(npcId);
        return npc;
    }

    private static void leave(ServerPlayer p) {
        // Progress is cleared first and AngelOfficeData is refreshed against the server
        // afterwards, so the office view is rebuilt from the cleared state.
        AngelResignation.clearProgress(p.getPersistentData());
        AngelOfficeData.get(p.m_284548_()).refresh(Host.HOST.server);
    }

    /**
     * Counts down from universe 12 until DestroyerPath reports no holder for that seat; if 12 and
     * 11 are held it returns 10. The loop has no lower bound and stops only at an unheld seat.
     */
    private static int freeDestroyerSeat() {
        int u = 12;
        while (DestroyerPath.INSTANCE.seatHolder(Host.HOST.server, u).isPresent()) u--;
        return u;
    }

    @Test
    void resignClearsOnlyTheAngelPath() {
        ServerPlayer p = Host.join("AngelCommandsResign", false);
        try {
            UltraData.put(p, "dmzultra_angel_path", tag("stage", 4));
            UltraData.put(p, "dmzultra_angel_career", tag("rank", 2));
            UltraData.put(p, "dmzultra_other", tag("kept", 1));
            // Without Ultra the command answers with a requirement message and changes nothing,
            // which the next line shows by reading stage 4 back.
            Host.withoutUltra(() -> assertTrue(Host.command(p, "/angel resign").contains("requires DMZ Ultra")));
            assertEquals(4, UltraData.get(p, "dmzultra_angel_path").m_128451_("stage"));

            // Resign must remove exactly the two Angel entries and keep the unrelated
            // dmzultra_other entry with its value 1.
            assertTrue(Host.command(p, "/angel resign").contains("You have left the Angel path."));
            // Checks the raw PlayerPersisted keys instead of UltraData values, so an entry left in
            // place with a zeroed value would fail.
            assertFalse(persisted(p).m_128441_("dmzultra_angel_path"));
            assertFalse(persisted(p).m_128441_("dmzultra_angel_career"));
            assertEquals(1, UltraData.get(p, "dmzultra_other").m_128451_("kept"));
            // Once both entries are gone, DivinePathLock must no longer count the player as an
            // active Angel.
            assertFalse(DivinePathLock.activeAngel(p.getPersistentData()));

            // A second resign finds no path and answers with the not-on-path message instead.
            assertTrue(Host.command(p, "/angel resign").contains("You are not on the Angel path."));
        } finally {
            leave(p);
        }
    }

    @Test
    void universeScreenJoinsTheOathNearATrainer() {
        ServerPlayer p = Host.join("AngelCommandsJoin", false);
        QuestNPCEntity whis = trainer("whis");
        try {
            Host.command(p, "/angel universe");
            String screen = Host.screen();
            assertTrue(screen.startsWith("Screen AngelUniverseScreen"), screen);
            // Before joining, the header reads no office at stage 0.
            assertTrue(screen.contains("No Angel office | Stage 0"), screen);
            Host.HOST.click("U7 Whis");

            assertEquals(1, UltraData.get(p, "dmzultra_angel_path").m_128451_("stage"));
            assertEquals(7, UltraData.get(p, "dmzultra_angel_path").m_128451_("teacher"));
            screen = Host.screen();
            assertTrue(screen.contains("Universe 7 | Stage 1"), screen);
            assertTrue(screen.contains("Joined Universe 7. Train with Whis."), screen);
            assertTrue(screen.contains("[U7 (yours)] (inactive)"), screen);
        } finally {
            // Removing the trainer keeps it from satisfying the nearby-trainer check in a test
            // that expects none.
            whis.m_146870_();
            leave(p);
        }
    }

    @Test
    void universeSelectionRefusals() {
        ServerPlayer p = Host.join("AngelCommandsRefused", false);
        Host.withoutUltra(() -> {
            Host.command(p, "/angel universe");
            assertTrue(Host.screen().contains("Angel universe selection requires DMZ Ultra."), Host.screen());
            // Without Ultra the universe buttons are not listed at all.
            assertFalse(Host.screen().contains("[U7"), Host.screen());
        });
        Host.command(p, "/angel universe");
        // No trainer is spawned yet, so this click is refused with the speak-to-a-trainer message.
        Host.HOST.click("U7 Whis");
        assertTrue(Host.screen().contains("Speak to an Angel trainer"), Host.screen());

        QuestNPCEntity whis = trainer("whis");
        int seat = freeDestroyerSeat();
        try {
            // Marking the character dead makes the click fail on the living-character rule even
            // though a trainer is now present.
            StatsProvider.of(p).getStatus().setAlive(false);
            Host.HOST.click("U7 Whis");
            assertTrue(Host.screen().contains("A living, created character is required"), Host.screen());
            StatsProvider.of(p).getStatus().setAlive(true);

            // Holding a Destroyer seat counts as a conflicting divine path, so joining is refused
            // and stage remains 0.
            DestroyerPath.assign(p, seat, DestroyerHost.Rank.DESTROYER);
            Host.HOST.click("U7 Whis");
            assertTrue(Host.screen().contains("Resign from your conflicting divine path first."), Host.screen());
            assertEquals(0, UltraData.get(p, "dmzultra_angel_path").m_128451_("stage"));
        } finally {
            whis.m_146870_();
            StatsProvider.of(p).getStatus().setAlive(true);
            // Seat 0 with Rank.NONE is how these tests release a Destroyer assignment.
            DestroyerPath.assign(p, 0, DestroyerHost.Rank.NONE);
            leave(p);
        }
    }

    @Test
    void bondScreenShowsTheOfficeOfItsViewer() {
        ServerPlayer p = Host.join("AngelCommandsBond", false);
        ServerPlayer angel = Host.join("AngelCommandsBondAngel", false);
        int seat = freeDestroyerSeat();
        try {
            Host.command(p, "/angel bond");
            String screen = Host.screen();
            assertTrue(screen.startsWith("Screen AngelBondScreen"), screen);
            assertTrue(screen.contains("An Angel or Destroyer office is required."), screen);

            DestroyerPath.assign(p, seat, DestroyerHost.Rank.DESTROYER);
            Host.command(p, "/angel bond");
            screen = Host.screen();
            assertTrue(screen.contains("Angel: Unappointed"), screen);
            assertTrue(screen.contains("Office: Universe " + seat), screen);
            // A fresh pairing starts at bond 0 of 100.
            assertTrue(screen.contains("Angel Bond: 0/100"), screen);

            // The partners, stored by character, find each other online.
            CompoundTag path = tag("stage", 1);
            // The teacher value equals the Destroyer's seat number, which is what pairs this Angel
            // with p.
            path.m_128405_("teacher", seat);
            UltraData.put(angel, "dmzultra_angel_path", path);
            Host.command(p, "/angel bond");
            assertTrue(Host.screen().contains("Angel: AngelCommandsBondAngel"), Host.screen());
            assertTrue(Host.screen().contains("Partner: Online"), Host.screen());
            // Seen from the Angel's side, the same pair shows the Destroyer's name.
            Host.command(angel, "/angel bond");
            assertTrue(Host.screen().contains("Destroyer: AngelCommandsBond"), Host.screen());
            assertTrue(Host.screen().contains("Partner: Online"), Host.screen());
        } finally {
            DestroyerPath.assign(p, 0, DestroyerHost.Rank.NONE);
            // Only the Angel player's progress is cleared; p held no Angel path, and its seat is
            // released on the line above.
            leave(angel);
        }
    }
}
