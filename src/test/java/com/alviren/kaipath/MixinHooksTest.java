/*
 * Checks kaipath.mixins.json against the compiled mixin classes, using ASM to read each class's
 * @Mixin targets. It then calls the mod methods the mixins hook into: Kai path resets from Dende,
 * prestige and character reset; injection of divine forms into the DMZ form config and their stat
 * multiplier; planet gravity overrides; the locks between the Kai and God of Destruction paths,
 * with and without the Destroyer addon on the classpath; and the restored-planet lookups. Players
 * come from Host.join on a shared server, and tests that change shared data restore it in finally.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.butterjaffa.noeabosses.DestroyerAction;
import com.butterjaffa.noeabosses.DestroyerRank;
import com.butterjaffa.noeabosses.DestroyerRoleSavedData;
import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.surface.PlanetRegionData;
import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/** The mixin hooks, tested through the mod methods they call, and the mixin config. */
class MixinHooksTest {

    /** The classes a mixin targets, read from its compiled @Mixin annotation. */
    private static List<String> targets(String mixin) throws Exception {
        // Filled by the innermost visitor below as the annotation arrays are read.
        List<String> targets = new ArrayList<>();
        // The class bytes come from the class loader as a resource, so the mixin class is read but
        // never loaded or initialised.
        try (InputStream in = KaiPath.class.getClassLoader().getResourceAsStream("com/alviren/kaipath/mixin/" + mixin + ".class")) {
            // SKIP_CODE skips method bodies, since only class-level annotations are needed.
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    // Returning null tells ASM to skip every annotation other than @Mixin.
                    if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            // Both arrays are gathered: "value" holds class literals and "targets"
                            // holds class names as strings.
                            if (!name.equals("targets") && !name.equals("value")) return null;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String ignored, Object value) {
                                    // Class literals arrive as ASM Type objects and are turned
                                    // into dotted names; string targets are added as written.
                                    targets.add(value instanceof Type type ? type.getClassName() : (String) value);
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        // Empty when the class has no @Mixin or names no targets.
        return targets;
    }

    @Test
    void mixinConfigListsEveryMixinWithClientTargetsUnderClient() throws Exception {
        JsonObject config;
        // The config is read from the classpath, the same place the mixin classes are read from.
        try (InputStream in = KaiPath.class.getClassLoader().getResourceAsStream("kaipath.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertEquals("com.alviren.kaipath.mixin", config.get("package").getAsString());
        Set<String> common = new HashSet<>();
        Set<String> client = new HashSet<>();
        // Set.add returns false on a repeat, so a mixin listed twice fails here.
        for (var e : config.getAsJsonArray("mixins")) assertTrue(common.add(e.getAsString()), e.toString());
        // A client entry must be unique and must not also appear in the common list.
        for (var e : config.getAsJsonArray("client")) assertTrue(client.add(e.getAsString()) && !common.contains(e.getAsString()), e.toString());

        // Lists files in the directory the mod classes were loaded from, so this only works when
        // that code source is a directory.
        Path dir = Path.of(KaiPath.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("com/alviren/kaipath/mixin");
        Set<String> compiled = new HashSet<>();
        try (Stream<Path> files = Files.list(dir)) {
            // Names with $ are nested or anonymous classes, not separate mixins; the last six
            // characters ".class" are cut off to get the simple name.
            files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .forEach(n -> compiled.add(n.substring(0, n.length() - 6)));
        }
        Set<String> listed = new HashSet<>(common);
        listed.addAll(client);
        // Pins the number of mixins, so adding or removing one means changing this count as well.
        assertEquals(49, compiled.size());
        // Every compiled mixin must be listed and every listed name must exist as a class.
        assertEquals(compiled, listed);
        for (String mixin : compiled) {
            List<String> targets = targets(mixin);
            assertFalse(targets.isEmpty(), mixin);
            // A mixin that targets any class in a .client. package has to be in the client list,
            // which Mixin applies only on the client side.
            if (targets.stream().anyMatch(t -> t.contains(".client.")))
                assertTrue(client.contains(mixin), mixin + " targets client code " + targets);
        }
    }

    @Test
    void resetHooksClearTheKaiPath() {
        ServerPlayer dende = Host.join("MhtDendeReset", false);
        // A candidate part way through the creation trial, so the reset has a rank and a counter
        // to clear.
        KaiService.profile(dende).rank = KaiRank.CANDIDATE;
        KaiService.profile(dende).creationTrial = 2;
        KaiService.resetFromDende(dende);
        assertEquals(KaiRank.NONE, KaiService.profile(dende).rank);
        assertEquals(0, KaiService.profile(dende).creationTrial);
        assertTrue(Host.received(dende).contains("Your Kai Path was reset by Dende."));
        // The message count is taken after the first reset; a second reset on a player with rank
        // NONE must add no message.
        int seen = dende.received.size();
        KaiService.resetFromDende(dende);
        assertEquals(seen, dende.received.size(), "no path, nothing to reset");

        ServerPlayer prestige = Host.join("MhtPrestigeReset", false);
        KaiService.profile(prestige).rank = KaiRank.TRAINING;
        // Committing a prestige resets a TRAINING Kai and says that prestige was the cause.
        OverhaulPrestigeCompat.prestigeCommitted(prestige);
        assertEquals(KaiRank.NONE, KaiService.profile(prestige).rank);
        assertTrue(Host.received(prestige).contains("reset by prestige"));

        ServerPlayer character = Host.join("MhtCharacterReset", false);
        KaiService.profile(character).rank = KaiRank.DISQUALIFIED;
        // Records a ban for the player, with 99L as the other argument, so the check below can see
        // that the character reset also lifts it.
        KaiPlanetBanData.get(character.m_284548_()).record(character.m_20148_(), 99L);
        KaiPlanetEligibility.characterReset(character);
        assertEquals(KaiRank.NONE, KaiService.profile(character).rank);
        assertFalse(KaiPlanetBanData.get(character.m_284548_()).banned(character.m_20148_()), "a reset ends the ban");
    }

    @Test
    void divineFormsAreInjectedIntoTheDmzFormConfig() {
        Map<String, Map<String, FormConfig>> original = ConfigManager.getAllForms();
        // augmentNative gets the DMZ form map and a supplier of race names and returns a map with
        // the managed divine groups added.
        Map<String, Map<String, FormConfig>> forms = DivineForms.augmentNative(original, () -> ConfigManager.getAllRaceCharacters().keySet());
        Set<String> saiyan = forms.get("saiyan").keySet();
        // The augmented saiyan entry keeps every original group.
        assertTrue(saiyan.containsAll(original.get("saiyan").keySet()), saiyan.toString());
        // Picks the first group that DivineForms reports as managed; orElseThrow fails the test if
        // none was injected.
        String managed = saiyan.stream().filter(DivineForms::managed).findFirst().orElseThrow();
        // Running augment on a map that is already augmented leaves the saiyan groups the same.
        assertEquals(saiyan, DivineForms.augment(forms).get("saiyan").keySet(), "augmenting twice adds nothing");

        // The stats hook: a managed form set in DMZ's stats without a divine session multiplies by 1.
        ServerPlayer p = Host.join("MhtFormStats", false);
        StatsData stats = StatsProvider.of(p);
        stats.getCharacter().setRace("saiyan");
        // Takes the first form inside the managed group as the one to activate.
        String form = forms.get("saiyan").get(managed).getForms().keySet().iterator().next();
        stats.getCharacter().setActiveForm(managed, form);
        // The form is set directly in DMZ's stats with no divine session behind it, so the
        // multiplier must stay neutral at 1.0.
        assertEquals(1.0, DivinePowerService.formMultiplier(stats, "str"));

        DivinePowerConfig.KAI_ENABLED.set(false);
        try {
            // Invalidated after the config change so the next augmentNative reflects KAI_ENABLED
            // being false.
            DivineForms.invalidate();
            Map<String, Map<String, FormConfig>> off = DivineForms.augmentNative(original, () -> ConfigManager.getAllRaceCharacters().keySet());
            assertFalse(off.get("saiyan").containsKey(managed), "switched-off Kai forms are not injected");
        } finally {
            // Switches Kai forms back on and invalidates again so later tests see the enabled form
            // set.
            DivinePowerConfig.KAI_ENABLED.set(true);
            DivineForms.invalidate();
        }
    }

    @Test
    void planetGravityReplacesTheWorldGravityOnAnAlteredPlanet() {
        ServerPlayer p = Host.join("MhtGravity", false);
        // Away from the planet surface the base value passed in (1.0) comes back unchanged.
        assertEquals(1.0, PlanetGravityService.worldGravity(p, 1.0), "off the planet surface");
        ServerLevel surface = Host.HOST.server.m_129880_(DeepSpaceTravel.PLANET_SURFACE);
        // Allocates a region with a fixed id on the planet-surface level; its x and z place the
        // player below.
        PlanetRegionData.Region region = PlanetRegionData.get(surface).allocate(7_700_001L, 42L, 512, false, 0);
        p.m_8999_(surface, region.x(), 80, region.z(), 0, 0);
        // Being inside a region is not enough on its own: with no gravity saved for it, the base
        // value is returned.
        assertEquals(1.0, PlanetGravityService.worldGravity(p, 1.0), "no gravity saved");
        PlanetGravityData.get(Host.HOST.server).set(region.id(), 3.5);
        try {
            // With 3.5 saved for the region id, that value replaces the world gravity of 1.0.
            assertEquals(3.5, PlanetGravityService.worldGravity(p, 1.0));
            SpaceSavedData.get(surface).markPlanetDestroyed(region.id());
            // Once the planet is marked destroyed the saved override is ignored and the base value
            // returns.
            assertEquals(1.0, PlanetGravityService.worldGravity(p, 1.0), "a destroyed planet keeps no override");
        } finally {
            // Removes the saved gravity so the region id leaves nothing behind.
            PlanetGravityData.get(Host.HOST.server).reset(region.id());
        }
    }

    @Test
    void pathLocksKeepKaiAndDestroyerApart() {
        ServerPlayer kai = Host.join("MhtLockKai", false);
        ServerPlayer free = Host.join("MhtLockFree", false);
        ServerPlayer god = Host.join("MhtLockGod", false);
        KaiService.profile(kai).rank = KaiRank.CANDIDATE;
        // A Kai candidate is denied the GOD path and told why in chat; the Destroyer addon's hook
        // refuses them as well.
        assertTrue(DivinePathLocks.deny(kai, DivinePathPolicy.Path.GOD));
        assertTrue(Host.received(kai).contains("Your active Kai path prevents you from joining or advancing the God of Destruction path"), Host.received(kai));
        assertTrue(NoeaDestroyerCompat.rejectDestroyer(kai));
        assertFalse(DivinePathLocks.deny(free, DivinePathPolicy.Path.GOD));
        assertFalse(NoeaDestroyerCompat.rejectDestroyer(free));
        // A player with no path passes both checks and gets no message at all.
        assertEquals("", Host.received(free));

        DestroyerRoleSavedData roles = DestroyerRoleSavedData.get(god.m_284548_());
        // Seats the player as Destroyer of universe_7 directly in the addon's saved data, so the
        // lock works in the other direction.
        roles.set(god.m_20148_(), DestroyerRank.DESTROYER, "MhtLockGod", "universe_7", "test", 0L);
        try {
            assertEquals(DestroyerRank.DESTROYER, NoeaDestroyerCompat.rank(god));
            String reason = DivinePathLocks.reason(god, DivinePathPolicy.Path.KAI);
            assertTrue(reason != null && reason.startsWith("Your active God of Destruction path"), reason);
        } finally {
            // Clears the seat in finally so no Destroyer stays in universe_7 for later tests.
            roles.set(god.m_20148_(), DestroyerRank.NONE, "", "", "", 0L);
        }
        assertEquals(DestroyerRank.NONE, NoeaDestroyerCompat.rank(god));
        // Beginning candidacy counts as Destroyer progression and can be locked, while resigning
        // does not and stays allowed.
        assertTrue(DivinePathLocks.destroyerProgression(DestroyerAction.BEGIN_CANDIDACY));
        assertFalse(DivinePathLocks.destroyerProgression(DestroyerAction.RESIGN));
    }

    @Test
    void pathLocksWithoutTheDestroyerAddon() throws Throwable {
        ServerPlayer free = Host.join("MhtLockNoAddon", false);
        // The loader hides the com.butterjaffa.noeabosses. classes and takes over the DivinePath
        // classes and NoeaDestroyerCompat, so those run as if the addon were absent.
        try (URLClassLoader hiding = Host.hiding("com.butterjaffa.noeabosses.", name -> name.startsWith("com.alviren.kaipath.DivinePath")
                || name.equals("com.alviren.kaipath.NoeaDestroyerCompat"))) {
            // Reflection would load every type its methods name, so the call goes through a method handle.
            Class<?> path = hiding.loadClass("com.alviren.kaipath.DivinePathPolicy$Path");
            // DivinePathLocks is found through the hiding loader, so its reason method expects
            // that loader's Path type and not the one this test compiled against.
            MethodHandle reason = MethodHandles.publicLookup().findStatic(hiding.loadClass("com.alviren.kaipath.DivinePathLocks"),
                    "reason", MethodType.methodType(String.class, ServerPlayer.class, path));
            // The KAI constant is fetched by ordinal from the reloaded enum, since the test's own
            // KAI belongs to a different class; a null reason means nothing blocks the path.
            assertNull(reason.invoke(free, path.getEnumConstants()[DivinePathPolicy.Path.KAI.ordinal()]), "a free player may begin the Kai path");
        }
    }

    @Test
    void restorationHooksReportRestoredPlanetsAndFactions() {
        ServerPlayer p = Host.join("MhtRestorer", false);
        // A planet id no other test uses, so it starts out not restored.
        long planet = 8_800_001L;
        assertFalse(RestorationService.isRestored(planet));
        assertNull(RestorationService.restoredFaction(planet));
        // Preserving the planet with faction 3 makes both lookups report it, and restoredFaction
        // returns that same 3.
        KaiSavedData.get(p.m_284548_()).preservePlanet(planet, 3);
        assertTrue(RestorationService.isRestored(planet));
        assertEquals(3, RestorationService.restoredFaction(planet));
    }
}
