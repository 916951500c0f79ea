/*
 * Implements the "angel resign" command that takes a player off the Angel path. It refuses unless
 * DMZ Ultra compat is on and the player's persisted data marks an active Angel. It then asks
 * optional DMZ Ultra classes, by reflection, to drop per-player state and stop chamber waves.
 * After that it clears the Angel keys, powers and office data, and sends one message through
 * Ultra's attire, state and service hooks and straight to the player. Every reflective call goes
 * through call, which quietly skips a class or method that is not present.
 */
package com.alviren.kaipath;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.slf4j.LoggerFactory;

public final class AngelResignation {
    private AngelResignation() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Builds the literal chain "angel" then "resign" and runs resign for the source's player;
        // the int it returns (1 done, 0 refused) becomes the command result.
        dispatcher.register(Commands.m_82127_("angel").then(Commands.m_82127_("resign")
                .executes(context -> resign(context.getSource().m_81375_()))));
    }

    public static int resign(ServerPlayer player) {
        if (!UltraUniverseCompat.enabled()) {
            player.m_213846_(Component.m_237113_("The Angel path requires DMZ Ultra."));
            return 0;
        }
        if (!DivinePathLock.activeAngel(player.getPersistentData())) {
            player.m_213846_(Component.m_237113_("You are not on the Angel path."));
            return 0;
        }
        // Let the optional DMZ Ultra handlers drop their per-player state as if the player logged out
        PlayerEvent.PlayerLoggedOutEvent logout = new PlayerEvent.PlayerLoggedOutEvent(player);
        // The same event object is handed to each of the five onLogout handlers in turn; an absent
        // owner class is skipped without stopping the loop.
        for (String owner : new String[]{"AngelTeaching", "AngelArts", "AngelGuard", "AngelPath", "AngelService"}) {
            call("com.dmzultra.angelpath." + owner, "onLogout",
                    new Class<?>[]{PlayerEvent.PlayerLoggedOutEvent.class}, logout);
        }
        call("com.dmzultra.divine.GodChamberWaves", "stop",
                new Class<?>[]{ServerPlayer.class, boolean.class}, player, false);
        // Runs only after the logout handlers and wave stop, so those calls still see the Angel
        // keys in persisted data.
        clearProgress(player.getPersistentData());
        AngelPowerService.clear(player);
        AngelOfficeData.get(player.m_284548_()).refresh(player.f_8924_);
        // One message instance is reused for both Ultra sync hooks and the direct chat message.
        Component message = Component.m_237113_("You have left the Angel path. Angel progression and career have been reset. You may now join another divine path.");
        call("com.dmzultra.angelpath.AngelAttire", "sync", new Class<?>[]{ServerPlayer.class}, player);
        call("com.dmzultra.angelpath.AngelPath", "sendState",
                new Class<?>[]{ServerPlayer.class, boolean.class, Component.class}, player, false, message);
        call("com.dmzultra.angelpath.AngelService", "send",
                new Class<?>[]{ServerPlayer.class, Component.class, int.class, boolean.class},
                player, message, 0, false);
        player.m_213846_(message);
        return 1;
    }

    /**
     * Removes only the three Angel keys from the "PlayerPersisted" compound; every other key there
     * is kept.
     */
    static void clearProgress(CompoundTag persistentData) {
        CompoundTag persisted = persistentData.m_128469_("PlayerPersisted");
        persisted.m_128473_("dmzultra_angel_path");
        persisted.m_128473_("dmzultra_angel_career");
        persisted.m_128473_("dmzultra_angel_attire");
    }

    /**
     * Looks up a public static method by class name and parameter types and invokes it with a null
     * receiver. A missing class or method is treated as Ultra being absent and ends silently. Any
     * other reflective failure, including an exception thrown inside the hook, or a LinkageError
     * is logged as a warning and swallowed, so resign still finishes.
     */
    private static void call(String owner, String method, Class<?>[] parameters, Object... arguments) {
        try {
            Class<?> type = Class.forName(owner);
            type.getMethod(method, parameters).invoke(null, arguments);
        } catch (ClassNotFoundException | NoSuchMethodException expected) {
            return;
        } catch (ReflectiveOperationException | LinkageError failure) {
            LoggerFactory.getLogger(AngelResignation.class)
                    .warn("Angel resignation could not run {}.{}", owner, method, failure);
        }
    }
}
