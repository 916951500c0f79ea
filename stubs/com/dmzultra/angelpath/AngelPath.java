// Stand-in for DMZ Ultra: AngelPath, the seven-stage Angel path taught by a universe's Angel.
package com.dmzultra.angelpath;

import com.dmzultra.UltraData;
import com.dmzultra.divine.Domains;

import com.dragonminez.common.init.entities.questnpc.QuestNPCEntity;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** State: PlayerPersisted/dmzultra_angel_path {stage 0..7, teacher 1..12, chamber}. */
public final class AngelPath {
    static final String TAG = "dmzultra_angel_path";
    public static final int FINAL_STAGE = 7;
    private static final Map<UUID, Long> DRILLS = new ConcurrentHashMap<>();

    public enum Action { OPEN, BEGIN, ENTER_CHAMBER, START_DRILL, ADVANCE, FINISH }

    private AngelPath() {}

    /** The universe of an Angel trainer NPC within 12 blocks, or 0 when none is near. */
    public static int offeredTeacher(ServerPlayer player) {
        for (Entity entity : player.m_284548_().m_45933_(player, player.m_20191_().m_82400_(12.0))) {
            if (!(entity instanceof QuestNPCEntity npc)) continue;
            Domains.Domain domain = Domains.byNpc(npc.getNpcId());
            if (domain != null && domain.angel().npcId().equals(npc.getNpcId())) return domain.universe();
        }
        return 0;
    }

    /** Why the player cannot take a path step right now (a drill is running), or null. */
    public static Component busyFor(ServerPlayer player) {
        return DRILLS.containsKey(player.m_20148_()) ? Component.m_237113_("Finish your current drill first.") : null;
    }

    /** Takes the oath with the nearby trainer: stage 1. */
    public static void begin(ServerPlayer player) {
        CompoundTag path = UltraData.get(player, TAG);
        int teacher = offeredTeacher(player);
        if (path.m_128451_("stage") > 0 || teacher < 1 || teacher > 12) return;
        path.m_128405_("stage", 1);
        path.m_128405_("teacher", teacher);
        UltraData.put(player, TAG, path);
    }

    public static void advance(ServerPlayer player) {
        CompoundTag path = UltraData.get(player, TAG);
        int stage = path.m_128451_("stage");
        if (stage < 1 || stage >= FINAL_STAGE || busyFor(player) != null) return;
        path.m_128405_("stage", stage + 1);
        UltraData.put(player, TAG, path);
    }

    public static void startDrill(ServerPlayer player) {
        if (UltraData.get(player, TAG).m_128451_("stage") > 0) DRILLS.put(player.m_20148_(), System.currentTimeMillis());
    }

    /** Enrols a player who has begun with a teacher universe. */
    public static boolean enrol(ServerPlayer player, int teacher) {
        CompoundTag path = UltraData.get(player, TAG);
        if (path.m_128451_("stage") < 1 || teacher < 1 || teacher > 12) return false;
        path.m_128405_("teacher", teacher);
        UltraData.put(player, TAG, path);
        return true;
    }

    /** Transfers an enrolled Angel to another universe's teacher. */
    public static boolean setTeacher(ServerPlayer player, int teacher) {
        return enrol(player, teacher);
    }

    /** Completes the path at the final stage: career rank 1; returns what was unlocked. */
    public static List<String> finish(ServerPlayer player) {
        if (UltraData.get(player, TAG).m_128451_("stage") < FINAL_STAGE) return List.of();
        if (UltraData.get(player, AngelCareer.TAG).m_128451_("rank") > 0) return List.of();
        AngelCareer.setRank(player, 1);
        return List.of("angel_career", "angel_staff");
    }

    /** Sends the path screen state; a message is shown to the player. */
    public static void sendState(ServerPlayer player, boolean open, Component message) {
        if (message != null) player.m_213846_(message);
    }

    public static void handle(ServerPlayer player, Action action, long sequence) {
        switch (action) {
            case OPEN -> sendState(player, true, null);
            case BEGIN -> begin(player);
            case ENTER_CHAMBER -> {
                CompoundTag path = UltraData.get(player, TAG);
                if (path.m_128451_("stage") < 1) return;
                path.m_128379_("chamber", true);
                UltraData.put(player, TAG, path);
            }
            case START_DRILL -> startDrill(player);
            case ADVANCE -> {
                DRILLS.remove(player.m_20148_());
                advance(player);
            }
            case FINISH -> finish(player);
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        DRILLS.remove(event.getEntity().m_20148_());
    }
}
