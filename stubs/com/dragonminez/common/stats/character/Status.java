// Stand-in for DragonMineZ: Status, the per-player state flags of the stats.
package com.dragonminez.common.stats.character;

public class Status {
    private boolean hasCreatedCharacter = true;
    private boolean alive = true;
    private boolean chargingKi;
    private boolean auraActive;
    private boolean permanentAura;
    private boolean forcedAura;
    private boolean racialSkillActive;

    public boolean isHasCreatedCharacter() { return hasCreatedCharacter; }
    public void setHasCreatedCharacter(boolean value) { hasCreatedCharacter = value; }
    public boolean isAlive() { return alive; }
    public void setAlive(boolean value) { alive = value; }
    public boolean isChargingKi() { return chargingKi; }
    public void setChargingKi(boolean value) { chargingKi = value; }
    public boolean isAuraActive() { return auraActive; }
    public boolean isPermanentAura() { return permanentAura; }
    public boolean isForcedAura() { return forcedAura; }
    public boolean isRacialSkillActive() { return racialSkillActive; }
    public void setRacialSkillActive(boolean value) { racialSkillActive = value; }
}
