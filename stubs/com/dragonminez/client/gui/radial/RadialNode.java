// Stand-in for DragonMineZ: RadialNode, one entry of the form radial menu.
package com.dragonminez.client.gui.radial;

import com.dragonminez.common.stats.StatsData;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public interface RadialNode {
    String orderKey();
    Component label(StatsData stats);
    ResourceLocation icon(StatsData stats);
    int iconTint(StatsData stats);
    boolean visible(StatsData stats);
    boolean interactive(StatsData stats);
    boolean active(StatsData stats);
    int labelColor(StatsData stats);
    FormPreview preview(StatsData stats);
    void onSelect(StatsData stats);
    void onDoubleSelect(StatsData stats);
}
