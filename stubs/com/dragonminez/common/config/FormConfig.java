// Stand-in for DragonMineZ: FormConfig, one group of transformation forms and each form's data.
package com.dragonminez.common.config;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class FormConfig {
    /**
     * One form. Every field is boxed or a String/array on purpose: callers read the declared
     * fields by reflection and round-trip the whole object through JSON.
     */
    public static class FormData {
        private String name = "";
        private Integer unlockOnSkillLevel = 1;
        private Double maxMastery = 100.0;
        private String formRequisite = "";
        private String formCombo = "";
        private String[] incompatibleForms = new String[0];
        private Boolean formStackable = false;
        private Double strMultiplier = 1.0;
        private Double skpMultiplier = 1.0;
        private Double pwrMultiplier = 1.0;
        private Double defMultiplier = 1.0;
        private Double stmMultiplier = 1.0;
        private Double vitMultiplier = 1.0;
        private Double eneMultiplier = 1.0;
        private Double maxStatsMultiplier = 1.0;
        private Double maxCostMultiplier = 1.0;
        private Double energyDrain = 0.0;
        private Double staminaDrain = 0.0;
        private Double healthDrain = 0.0;
        private Double masteryPerHitDealt = 0.0;
        private Double masteryPerHitReceived = 0.0;
        private Double passiveMasteryEveryFiveSeconds = 0.0;
        private String auraType = "";
        private Integer auraLayer = 0;
        private Integer extraAuraLayer = -1;
        private String extraFormLayer = "";
        private String auraColor = "";
        private String eye1Color = "";
        private String eye2Color = "";
        private String hairColor = "";
        private String hairType = "";
        private String bodyColor1 = "";
        private String bodyColor2 = "";
        private String bodyColor3 = "";
        private String forcedHairCode = "";
        private String customModel = "";
        private String transformationAnimation = "";
        private Boolean keepBaseFormHeadBones = false;
        private Boolean hasLightnings = false;
        private String lightningColor = "";
        private Double tintIntensity = 0.0;
        private Float[] modelScaling = {1f, 1f, 1f};

        public String getName() { return name; }
        public void setName(String value) { name = value; }
        public Integer getUnlockOnSkillLevel() { return unlockOnSkillLevel; }
        public void setUnlockOnSkillLevel(Integer value) { unlockOnSkillLevel = value; }
        public Double getMaxMastery() { return maxMastery; }
        public void setMaxMastery(Double value) { maxMastery = value; }
        public String getFormRequisite() { return formRequisite; }
        public String getFormCombo() { return formCombo; }
        public boolean getFormStackable() { return formStackable != null && formStackable; }
        public void setFormStackable(boolean value) { formStackable = value; }
        public double getStrMultiplier() { return value(strMultiplier); }
        public void setStrMultiplier(double value) { strMultiplier = value; }
        public double getSkpMultiplier() { return value(skpMultiplier); }
        public void setSkpMultiplier(double value) { skpMultiplier = value; }
        public double getPwrMultiplier() { return value(pwrMultiplier); }
        public void setPwrMultiplier(double value) { pwrMultiplier = value; }
        public double getDefMultiplier() { return value(defMultiplier); }
        public void setDefMultiplier(double value) { defMultiplier = value; }
        public double getStmMultiplier() { return value(stmMultiplier); }
        public double getVitMultiplier() { return value(vitMultiplier); }
        public double getEneMultiplier() { return value(eneMultiplier); }
        public double getMaxStatsMultiplier() { return value(maxStatsMultiplier); }
        public void setMaxStatsMultiplier(double value) { maxStatsMultiplier = value; }
        public void setMaxCostMultiplier(double value) { maxCostMultiplier = value; }
        public void setEnergyDrain(double value) { energyDrain = value; }
        public void setStaminaDrain(double value) { staminaDrain = value; }
        public void setHealthDrain(double value) { healthDrain = value; }
        public void setMasteryPerHitDealt(double value) { masteryPerHitDealt = value; }
        public void setMasteryPerHitReceived(double value) { masteryPerHitReceived = value; }
        public void setPassiveMasteryEveryFiveSeconds(double value) { passiveMasteryEveryFiveSeconds = value; }
        public void setAuraType(String value) { auraType = value; }
        public void setAuraLayer(int value) { auraLayer = value; }
        public String getAuraColor() { return auraColor; }
        public void setAuraColor(String value) { auraColor = value; }
        public void setEye1Color(String value) { eye1Color = value; }
        public void setEye2Color(String value) { eye2Color = value; }
        public void setHairColor(String value) { hairColor = value; }
        public void setKeepBaseFormHeadBones(boolean value) { keepBaseFormHeadBones = value; }

        /** Base multiplier for a stat name (STR, SKP, PWR, DEF, STM, VIT, ENE); 1 for others. */
        public double statMultiplier(String stat) {
            return switch (stat) {
                case "STR" -> getStrMultiplier();
                case "SKP" -> getSkpMultiplier();
                case "PWR" -> getPwrMultiplier();
                case "DEF" -> getDefMultiplier();
                case "STM" -> getStmMultiplier();
                case "VIT" -> getVitMultiplier();
                case "ENE" -> getEneMultiplier();
                default -> 1.0;
            };
        }

        /** True when incompatibleForms names the group ("group", "group.*") or the form ("group.form"). */
        public boolean isIncompatibleWith(String group, String form) {
            if (incompatibleForms == null || group == null || group.isEmpty()) return false;
            for (String entry : incompatibleForms) {
                if (entry == null) continue;
                String e = entry.trim().toLowerCase(Locale.ROOT);
                String g = group.toLowerCase(Locale.ROOT);
                if (e.equals(g) || e.equals(g + ".*") || form != null && e.equals(g + "." + form.toLowerCase(Locale.ROOT))) return true;
            }
            return false;
        }

        private static double value(Double d) { return d == null ? 1.0 : d; }
    }

    private String groupName = "";
    private String formType = "";
    private Map<String, FormData> forms = new LinkedHashMap<>();

    public String getGroupName() { return groupName; }
    public void setGroupName(String value) { groupName = value; }
    public String getFormType() { return formType; }
    public void setFormType(String value) { formType = value; }
    public Map<String, FormData> getForms() { return forms; }
    public void setForms(Map<String, FormData> value) { forms = value; }

    public FormData getFormByKey(String key) {
        return forms == null || key == null ? null : forms.get(key);
    }

    /** Looks a form up by key, then by its display name ignoring case. */
    public FormData getForm(String name) {
        FormData byKey = getFormByKey(name);
        if (byKey != null || forms == null || name == null) return byKey;
        for (FormData f : forms.values()) if (f != null && name.equalsIgnoreCase(f.getName())) return f;
        return null;
    }
}
