// Stand-in for DMZ Ultra: AngelService, Angel career promotion and messages.
package com.dmzultra.angelpath;

import com.dmzultra.UltraData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class AngelService {
    private AngelService() {}

    /** Promotes one career rank (needs 3 reports below rank 3); returns the outcome. */
    public static Component promote(ServerPlayer player) {
        CompoundTag career = UltraData.get(player, AngelCareer.TAG);
        int rank = career.m_128451_("rank");
        if (rank < 1) return Component.m_237113_("Complete the Angel path first.");
        if (rank >= 3) return Component.m_237113_("You hold the highest Angel rank.");
        if (career.m_128451_("reports") < 3) return Component.m_237113_("Three reports are needed for promotion.");
        career.m_128405_("reports", 0);
        UltraData.put(player, AngelCareer.TAG, career);
        AngelCareer.setRank(player, rank + 1);
        return Component.m_237113_("Promoted to Angel rank " + (rank + 1) + ".");
    }

    /** Sends an Angel message (kind selects the screen section; toast for a popup). */
    public static void send(ServerPlayer player, Component message, int kind, boolean toast) {
        if (message != null) player.m_213846_(message);
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {}
}
