// Stand-in for DragonMineZ: FormPreview, which form a radial entry previews.
package com.dragonminez.client.gui.radial;

public record FormPreview(String group, String form, boolean stack) {
}
