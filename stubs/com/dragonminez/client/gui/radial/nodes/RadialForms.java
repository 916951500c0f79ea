// Stand-in for DragonMineZ: RadialForms, builds the form categories of the radial menu.
package com.dragonminez.client.gui.radial.nodes;

import com.dragonminez.client.gui.radial.RadialNode;
import com.dragonminez.common.stats.StatsData;

import java.util.Comparator;
import java.util.List;

public class RadialForms {
    /** The visible entries of a category, ordered by their order key. */
    public static List<RadialNode> finish(StatsData stats, String category, List<RadialNode> nodes) {
        return nodes.stream().filter(node -> node.visible(stats))
                .sorted(Comparator.comparing(RadialNode::orderKey)).toList();
    }
}
