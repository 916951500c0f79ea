package com.alviren.kaipath;

import host.KaiPathHost;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

/**
 * The test fixture: the example host, started once per test run in a fresh folder. Each test
 * logs in its own players, so tests do not share player state.
 */
final class Host {
    static final KaiPathHost HOST;
    static final Path RUN;

    static {
        try {
            RUN = Files.createTempDirectory("kaipath-test");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        HOST = KaiPathHost.start(RUN, true, new PrintStream(OutputStream.nullOutputStream()));
    }

    private Host() {
    }

    /** Logs in a new player (an operator when op) and makes them the client's player. */
    static ServerPlayer join(String name, boolean op) {
        return HOST.join(name, op);
    }

    /** Runs a chat command as this player (who becomes the client's player) and returns what they received. */
    static String command(ServerPlayer player, String line) {
        HOST.switchTo(player);
        int before = player.received.size();
        HOST.command(line);
        return text(player.received.subList(before, player.received.size()));
    }

    static String text(List<Component> messages) {
        StringBuilder out = new StringBuilder();
        messages.forEach(m -> out.append(m.getString()).append('\n'));
        return out.toString();
    }

    /** Everything the player has received so far. */
    static String received(ServerPlayer player) {
        return text(player.received);
    }

    /** The open client screen as the host prints it. */
    static String screen() {
        return String.join("\n", HOST.screenLines());
    }

    /** Gives the player a Kai rank through the admin command, in the first universe (from 12 down) with a free seat; returns it. */
    static int rank(ServerPlayer p, String rank) {
        for (int u = 12; u >= 1; u--) {
            command(HOST.online("Dev"), "/kai admin player rank " + p.m_36316_().getName() + " " + rank + " " + u);
            if (KaiService.profile(p).rank.name().equalsIgnoreCase(rank)) return u;
        }
        throw new IllegalStateException("No free " + rank + " seat");
    }

    /** Takes the player's Kai rank away again. */
    static void none(ServerPlayer p) {
        command(HOST.online("Dev"), "/kai admin player rank " + p.m_36316_().getName() + " none");
    }

    /** The server owner (OwnerConfig), logged in once and made the client's player. */
    static ServerPlayer owner() {
        ServerPlayer online = HOST.server.m_6846_().m_11255_(OwnerConfig.OWNER);
        if (online == null) return join(OwnerConfig.OWNER, true);
        HOST.switchTo(online);
        return online;
    }

    /** Runs the body with dmzultra and noeabosses left out of the mod list. */
    static void withoutUltra(Runnable body) {
        ModLoader.load(KaiPath.class, KaiPathHost.NO_ULTRA_MODS, RUN);
        try {
            body.run();
        } finally {
            ModLoader.load(KaiPath.class, KaiPathHost.ALL_MODS, RUN);
        }
    }

    /**
     * A class loader that cannot find the classes under hiddenPrefix and loads the mod's classes that
     * own accepts itself, so those run as in a game without the hidden mod; all others are shared.
     */
    static URLClassLoader hiding(String hiddenPrefix, Predicate<String> own) {
        URL classes = KaiPath.class.getProtectionDomain().getCodeSource().getLocation();
        return new URLClassLoader(new URL[]{classes}, KaiPath.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith(hiddenPrefix)) throw new ClassNotFoundException(name);
                if (!own.test(name)) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> found = findLoadedClass(name);
                    return found != null ? found : findClass(name);
                }
            }
        };
    }
}
