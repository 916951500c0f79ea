// Stand-in for DMZ Ultra: FormLineScreen, the guided wizard that creates a new form group.
package com.dmzultra.client.utilities;

import com.dmzultra.client.ui.UltraUi;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class FormLineScreen extends GuidedScreen {
    public enum Step { WHAT, STRENGTH, SUMMARY }

    private final Screen parent;
    private final String race;
    private Step step = Step.WHAT;
    private String name = "";
    private int strength;

    public FormLineScreen(Screen parent, String race) {
        super(Component.m_237113_("New form group"));
        this.parent = parent;
        this.race = race;
    }

    @Override
    protected void m_7856_() {
        switch (step) {
            case WHAT -> buildWhat();
            case STRENGTH -> buildStrength();
            case SUMMARY -> buildSummary();
        }
    }

    private Foot go(String label, Step target) {
        return Foot.of(Component.m_237113_(label), UltraUi.Look.NORMAL, () -> { step = target; m_232761_(); });
    }

    protected void buildWhat() {
        EditBox box = new EditBox(f_96547_, 8, 30, 200, 20, Component.m_237113_("Group name"));
        box.m_94144_(name);
        box.m_94151_(value -> name = value);
        m_142416_(box);
        footer(Foot.of(Component.m_237113_("Cancel"), UltraUi.Look.NORMAL, () -> f_96541_.m_91152_(parent)),
                List.of(go("Next: strength", Step.STRENGTH)));
    }

    protected void buildStrength() {
        footer(go("Back", Step.WHAT), List.of(
                Foot.of(Component.m_237113_("Strength " + (strength + 1)), UltraUi.Look.SELECTED,
                        () -> { strength = (strength + 1) % 5; m_232761_(); }),
                go("Next: summary", Step.SUMMARY)));
    }

    protected void buildSummary() {
        footer(go("Back", Step.STRENGTH), List.of(Foot.of(Component.m_237113_("Create"), UltraUi.Look.ACCENT, () -> {
            String id = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]+", "_");
            UtilitiesClient.request(6, "races/" + race + "/forms/" + (id.isEmpty() ? "custom" : id), "", request().toString());
            f_96541_.m_91152_(parent);
        })));
    }

    /** The creation request sent to the server. */
    protected JsonObject request() {
        JsonObject request = new JsonObject();
        request.addProperty("groupName", name.isBlank() ? "Custom" : name);
        request.addProperty("race", race);
        request.addProperty("strength", strength);
        return request;
    }
}
