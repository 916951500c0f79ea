// Stand-in for DragonMineZ: AbstractRadialNode, shared behaviour of radial menu entries.
package com.dragonminez.client.gui.radial;

import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.init.MainSounds;
import com.dragonminez.common.stats.StatsData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;

public abstract class AbstractRadialNode implements RadialNode {
    @Override public boolean visible(StatsData stats) { return true; }
    @Override public boolean interactive(StatsData stats) { return visible(stats); }
    @Override public boolean active(StatsData stats) { return false; }
    @Override public int labelColor(StatsData stats) { return 0xFFFFFF; }
    @Override public int iconTint(StatsData stats) { return 0xFFFFFFFF; }
    @Override public FormPreview preview(StatsData stats) { return null; }
    @Override public void onDoubleSelect(StatsData stats) { onSelect(stats); }

    protected static ResourceLocation icon(String name) {
        return new ResourceLocation("dragonminez", "textures/gui/radial/" + name + ".png");
    }

    /** Opaque tint from the form's aura colour (six hex digits), white without one. */
    protected static int tintOf(FormConfig.FormData form) {
        String color = form == null ? null : form.getAuraColor();
        if (color == null || !color.matches("[0-9a-fA-F]{6}")) return 0xFFFFFFFF;
        return 0xFF000000 | Integer.parseInt(color, 16);
    }

    /** The menu click, higher when switching on. */
    protected static void playToggle(boolean on) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(MainSounds.PIP_MENU.get(), on ? 1.2f : 0.8f));
    }
}
