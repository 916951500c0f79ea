// Stand-in for DragonMineZ: KiAttackData, one ki technique a player can unlock and equip.
package com.dragonminez.common.stats.techniques;

public class KiAttackData {
    public enum KiType { SMALL_BALL }
    public enum Utility { NONE, HEAL }

    private String id = "";
    private String name = "";
    private String author = "";
    private KiType kiType = KiType.SMALL_BALL;
    private Utility utility = Utility.NONE;
    private float damageMultiplier = 1f;
    private float speed = 1f;
    private float size = 1f;
    private int armorPenetration;
    private int baseCost;
    private int castTime;
    private int cooldown;
    private float tpCost;
    private String animation = "";
    // Derived by calculateDerivedValues.
    private int totalCost;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setAuthor(String author) { this.author = author; }
    public void setKiType(KiType kiType) { this.kiType = kiType; }
    public void setUtility(Utility utility) { this.utility = utility; }
    public void setDamageMultiplier(float value) { damageMultiplier = value; }
    public void setSpeed(float value) { speed = value; }
    public void setSize(float value) { size = value; }
    public void setArmorPenetration(int value) { armorPenetration = value; }
    public void setBaseCost(int value) { baseCost = value; }
    public void setCastTime(int value) { castTime = value; }
    public void setCooldown(int value) { cooldown = value; }
    public void setTpCost(float value) { tpCost = value; }
    public void setAnimation(String value) { animation = value; }

    /** Energy cost of one cast: the base cost plus what damage, size and penetration add. */
    public void calculateDerivedValues() {
        double extra = damageMultiplier * size * 10.0 + armorPenetration * 2.0;
        totalCost = (int) Math.ceil(Math.max(0, baseCost) + Math.max(0.0, extra));
    }
}
