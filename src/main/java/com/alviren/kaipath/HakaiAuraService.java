/*
 * Applies the Hakai Aura: attackMultiplier turns the configured attack percent into a factor for
 * callers, and defend divides incoming combat damage on Hakai holders by the defense factor. Both
 * factors come from boost, which clamps the percent and passes it through SharedFateAbilityBoost
 * before adding it to 1. The settings live in HakaiAuraConfig. They are sent to each player on
 * login, and the owner-only hakai-aura command can change one, save the config and broadcast the
 * new pair to every player.
 */
package com.alviren.kaipath;

import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.divine.path.DestroyerProgress;
import com.dmzultra.host.DestroyerHost;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class HakaiAuraService {

    private HakaiAuraService() {}


    public static double attackMultiplier(boolean sourceActive, boolean publicDestroyer,
                                   boolean apprentice, int attackPercent) {
        return attackMultiplier(sourceActive, publicDestroyer, apprentice, attackPercent, false);
    }

    /**
     * Returns 1.0 unless the aura source is active and the player is a public Destroyer or an
     * apprentice; the four-argument overload fixes sharedFate to false.
     */
    public static double attackMultiplier(boolean sourceActive, boolean publicDestroyer,
                                   boolean apprentice, int attackPercent, boolean sharedFate) {
        return sourceActive && (publicDestroyer || apprentice)
                ? boost(attackPercent, sharedFate) : 1.0;
    }

    static double boost(int percent) { return boost(percent, false); }

    /**
     * The clamped percent goes through SharedFateAbilityBoost.percent, and the result p becomes
     * the factor 1 + p/100.
     */
    static double boost(int percent, boolean sharedFate) {
        return 1.0 + SharedFateAbilityBoost.percent(
                Math.max(0, Math.min(HakaiAuraConfig.MAX_PERCENT, percent)), sharedFate) / 100.0;
    }

    static float incoming(float damage, int defensePercent) {
        return (float) (damage / boost(defensePercent));
    }

    static float incoming(float damage, int defensePercent, boolean sharedFate) {
        return (float) (damage / boost(defensePercent, sharedFate));
    }

    /**
     * LOWEST priority runs this after handlers at higher priorities, so the division applies to
     * the amount they leave. Only server players hit by a LivingEntity source with a finite
     * positive amount are considered, and only if they hold Hakai and have a Destroyer rank other
     * than NONE.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void defend(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getSource().m_7639_() instanceof LivingEntity)
                || !Float.isFinite(event.getAmount()) || event.getAmount() <= 0.0F) return;

        if (!DestroyerProgress.of(player).holdsHakai()
                || DestroyerPath.INSTANCE.rank(player) == DestroyerHost.Rank.NONE) return;
        event.setAmount(incoming(event.getAmount(), HakaiAuraConfig.DEFENSE.get(),
                SharedFateAbilityBoost.active(player)));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sends to the joining player only, so that client receives the server's current
            // percentages.
            KaiNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), settings());
        }
    }

    private static KaiNetwork.SyncHakaiAuraPacket settings() {
        return new KaiNetwork.SyncHakaiAuraPacket(
                HakaiAuraConfig.ATTACK.get(), HakaiAuraConfig.DEFENSE.get());
    }

    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        return Commands.m_82127_("hakai-aura")
                .requires(source -> source.m_6761_(2)
                        && source.m_81373_() instanceof ServerPlayer player && OwnerConfig.isOwner(player))
                .executes(context -> status(context.getSource()))
                .then(setting("attack", true))
                .then(setting("defense", false));
    }

    /**
     * The argument type already bounds percent to [0, MAX_PERCENT]; the new value is saved to disk
     * and broadcast to all players before the status reply.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> setting(String name, boolean attack) {
        return Commands.m_82127_(name).then(Commands.m_82129_("percent", IntegerArgumentType.integer(0, HakaiAuraConfig.MAX_PERCENT))
                .executes(context -> {
                    int percent = IntegerArgumentType.getInteger(context, "percent");
                    (attack ? HakaiAuraConfig.ATTACK : HakaiAuraConfig.DEFENSE).set(percent);
                    HakaiAuraConfig.SPEC.save();
                    KaiNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), settings());
                    return status(context.getSource());
                }));
    }

    private static int status(CommandSourceStack source) {
        // Shows factors computed by boost with Shared Fate off; returning 1 reports one successful
        // execution.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Hakai Aura: attack +%d%% (%.2fx), defense +%d%% (incoming combat damage / %.2f). Changes apply immediately while the aura is active.",
                HakaiAuraConfig.ATTACK.get(), boost(HakaiAuraConfig.ATTACK.get()),
                HakaiAuraConfig.DEFENSE.get(), boost(HakaiAuraConfig.DEFENSE.get()))), false);
        return 1;
    }
}
