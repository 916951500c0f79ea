// Stand-in for DMZ Ultra: DeepSpacePlanetEntity, a celestial body floating in deep space.
package com.dmzultra.space.entity;

import com.dmzultra.space.mission.DeepSpaceEncounterService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Kinds: 0 planet, 1 moon, 2 gas giant, 3 ringed planet, 4 star. */
public class DeepSpacePlanetEntity extends Entity {
    private long planetId;
    private long seed;
    private int tier = 1;
    private int palette;
    private int power = 1;
    private int bodyKind;

    public DeepSpacePlanetEntity(EntityType<? extends DeepSpacePlanetEntity> type, Level level) {
        super(type, level);
    }

    public void configure(long planetId, long seed, int tier, int palette, int power, int bodyKind) {
        this.planetId = planetId;
        this.seed = seed;
        this.tier = tier;
        this.palette = palette;
        this.power = power;
        this.bodyKind = bodyKind;
    }

    public long getPlanetId() { return planetId; }

    public long getSeed() { return seed; }

    public int getTier() { return tier; }

    public int getPalette() { return palette; }

    public int getBodyKind() { return bodyKind; }

    /** Gas giants and stars have no surface. */
    public boolean canLand() { return bodyKind != 2 && bodyKind != 4; }

    public int getFaction() {
        return DeepSpaceEncounterService.factionForBody(seed, bodyKind, planetId, palette);
    }

    public float getVisualRadius() {
        float base = switch (bodyKind) {
            case 4 -> 80F;
            case 2 -> 60F;
            case 3 -> 45F;
            case 1 -> 15F;
            default -> 30F;
        };
        return base * (1F + tier * 0.1F);
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void m_7378_(CompoundTag tag) {
        planetId = tag.m_128454_("PlanetId");
        seed = tag.m_128454_("Seed");
        tier = tag.m_128451_("Tier");
        palette = tag.m_128451_("Palette");
        power = tag.m_128451_("Power");
        bodyKind = tag.m_128451_("BodyKind");
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128356_("PlanetId", planetId);
        tag.m_128356_("Seed", seed);
        tag.m_128405_("Tier", tier);
        tag.m_128405_("Palette", palette);
        tag.m_128405_("Power", power);
        tag.m_128405_("BodyKind", bodyKind);
    }
}
