/*
 * Radial-menu leaf for one Kai or Destroyer form of a fixed race. append swaps every
 * kaipath-managed node in a list for fresh ones from DivineRadial.entries. Each query resolves the
 * form again through current, and a null result gives the stored fallback name, a plain tint, a
 * hidden node and selections that do nothing. Selecting sends DivineRadialActionPacket with the
 * key and true, and double-selecting sends it with false.
 */
package com.alviren.kaipath;

import com.dragonminez.client.gui.radial.AbstractRadialNode;
import com.dragonminez.client.gui.radial.FormPreview;
import com.dragonminez.client.gui.radial.RadialNode;
import com.dragonminez.common.stats.StatsData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Direct radial leaf for one Kai/Destroyer choice in the player's active race ring. */
@OnlyIn(Dist.CLIENT)
public final class DivineRadialNode extends AbstractRadialNode {
    private final String race;
    private final String key;
    /**
     * Title computed at construction and shown whenever the form cannot be resolved.
     */
    private final String fallbackName;

    public DivineRadialNode(String race, DivineForms.Definition form) {
        this.race = race;
        this.key = form.key(race);
        this.fallbackName = DivineForms.title(race, form);
    }

    public static void append(String race, List<RadialNode> nodes) {
        // Removing first keeps repeated calls from duplicating nodes, and it also clears nodes
        // under the other kaipath-prefixed keys.
        nodes.removeIf(node -> managedOrderKey(node.orderKey()));
        for (DivineForms.Definition form : DivineRadial.entries(race)) nodes.add(new DivineRadialNode(race, form));
    }

    public static boolean managedOrderKey(String key) {
        return key != null && (key.startsWith("kaipath:divine:") || key.startsWith("stack:kaipath_")
                || key.startsWith("form:kaipath_") || key.startsWith("group:kaipath_")
                || key.startsWith("group:stack:kaipath_") || key.startsWith("kaipath_"));
    }

    private DivineForms.Definition current(StatsData stats) {
        // Null when stats are absent or the character's race differs from this node's race;
        // otherwise whatever DivineRadial.resolve returns for the key.
        return stats == null || !race.equals(stats.getCharacter().getRace()) ? null : DivineRadial.resolve(race, key);
    }

    @Override public String orderKey() { return "kaipath:divine:" + key; }

    @Override public Component label(StatsData stats) {
        DivineForms.Definition d = current(stats);
        return Component.m_237113_(d == null ? fallbackName : DivineForms.title(race, d));
    }

    @Override public ResourceLocation icon(StatsData stats) { return icon("godforms"); }
    @Override public int iconTint(StatsData stats) {
        DivineForms.Definition d = current(stats);
        return d == null ? 0xFFFFFFFF : tintOf(d.nativeData(race));
    }
    @Override public boolean visible(StatsData stats) {
        DivineForms.Definition d = current(stats);
        // Non-kai paths show whenever they resolve; kai forms also need ClientDivineRadialState to
        // allow the key.
        return d != null && (!d.path().equals("kai") || ClientDivineRadialState.visible(key));
    }
    /**
     * Interaction follows visibility exactly.
     */
    @Override public boolean interactive(StatsData stats) { return visible(stats); }
    @Override public boolean active(StatsData stats) {
        DivineForms.Definition d = current(stats);
        if (d == null) return false;
        var c = stats.getCharacter();
        return DivineRadial.active(d, race, c.getActiveFormGroup(), c.getActiveForm(),
                c.getActiveStackFormGroup(), c.getActiveStackForm());
    }
    @Override public int labelColor(StatsData stats) { return active(stats) ? 0x2BFF00 : 0xFF1B00; }
    @Override public FormPreview preview(StatsData stats) {
        DivineForms.Definition d = current(stats);
        return d == null ? null : new FormPreview(d.groupFor(race), d.id(), d.stack());
    }

    @Override public void onSelect(StatsData stats) {
        if (current(stats) == null) return;
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineRadialActionPacket(key, true));
        // The sound is given the opposite of the active state read from the stats passed in.
        playToggle(!active(stats));
    }

    /**
     * A double select sends false and plays no sound.
     */
    @Override public void onDoubleSelect(StatsData stats) {
        if (current(stats) == null) return;
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineRadialActionPacket(key, false));
    }
}
