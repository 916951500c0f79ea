// Stand-in for DMZ Ultra: AngelGuard, an Angel's duty of regular reports.
package com.dmzultra.angelpath;

import com.dmzultra.UltraData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class AngelGuard {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private AngelGuard() {}

    /** Whole real days until the next report is due (0 when due now). */
    public static int daysUntilReport(ServerPlayer player) {
        CompoundTag career = UltraData.get(player, AngelCareer.TAG);
        long due = career.m_128454_("lastReport") + AngelOptions.get("guard.reportDays") * DAY;
        return (int) Math.max(0L, (due - System.currentTimeMillis() + DAY - 1) / DAY);
    }

    /** Files a report when one is due: reports +1 (up to 3) and the interval restarts. */
    public static boolean report(ServerPlayer player) {
        if (daysUntilReport(player) > 0) return false;
        CompoundTag career = UltraData.get(player, AngelCareer.TAG);
        career.m_128405_("reports", Math.min(3, career.m_128451_("reports") + 1));
        career.m_128356_("lastReport", System.currentTimeMillis());
        UltraData.put(player, AngelCareer.TAG, career);
        player.m_213846_(Component.m_237113_("Report filed (" + career.m_128451_("reports") + "/3)."));
        return true;
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {}
}
