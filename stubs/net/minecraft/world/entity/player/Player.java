// Stand-in for Minecraft 1.20.1 with Forge: Player, the base of ServerPlayer and the client players (only the members kaipath and the stand-ins call).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private boolean spectator;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.1).add(Attributes.f_22283_);
    }

    public GameProfile m_36316_() { return gameProfile; }

    public Abilities m_150110_() { return abilities; }

    @Override
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    /** The name the scoreboard knows the player by. */
    public String m_6302_() { return gameProfile.getName(); }

    public Scoreboard m_36329_() { return m_9236_().getScoreboard(); }

    @Override
    public boolean m_5833_() { return spectator; }

    public boolean isCreative() { return abilities.f_35937_; }

    /** A chat line for this player; a plain player has nobody to show it to (ServerPlayer and the client player deliver it). */
    public void m_213846_(Component message) {
    }

    /** A message shown to this player, over the hotbar when actionBar; a plain player shows nothing. */
    public void m_5661_(Component message, boolean actionBar) {
    }
}
