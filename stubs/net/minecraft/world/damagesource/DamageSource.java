// Stand-in for Minecraft 1.20.1: DamageSource, what hurt an entity: a message id, the direct and the causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final boolean bypassesInvulnerability;

    /** E.g. a player's melee hit: new DamageSource("player", player, player). */
    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this(msgId, directEntity, causingEntity, false);
    }

    private DamageSource(String msgId, Entity directEntity, Entity causingEntity, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    /** The source of a kill command: it reaches invulnerable entities too. */
    public static DamageSource genericKill() { return new DamageSource("genericKill", null, null, true); }

    public String m_19385_() { return msgId; }

    public Entity m_7639_() { return causingEntity; }

    public Entity m_7640_() { return directEntity; }

    public boolean bypassesInvulnerability() { return bypassesInvulnerability; }

    @Override
    public String toString() { return "DamageSource (" + msgId + ")"; }
}
