// Stand-in for DragonMineZ: Techniques, unlocked ki techniques, equipped slots and the charge state.
package com.dragonminez.common.stats.techniques;

import java.util.LinkedHashMap;
import java.util.Map;

public class Techniques {
    private static final int SLOTS = 4;

    private final Map<String, KiAttackData> unlocked = new LinkedHashMap<>();
    private final String[] equipped = new String[SLOTS];
    private String chargingTechnique = "";
    private boolean chargeHeld;

    public Map<String, KiAttackData> getUnlockedTechniques() { return unlocked; }
    public String[] getEquippedSlots() { return equipped; }

    public void unlockTechnique(KiAttackData technique) { unlocked.put(technique.getId(), technique); }

    /** Equips an unlocked technique into a slot; other ids and slots are ignored. */
    public void equipTechnique(int slot, String id) {
        if (slot < 0 || slot >= equipped.length || !unlocked.containsKey(id)) return;
        equipped[slot] = id;
    }

    /** Forgets a technique and empties every slot holding it. */
    public void removeTechnique(String id) {
        unlocked.remove(id);
        for (int i = 0; i < equipped.length; i++) if (id.equals(equipped[i])) equipped[i] = null;
        if (id.equals(chargingTechnique)) clearTechniqueCharge();
    }

    public void setChargeHeld(boolean held) {
        chargeHeld = held && !chargingTechnique.isEmpty();
    }

    public void clearTechniqueCharge() {
        chargingTechnique = "";
        chargeHeld = false;
    }
}
