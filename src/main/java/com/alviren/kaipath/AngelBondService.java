/*
 * Decides which Angel and Destroyer share each universe's office, builds the bond view a player
 * sees, and awards bond points when that pair damages each other. pair is the shared rule: one
 * Angel office holder for the universe who passes the stage check, plus one Destroyer in that
 * universe's pool. reconcile applies it to all twelve universes to prune stored bonds, and view
 * applies it for the asking player. hit runs at lowest priority on damage events and passes
 * configured gain and cooldown to AngelBondData.award.
 */
package com.alviren.kaipath;

import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.host.DestroyerHost;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class AngelBondService {
    private AngelBondService() {}
    public record View(String partner, String status, int universe, int bond, boolean angelViewer, boolean visible, boolean online, boolean enabled) {
        /**
         * Bond is clamped to 0–100 and universe to 0–12 before the view is used.
         */
        public View { bond = Math.max(0, Math.min(100, bond)); universe = Math.max(0, Math.min(12, universe)); }
        public static View hidden() { return new View("Unappointed", "An Angel or Destroyer office is required.", 0, 0, false, false, false, false); }
    }

    /**
     * Returns null for a universe outside 1–12, a missing side, two qualifying holders of either
     * office, or one player holding both. For example, two stage-qualified Angels in universe 3
     * give null.
     */
    static AngelBondData.Pair pair(int universe, Collection<AngelOfficeData.Holder> angels, Iterable<DivineLinkService.DestroyerPartner> destroyers, int minimumStage) {
        if (universe < 1 || universe > 12) return null; UUID angel = null; UUID destroyer = null;
        // More than one holder of either office makes the partnership ambiguous
        for (AngelOfficeData.Holder holder : angels) if (holder.universe() == universe && AngelOfficeData.consumes(holder, minimumStage)) {
            if (angel != null) return null; angel = holder.player();
        }
        // A Destroyer entry counts only with DESTROYER rank and a pool equal to "universe_" plus
        // the number, such as "universe_7".
        for (DivineLinkService.DestroyerPartner assignment : destroyers) if (assignment.rank() == DestroyerHost.Rank.DESTROYER && ("universe_" + universe).equals(DivineLinkService.destroyerPool(assignment))) {
            if (destroyer != null) return null; destroyer = assignment.playerId();
        }
        return angel == null || destroyer == null || angel.equals(destroyer) ? null : new AngelBondData.Pair(universe, angel, destroyer);
    }

    public static void reconcile(MinecraftServer server) {
        // Nothing is pruned until the office data reports ready.
        AngelOfficeData offices = AngelOfficeData.get(server.m_129783_()); if (!offices.ready()) return;
        List<DivineLinkService.DestroyerPartner> destroyers = destroyerPartners(server); Map<Integer, AngelBondData.Pair> appointed = new HashMap<>();
        // Universes without a valid pair stay out of appointed, so AngelBondData.reconcile drops
        // their bonds.
        for (int universe = 1; universe <= 12; universe++) { AngelBondData.Pair pair = pair(universe, offices.holders(), destroyers, DivinePowerConfig.ANGEL_SLOT_STAGE.get()); if (pair != null) appointed.put(universe, pair); }
        AngelBondData.get(server.m_129783_()).reconcile(appointed);
    }

    private static List<DivineLinkService.DestroyerPartner> destroyerPartners(MinecraftServer server) {
        List<DivineLinkService.DestroyerPartner> result = new ArrayList<>();
        for (int universe = 1; universe <= 12; universe++) {
            UUID id = DestroyerPath.INSTANCE.seatHolder(server, universe).orElse(null);
            if (id != null) {
                // The display name falls back to the UUID string when the profile lookup comes
                // back empty.
                String name = server.m_129927_().m_11002_(id).map(GameProfile::getName).orElse(id.toString());
                result.add(new DivineLinkService.DestroyerPartner(id, name, "destroyer.dmzultra." + universe, DestroyerHost.Rank.DESTROYER));
            }
        }
        return result;
    }
    /**
     * Order-independent, so either partner may be the attacker.
     */
    static boolean participants(AngelBondData.Pair pair, UUID attacker, UUID defender) { return pair != null && (pair.angel().equals(attacker) && pair.destroyer().equals(defender) || pair.angel().equals(defender) && pair.destroyer().equals(attacker)); }

    public static View view(ServerPlayer player) {
        // Office data is refreshed before this player's holder record is read.
        if (!UltraUniverseCompat.enabled()) return View.hidden(); AngelOfficeData offices = AngelOfficeData.get(player.m_284548_()); offices.refresh(player.f_8924_); UUID self = DivineCharacters.key(player);
        AngelOfficeData.Holder holder = offices.holder(self); boolean angel = AngelOfficeData.consumes(holder, DivinePowerConfig.ANGEL_SLOT_STAGE.get()); String pool = DivineLinkService.destroyerPool(player);
        // Destroyer pools are named "universe_<n>"
        if (!angel && pool == null) return View.hidden(); int universe = angel ? holder.universe() : Integer.parseInt(pool.substring(9));
        // With no valid pair the view stays visible with bond 0, so the player sees what the
        // office needs.
        AngelBondData.Pair pair = pair(universe, offices.holders(), destroyerPartners(player.f_8924_), DivinePowerConfig.ANGEL_SLOT_STAGE.get()); boolean enabled = DivinePowerConfig.officesEnabled(); if (pair == null) return new View("Unappointed", "Requires one Angel and one Destroyer in this office.", universe, 0, angel, true, false, enabled);
        UUID partner = angel ? pair.destroyer() : pair.angel(); ServerPlayer online = DivineCharacters.player(player.f_8924_, partner);
        // An Angel viewer names the Destroyer through the profile lookup, and a Destroyer viewer
        // uses the Angel's holder name. An online partner's profile name overrides both, and a
        // blank name becomes the UUID.
        String name = angel ? player.f_8924_.m_129927_().m_11002_(partner).map(GameProfile::getName).orElse(partner.toString()) : offices.holder(partner).name(); if (online != null) name = online.m_36316_().getName();
        if (name == null || name.isBlank()) name = partner.toString(); if (name.length() > 128) name = name.substring(0, 128);
        String status = enabled ? "Build bond by sparring together in an Ultra 1v1 match." : "Bond progression is disabled by the server.";
        return new View(name, status, universe, AngelBondData.get(player.m_284548_()).value(pair), angel, true, online != null, enabled);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingDamageEvent event) {
        // Returns early when offices are disabled, the configured gain is 0 or less, or the damage
        // is non-finite or not positive.
        if (!DivinePowerConfig.officesEnabled() || DivinePowerConfig.ANGEL_BOND_GAIN.get() <= 0 || !Float.isFinite(event.getAmount()) || event.getAmount() <= 0F) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker) || !(event.getEntity() instanceof ServerPlayer defender) || !AngelSparring.together(attacker, defender)) return;
        // Compares squared distances, so a radius of 8 allows a squared distance up to 64.
        double radius = DivinePowerConfig.ANGEL_BOND_RADIUS.get(); if (attacker.m_20280_(defender) > radius * radius) return;
        AngelOfficeData offices = AngelOfficeData.get(attacker.m_284548_()); if (!offices.ready()) return;
        // Both players' office records are rebuilt from their persistent data first, so an office
        // change since the last refresh counts for this hit.
        for (ServerPlayer player : List.of(attacker, defender)) { UUID key = DivineCharacters.key(player); offices.update(AngelOfficeData.read(key, key, player.m_36316_().getName(), player.getPersistentData(), AngelOfficeData.offeredTeacher(player))); }
        // The attacker is checked first, and whichever player holds an Angel office supplies the
        // universe.
        AngelOfficeData.Holder angel = offices.holder(DivineCharacters.key(attacker)); if (angel == null) angel = offices.holder(DivineCharacters.key(defender));
        if (angel == null) return; AngelBondData.Pair pair = pair(angel.universe(), offices.holders(), destroyerPartners(attacker.f_8924_), DivinePowerConfig.ANGEL_SLOT_STAGE.get());
        // The resolved pair must be exactly these two players, in either order.
        if (!participants(pair, DivineCharacters.key(attacker), DivineCharacters.key(defender))) return;
        // award may still refuse the gain when the bond is at 100 or the cooldown since the last
        // gain has not passed.
        AngelBondData.get(attacker.m_284548_()).award(pair, attacker.f_8924_.m_129783_().m_46467_(), DivinePowerConfig.ANGEL_BOND_GAIN.get(), DivinePowerConfig.ANGEL_BOND_COOLDOWN.get());
    }
}
