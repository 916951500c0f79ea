/*
 * Routes the per-dimension world gravity read inside GravityLogic.computeGravity through
 * PlanetGravityService.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.PlanetGravityService;
import com.dragonminez.common.config.GeneralServerConfig;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets the planet gravity service adjust the configured world gravity that
 * DMZ's gravity computation reads for a player.
 */
@Mixin(targets = "com.dragonminez.server.util.GravityLogic", remap = false)
public abstract class PlanetGravityLogicMixin {
    /**
     * The handler receives the target call's receiver and argument, followed by computeGravity's
     * own player and includeWorld parameters. That is how the player reaches the service.
     */
    @Redirect(method = "computeGravity",
            at = @At(value = "INVOKE",
                    target = "Lcom/dragonminez/common/config/GeneralServerConfig$GravityConfig;getWorldGravity(Ljava/lang/String;)Ljava/lang/Double;"))
    private static Double kaipath$planetBase(GeneralServerConfig.GravityConfig config, String dimension,
                                              Player player, boolean includeWorld) {
        // The configured value is read first and passed in, and whatever the service returns is
        // the value computeGravity goes on to use.
        return PlanetGravityService.worldGravity(player, config.getWorldGravity(dimension));
    }
}
