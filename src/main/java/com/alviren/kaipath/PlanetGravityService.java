/*
 * Finds the intact planet or moon region a server player stands on and turns it into a saved
 * per-planet gravity override used in place of natural gravity. Changes come from the gravity
 * command or the menu packet; both go through apply, which checks config, rank and player state,
 * region, limits, duplicates, cooldown and Creation Energy in that order. Only when all pass does
 * it charge energy, store the value, start the cooldown and resync every player on that planet.
 * The menu handler then replies with a snapshot of the resulting state.
 */
package com.alviren.kaipath;

import com.dmzultra.space.SpaceOptions;
import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.surface.PlanetRegionData;
import com.dragonminez.server.util.GravityLogic;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Server-side per-planet gravity overrides, commands and menu handling. */
public final class PlanetGravityService {
    private PlanetGravityService() {}

    private record Located(ServerLevel level, long tick, net.minecraft.core.BlockPos position, PlanetRegionData.Region region) {}
    /**
     * Caches the last region lookup per player; weak keys let an entry go once the player object
     * is no longer held elsewhere.
     */
    private static final Map<ServerPlayer, Located> LOCATIONS = new WeakHashMap<>();

    public static PlanetRegionData.Region region(ServerPlayer player) {
        if (!player.m_284548_().m_46472_().equals(DeepSpaceTravel.PLANET_SURFACE)) return null;
        ServerLevel level = player.m_284548_(); net.minecraft.core.BlockPos position = player.m_20183_();
        Located located = LOCATIONS.get(player);
        // The cached region is reused only for the same level, game tick and block position, so
        // repeated lookups within one tick skip the region search. Destruction is checked on every
        // call outside the cache.
        if (located == null || located.level() != level || located.tick() != level.m_46467_()
                || !located.position().equals(position)) {
            located = new Located(level, level.m_46467_(), position, PlanetRegionData.get(level).at(position));
            LOCATIONS.put(player, located);
        }
        PlanetRegionData.Region region = located.region();
        return region != null && !SpaceSavedData.get(player.m_284548_()).isPlanetDestroyed(region.id()) ? region : null;
    }

    /**
     * Null means natural gravity: the feature is disabled, the player is not a server player, or
     * no intact region is found. Otherwise it returns whatever the data holds for that planet.
     */
    public static Double override(Player player) {
        if (!PlanetGravityConfig.enabled() || !(player instanceof ServerPlayer serverPlayer)) return null;
        PlanetRegionData.Region region = region(serverPlayer);
        return region == null ? null : PlanetGravityData.get(serverPlayer.f_8924_).gravity(region.id());
    }

    public static double worldGravity(Player player, double natural) {
        Double value = override(player); return value == null ? natural : value;
    }

    public static boolean mayChange(KaiRank rank) {
        return rank == KaiRank.TRAINING || rank == KaiRank.SUPREME_KAI;
    }

    private static String accessFailure(ServerPlayer player) {
        if (!mayChange(KaiService.profile(player).rank)) return "Planet gravity requires Kai in Training or Supreme Kai rank.";
        if (!player.m_6084_()) return "Planet gravity requires a living character.";
        if (player.m_5833_()) return "Planet gravity cannot be changed in spectator mode.";
        if (player.m_20159_()) return "Dismount before changing planet gravity.";
        return null;
    }

    /** Energy cost of a change, rounded up to whole units. */
    public static long energyCost(double before, double after, int base, double perG) {
        return (long) Math.ceil(base + Math.abs(after - before) * perG);
    }

    /**
     * Moons use a configured value only while the moon gravity option is on; one fixed region id
     * reads the Earth moon option and every other moon the generated one. Everything else is 1.0
     * G.
     */
    private static double naturalPhysical(PlanetRegionData.Region region) {
        if (region.moon() && SpaceOptions.value(SpaceOptions.MOON_GRAVITY))
            return SpaceOptions.value(region.id() == 5570758461820454209L ? SpaceOptions.EARTH_MOON_GRAVITY : SpaceOptions.GENERATED_MOON_GRAVITY);
        return 1.0;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        // The 0.01 to 1000 argument range only bounds parsing; apply enforces the configured
        // limits. Reset passes null, which apply treats as removing the override.
        return Commands.m_82127_("gravity").executes(c -> status(c.getSource().m_81375_()))
                .then(Commands.m_82127_("set").then(Commands.m_82129_("gravity", DoubleArgumentType.doubleArg(.01,1000))
                        .suggests((c,b)->{for(String s:new String[]{"0.5","1","5","10","25","50","100"}) b.suggest(s); return b.buildFuture();})
                        .executes(c -> change(c.getSource().m_81375_(), DoubleArgumentType.getDouble(c,"gravity")))))
                .then(Commands.m_82127_("reset").executes(c -> change(c.getSource().m_81375_(), null)));
    }

    /**
     * Returns 0 so the command counts as failed after the message is sent.
     */
    private static int fail(ServerPlayer player, String message) { KaiService.msg(player, message); return 0; }
    private static int status(ServerPlayer player) {
        PlanetRegionData.Region region = region(player);
        if (region == null) return fail(player, "Stand on an intact Ultra planet or moon to inspect planetary gravity.");
        PlanetGravityData data = PlanetGravityData.get(player.f_8924_); Double saved = data.gravity(region.id());
        double natural = naturalPhysical(region);
        KaiService.msg(player,"Planet "+region.id()+" | Natural pull: "+natural+"G | "
                +(saved==null?"No gravity override":"Saved gravity: "+saved+"G")
                +(PlanetGravityConfig.enabled()?"":" (planetary gravity disabled)")
                +" | Effective DMZ gravity: "+GravityLogic.getGravityMultiplier(player)+"G");
        if (PlanetGravityConfig.SPEC.isLoaded()) {
            // Remaining cooldown ticks round up to seconds, so 41 ticks show 3s.
            KaiService.msg(player,"Kai in Training or Supreme Kai: /kai gravity set <G> or /kai gravity reset. Limits: "
                    +PlanetGravityConfig.MINIMUM.get()+"–"+PlanetGravityConfig.MAXIMUM.get()+"G; cost: "
                    +PlanetGravityConfig.BASE_COST.get()+" + "+PlanetGravityConfig.COST_PER_G.get()+" per G changed. Cooldown remaining: "
                    +((data.remaining(player.m_20148_(), player.f_8924_.m_129783_().m_46467_())+19)/20)+"s.");
        }
        // Only ranks allowed to change gravity get the presets, and each one only suggests the
        // command text; nothing runs until the player sends it.
        if (mayChange(KaiService.profile(player).rank)) {
            net.minecraft.network.chat.MutableComponent line = Component.m_237113_("Planet gravity: ");
            for (String s : new String[]{"0.5","1","5","10","25","50","100"})
                line.m_7220_(Component.m_237113_("[" + s + "G] ").m_130938_(x -> x.m_178520_(0xFFA6C9)
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/kai gravity set " + s))));
            line.m_7220_(Component.m_237113_("[Reset]").m_130938_(x -> x.m_178520_(0xFFA6C9)
                    .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/kai gravity reset"))));
            player.m_213846_(line);
        }
        return 1;
    }
    private static int change(ServerPlayer player, Double value) {
        String error = apply(player, value);
        return error == null ? 1 : fail(player, error);
    }
    private static String apply(ServerPlayer player, Double value) {
        if (!PlanetGravityConfig.enabled()) return "Planetary gravity control is disabled by the server.";
        String accessFailure = accessFailure(player); if (accessFailure != null) return accessFailure;
        PlanetRegionData.Region region = region(player); if (region == null) return "Gravity can only be changed while on an intact Ultra planet or moon.";
        // A null value is a reset and skips the range check.
        if (value != null && (!PlanetGravityData.valid(value) || value < PlanetGravityConfig.MINIMUM.get() || value > PlanetGravityConfig.MAXIMUM.get()))
            return "Gravity must be within the server limits: "+PlanetGravityConfig.MINIMUM.get()+"–"+PlanetGravityConfig.MAXIMUM.get()+"G.";
        PlanetGravityData data = PlanetGravityData.get(player.f_8924_); Double saved = data.gravity(region.id());
        // Rejects a reset when no override is saved (both null) and a set equal to the saved
        // value; setting the natural value on a planet without an override still passes.
        if (Objects.equals(saved, value)) return "This planet already has that gravity setting.";
        long now = player.f_8924_.m_129783_().m_46467_(); long remaining = data.remaining(player.m_20148_(), now);
        if (remaining > 0) return "Gravity control is ready in "+((remaining+19)/20)+" seconds.";
        double natural = naturalPhysical(region);
        // Cost runs from the saved value, or natural if none, to the new value, or natural on
        // reset. With natural 1, no override, base 50 and perG 5, setting 5 costs 70.
        long cost = energyCost(saved == null ? natural : saved, value == null ? natural : value,
                PlanetGravityConfig.BASE_COST.get(), PlanetGravityConfig.COST_PER_G.get());
        KaiProfile profile = KaiService.profile(player);
        if (profile.creationEnergy < cost) return "Changing this planet's gravity requires "+cost+" Creation Energy.";
        // Energy is taken and the Kai data marked dirty before the override is stored; no error
        // return follows this point, so a charge is always followed by the change.
        profile.creationEnergy -= cost; KaiSavedData.get(player.m_284548_()).dirty();
        if (value == null) data.reset(region.id()); else data.set(region.id(), value);
        // The cooldown is stored as an absolute game tick: 30 seconds from tick 1000 ends at 1600.
        data.cooldown(player.m_20148_(), now + PlanetGravityConfig.COOLDOWN_SECONDS.get() * 20L);
        // Every online player on the same planet, the actor included, has gravity recomputed and
        // resent and gets a notice.
        for (ServerPlayer visitor : player.f_8924_.m_6846_().m_11314_()) {
            PlanetRegionData.Region current = region(visitor); if (current != null && current.id() == region.id()) {
                com.dmzultra.space.surface.MoonGravityService.update(visitor); GravityLogic.tick(visitor);
                com.dragonminez.server.util.GravityStateSync.clear(visitor.m_20148_());
                com.dragonminez.server.util.GravityStateSync.sync(visitor);
                KaiService.msg(visitor, value == null ? "A Kai restored this planet's natural gravity." : "A Kai set this planet's gravity to "+value+"G.");
            }
        }
        KaiService.msg(player,"Spent "+cost+" Creation Energy. This planet's gravity setting is saved."); return null;
    }

    /** True when the player is on a planet whose id is the expected one. */
    public static boolean matchesPlanet(boolean present, long actual, long expected) { return present && actual == expected; }

    /** Server handler for the planetary-gravity menu. */
    public static void menu(ServerPlayer player, String action, long expectedPlanet, double value) {
        // Defaults are set before anything can fail so a snapshot is still sent after an
        // exception; with authorized and enabled false the client treats every action as
        // unavailable.
        String message = ""; boolean present = false; long planet = 0; double natural = 1, current = 1, effective = 1, minimum = .1, maximum = 100;
        long energy = 0, cooldown = 0; int baseCost = 50; double perG = 5; boolean authorized = false, enabled = false, overridden = false;
        try {
            if (!action.equals("view")) {
                PlanetRegionData.Region before = region(player);
                // Actions other than view, set and reset get no reply.
                if (!action.equals("set") && !action.equals("reset")) return;
                // The planet the menu last showed must be the one the player stands on now, so a
                // change never lands on a planet the player did not review.
                if (!matchesPlanet(before != null, before == null ? 0 : before.id(), expectedPlanet)) {
                    message = "Your planet changed. Review the current planet before applying.";
                } else {
                    String error = apply(player, action.equals("reset") ? null : value);
                    message = error == null ? "Gravity saved successfully." : error;
                }
            }
            // State is read after the action so the snapshot shows the new override, energy and
            // cooldown.
            PlanetRegionData.Region region = region(player); PlanetGravityData data = PlanetGravityData.get(player.f_8924_);
            KaiProfile profile = KaiService.profile(player); present = region != null; planet = region == null ? 0 : region.id();
            Double saved = region == null ? null : data.gravity(region.id());
            natural = region == null ? 1 : naturalPhysical(region);
            effective = GravityLogic.getGravityMultiplier(player);
            boolean loaded = PlanetGravityConfig.SPEC.isLoaded();
            // The fallbacks 0.1, 100, 50 and 5 are used while the config spec is not loaded.
            minimum = loaded ? PlanetGravityConfig.MINIMUM.get() : .1; maximum = loaded ? PlanetGravityConfig.MAXIMUM.get() : 100;
            energy = profile.creationEnergy; baseCost = loaded ? PlanetGravityConfig.BASE_COST.get() : 50;
            perG = loaded ? PlanetGravityConfig.COST_PER_G.get() : 5; cooldown = data.remaining(player.m_20148_(), player.f_8924_.m_129783_().m_46467_());
            overridden = saved != null; current = saved == null ? natural : saved;
            // An action result takes precedence; otherwise the message is the access failure, or
            // empty when there is none.
            if (message.isEmpty()) message = java.util.Objects.requireNonNullElse(accessFailure(player), "");
            authorized = accessFailure(player) == null;
            enabled = PlanetGravityConfig.enabled();
        } catch (Throwable throwable) { message = "Failed to load planetary gravity: " + throwable.getMessage(); }
        PlanetGravitySnapshot snapshot = new PlanetGravitySnapshot(present,planet,natural,overridden,current,effective,minimum,maximum,energy,baseCost,perG,cooldown,authorized,enabled,message);
        KaiNetwork.CHANNEL.sendTo(new KaiNetwork.PlanetGravityViewPacket(snapshot), player.f_8906_.f_9742_, net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT);
    }
}
