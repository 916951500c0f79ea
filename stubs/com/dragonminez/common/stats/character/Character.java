// Stand-in for DragonMineZ: Character, a player's race, active and selected forms and form masteries.
package com.dragonminez.common.stats.character;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.stats.extras.FormMasteries;

import java.util.Locale;

import net.minecraft.world.entity.player.Player;

public class Character {
    // Cosmetic String fields are also set by name through reflection (preview scopes).
    private String race = "human";
    private String activeFormGroup = "";
    private String activeForm = "";
    private String activeStackFormGroup = "";
    private String activeStackForm = "";
    private String activeHeadBone = "";
    private String selectedFormGroup = "";
    private String selectedForm = "";
    private String selectedStackFormGroup = "";
    private String selectedStackForm = "";
    private int activeFormItemDurationTicks;
    private int activeStackFormItemDurationTicks;
    private boolean hasSaiyanTail = true;
    private boolean oozaruCached;
    private final FormMasteries formMasteries = new FormMasteries();
    private final FormMasteries stackFormMasteries = new FormMasteries();

    public String getRace() { return race; }
    public String getRaceName() { return race; }
    public void setRace(String race) {
        this.race = race == null ? "" : race.toLowerCase(Locale.ROOT);
        updateOozaruCache();
    }

    public String getActiveFormGroup() { return activeFormGroup; }
    public String getActiveForm() { return activeForm; }
    public boolean hasActiveForm() { return !activeFormGroup.isEmpty() && !activeForm.isEmpty(); }
    public void setActiveForm(String group, String form) {
        activeFormGroup = group == null ? "" : group;
        activeForm = form == null ? "" : form;
        updateOozaruCache();
    }

    /** Drops the main form; the player's form timer stops with it. */
    public void clearActiveForm(Player player) {
        setActiveForm("", "");
        activeFormItemDurationTicks = 0;
    }

    public String getActiveStackFormGroup() { return activeStackFormGroup; }
    public String getActiveStackForm() { return activeStackForm; }
    public boolean hasActiveStackForm() { return !activeStackFormGroup.isEmpty() && !activeStackForm.isEmpty(); }
    public void setActiveStackForm(String group, String form) {
        activeStackFormGroup = group == null ? "" : group;
        activeStackForm = form == null ? "" : form;
    }

    public void clearActiveStackForm(Player player) {
        setActiveStackForm("", "");
        activeStackFormItemDurationTicks = 0;
    }

    /** The configured data of the active main form, or null without one. */
    public FormConfig.FormData getActiveFormData() {
        return hasActiveForm() ? ConfigManager.getForm(race, activeFormGroup, activeForm) : null;
    }

    public FormConfig.FormData getActiveStackFormData() {
        return hasActiveStackForm() ? ConfigManager.getStackForm(activeStackFormGroup, activeStackForm) : null;
    }

    public String getSelectedFormGroup() { return selectedFormGroup; }
    public void setSelectedFormGroup(String value) { selectedFormGroup = value; }
    public String getSelectedForm() { return selectedForm; }
    public void setSelectedForm(String value) { selectedForm = value; }
    public String getSelectedStackFormGroup() { return selectedStackFormGroup; }
    public void setSelectedStackFormGroup(String value) { selectedStackFormGroup = value; }
    public String getSelectedStackForm() { return selectedStackForm; }
    public void setSelectedStackForm(String value) { selectedStackForm = value; }

    public int getActiveFormItemDurationTicks() { return activeFormItemDurationTicks; }
    public void setActiveFormItemDurationTicks(int ticks) { activeFormItemDurationTicks = ticks; }
    public int getActiveStackFormItemDurationTicks() { return activeStackFormItemDurationTicks; }
    public void setActiveStackFormItemDurationTicks(int ticks) { activeStackFormItemDurationTicks = ticks; }

    public boolean isHasSaiyanTail() { return hasSaiyanTail; }
    public void setHasSaiyanTail(boolean value) { hasSaiyanTail = value; }

    public FormMasteries getFormMasteries() { return formMasteries; }
    public FormMasteries getStackFormMasteries() { return stackFormMasteries; }

    /** Whether the character is currently a great ape: a tailed Saiyan in an oozaru form. */
    public void updateOozaruCache() {
        oozaruCached = "saiyan".equals(race) && hasSaiyanTail && activeForm.toLowerCase(Locale.ROOT).contains("oozaru");
    }
}
