/*
 * Draws a client-side preview of a divine form on the local player's model. It does this by
 * temporarily switching the player's race and active form to a synthetic "kaipath_preview" group
 * and then restoring them. The form config is published through DivineFormPreviewContext.CURRENT,
 * and augment adds it to a form map while it is set.
 */
package com.alviren.kaipath;

import com.dragonminez.client.render.hair.HairRenderContext;
import com.dragonminez.client.render.layer.DMZSkinLayer;
import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;

public final class DivineFormPreview {
    private DivineFormPreview() {}

    public static Map<String, FormConfig> augment(Map<String, FormConfig> map) {
        return DivineFormPreviewContext.augment(map);
    }

    public static void render(GuiGraphics g, JsonObject json, int x, int y, int size,
                              int mouseX, int mouseY) {
        try {
            // The path defaults to "kai" when the JSON has none, and parse errors are drawn as
            // text at y 35.
            render(g, DivineForms.parse(json, DivineForms.text(json, "path", "kai")),
                    x, y, size, mouseX, mouseY);
        } catch (RuntimeException e) {
            g.m_280137_(Minecraft.m_91087_().f_91062_, "Preview: " + e.getMessage(),
                    x, 35, -32640);
        }
    }

    public static void render(GuiGraphics g, DivineForms.Definition d, int x, int y,
                              int size, int mouseX, int mouseY) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Draws nothing when there is no local player or no stats data.
        if (player == null) return;
        StatsData s = StatsProvider.get(StatsCapability.INSTANCE, player).orElse(null);
        if (s == null) return;
        var c = s.getCharacter();
        String race = c.getRace();
        String group = c.getActiveFormGroup();
        String form = c.getActiveForm();
        String sg = c.getActiveStackFormGroup();
        String sf = c.getActiveStackForm();
        int duration = c.getActiveFormItemDurationTicks();
        int stackDuration = c.getActiveStackFormItemDurationTicks();
        // All state that is about to change is captured first, so the finally block can restore it
        // even when rendering throws.
        boolean previousPreview = DMZSkinLayer.PREVIEW_MODE;
        FormConfig previousConfig = DivineFormPreviewContext.CURRENT.get();
        try (HairRenderContext.Scope hairPreview = HairRenderContext.menuPreview()) {
            DMZSkinLayer.PREVIEW_MODE = true;
            // "*" previews on the player's own race; otherwise it uses the first listed race.
            String targetRace = d.race().equals("*") ? race : d.race().split(",")[0];
            FormConfig config = new FormConfig();
            config.setGroupName("kaipath_preview");
            config.setFormType("kaipath_preview");
            config.setForms(Map.of(d.id(), d.nativeData(targetRace)));
            DivineFormPreviewContext.CURRENT.set(config);
            c.setRace(targetRace);
            c.setActiveForm("kaipath_preview", d.id());
            c.setActiveStackForm("", "");
            // The offsets from the mouse to the model position set the direction the model looks.
            InventoryScreen.m_274545_(g, x, y, size, x - mouseX, y - mouseY, player);
        } catch (RuntimeException e) {
            g.m_280137_(Minecraft.m_91087_().f_91062_, "Preview: " + e.getMessage(),
                    x, 35, -32640);
        } finally {
            // Puts back the previous thread-local value rather than always clearing it, so an
            // enclosing preview keeps its config.
            if (previousConfig == null) DivineFormPreviewContext.CURRENT.remove();
            else DivineFormPreviewContext.CURRENT.set(previousConfig);
            try {
                c.setRace(race);
                c.setActiveForm(group, form);
                c.setActiveStackForm(sg, sf);
                c.setActiveFormItemDurationTicks(duration);
                c.setActiveStackFormItemDurationTicks(stackDuration);
            } finally {
                DMZSkinLayer.PREVIEW_MODE = previousPreview;
            }
        }
    }

}
