// Stand-in for DragonMineZ: DMZSkinLayer, the player skin layer (drawing is a no-op here).
package com.dragonminez.client.render.layer;

public class DMZSkinLayer {
    /** Set while a menu preview draws the player. */
    public static boolean PREVIEW_MODE;
}
