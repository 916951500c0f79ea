// Stand-in for DMZ Ultra: FormBrowserScreen, lists form groups by race and shows the selected form.
package com.dmzultra.client.utilities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class FormBrowserScreen extends Screen {
    private final Screen parent;
    private String race = "";
    private String groupPath = "";
    private String form = "";

    public FormBrowserScreen(Screen parent) {
        super(Component.m_237113_("Forms"));
        this.parent = parent;
    }

    /** One button per catalogue group (race groups, then the shared stack). */
    @Override
    protected void m_7856_() {
        int y = 24;
        JsonObject catalogue = UtilitiesClient.catalogue();
        if (catalogue.has("races"))
            for (JsonElement r : catalogue.getAsJsonArray("races")) {
                String id = r.getAsJsonObject().get("id").getAsString();
                for (JsonElement g : r.getAsJsonObject().getAsJsonArray("groups")) y = groupButton(id, g.getAsJsonObject(), y);
            }
        if (catalogue.has("stack"))
            for (JsonElement g : catalogue.getAsJsonArray("stack")) y = groupButton("*stack", g.getAsJsonObject(), y);
    }

    private int groupButton(String raceId, JsonObject group, int y) {
        String path = group.get("path").getAsString();
        var forms = group.getAsJsonArray("forms");
        String first = forms.isEmpty() ? "" : forms.get(0).getAsString();
        m_142416_(Button.m_253074_(Component.m_237113_(raceId + ": " + group.get("group").getAsString()),
                b -> select(raceId, path, first)).m_252987_(8, y, 180, 20).m_253136_());
        return y + 22;
    }

    void refresh() { m_232761_(); }

    public void select(String race, String group, String form) {
        this.race = race;
        this.groupPath = group;
        this.form = form;
        UtilitiesClient.request(1, group, form, "");
    }

    /** A line about the selected group and form. */
    public Component about() {
        if (groupPath.isEmpty()) return Component.m_237113_("Select a form group.");
        return Component.m_237113_(race + " / " + groupPath + (form.isEmpty() ? "" : " / " + form));
    }

    /** The detail line of the group's row-th form. */
    public Component formDetail(JsonObject group, int row) {
        var forms = group.getAsJsonArray("forms");
        return row < 0 || forms == null || row >= forms.size() ? Component.m_237119_()
                : Component.m_237113_(forms.get(row).getAsString());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        super.m_88315_(graphics, mouseX, mouseY, delta);
        graphics.m_280488_(f_96547_, about().getString(), 200, 24, 0xFFFFFFFF);
        int y = 40;
        for (Component message : UtilitiesClient.messages()) {
            graphics.m_280488_(f_96547_, message.getString(), 200, y, 0xFFFFD080);
            y += 12;
        }
    }

    @Override
    public void m_7379_() { f_96541_.m_91152_(parent); }
}
