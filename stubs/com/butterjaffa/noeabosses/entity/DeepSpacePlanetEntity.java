// Stand-in for Noea Bosses: DeepSpacePlanetEntity, a body floating in deep space, knowing its planet id and body kind.
package com.butterjaffa.noeabosses.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DeepSpacePlanetEntity extends Entity {
    private long planetId;
    private int bodyKind;

    public DeepSpacePlanetEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public long getPlanetId() {
        return planetId;
    }

    public int getBodyKind() {
        return bodyKind;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        planetId = tag.m_128454_("PlanetId");
        bodyKind = tag.m_128451_("BodyKind");
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128356_("PlanetId", planetId);
        tag.m_128405_("BodyKind", bodyKind);
    }
}
