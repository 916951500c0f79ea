/*
 * Checks mod startup and the ways into the status screen. Startup must write six config files
 * under the run directory and register a block, an entity, an item and exactly two key mappings.
 * Help hides admin lines from non-operators, and the status screen opens both by command and by
 * key.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Mod start, status screen and help. */
class StartTest {
    @Test
    void modStartsWithConfigsAndCommands() {
        // Each name maps to config/kaipath-<name>.toml, and the name is the failure message, so a
        // missing file is named.
        for (String name : new String[]{"divine-powers", "ledger", "hakai-aura", "glind-affinity", "planet-gravity", "charge-pad"})
            assertTrue(Files.exists(Host.RUN.resolve("config/kaipath-" + name + ".toml")), name);
        assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("kaipath", "ki_charge_pad")));
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation("kaipath", "supreme_kai_mentor")));
        assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("kaipath", "music_disc_z_broly_theme")));
        assertEquals(2, ModLoader.KEY_MAPPINGS.stream().filter(k -> k.getName().startsWith("key.kaipath.")).count());
    }

    @Test
    void helpShowsAdminLinesOnlyToOperators() {
        ServerPlayer op = Host.join("HelpOp", true);
        ServerPlayer plain = Host.join("HelpPlain", false);
        assertTrue(Host.command(op, "/kai help").contains("/kai admin help"));
        String help = Host.command(plain, "/kai help");
        assertTrue(help.contains("/kai status"));
        assertFalse(help.contains("/kai admin"));
    }

    @Test
    void statusOpensTheStatusScreen() {
        ServerPlayer op = Host.join("StatusOp", true);
        Host.command(op, "/kai status");
        String screen = Host.screen();
        assertTrue(screen.startsWith("Screen KaiStatusScreen"), screen);
        assertTrue(screen.contains("[Divine Powers]"), screen);
        // The client call with null comes before the key press, and the key alone must then bring
        // up KaiStatusScreen.
        Host.HOST.client.m_91152_(null);
        Host.HOST.key("open_status");
        assertTrue(Host.screen().startsWith("Screen KaiStatusScreen"), Host.screen());
    }
}
