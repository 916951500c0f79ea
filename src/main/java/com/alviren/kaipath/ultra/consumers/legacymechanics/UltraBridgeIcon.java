package com.alviren.kaipath.ultra.consumers.legacymechanics;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A validated DMZ button icon ({@code "icon": "ns:path"} in gui.json): an item
 * id renders as that item, otherwise an existing PNG (ns:path, or
 * ns:textures/path.png) is drawn as a textured blit.
 */
public final class UltraBridgeIcon {
    /**
     * Exactly one of texture and item is non-null.
     */
    private final ResourceLocation texture; // null => item icon
    private final ItemStack item;

    private UltraBridgeIcon(ResourceLocation texture, ItemStack item) {
        this.texture = texture;
        this.item = item;
    }

    /**
     * Parses an icon id of the form ns:path, or null when the shape is invalid
     * or {@code ResourceLocation.m_135820_} rejects it.
     */
    public static ResourceLocation parse(String id) {
        // The length cap and the character pattern are checked before m_135820_. Upper case and
        // any missing colon are rejected here.
        if (id == null || id.length() > 257
                || !id.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")) {
            return null;
        }
        return ResourceLocation.m_135820_(id);
    }

    /**
     * Resolve a gui.json icon id, or null when neither an item is registered nor
     * the PNG resource
     * exists.
     */
    static UltraBridgeIcon resolve(String id) {
        ResourceLocation rl = parse(id);
        if (rl == null) {
            return null;
        }
        // A lookup that yields Items.f_41852_ is not treated as an item, so the id falls through
        // to the PNG check.
        Optional<Item> item = BuiltInRegistries.f_257033_.m_6612_(rl)
                .filter(candidate -> candidate != Items.f_41852_);
        if (item.isPresent()) {
            return new UltraBridgeIcon(null, new ItemStack(item.get()));
        }
        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        // An id without .png is widened; for example "ns:gui/x" becomes "ns:textures/gui/x.png".
        // An explicit .png path is used as is.
        ResourceLocation pngPath = rl.m_135815_().endsWith(".png")
                ? rl
                : new ResourceLocation(rl.m_135827_(), "textures/" + rl.m_135815_() + ".png");
        if (rm.m_213713_(pngPath).isPresent()) {
            return new UltraBridgeIcon(pngPath, null);
        }
        return null;
    }

    /** Draws the icon in an 8x8 box at (x, y); items render at half size. */
    void draw(GuiGraphics g, int x, int y) {
        if (texture != null) {
            // The whole texture is drawn as an 8x8 region at (x, y).
            g.m_280163_(texture, x, y, 0, 0, 8, 8, 8, 8);
        } else {
            // The m_85849_ call in finally pairs with this call, so the transform is undone even
            // when drawing the item throws.
            g.m_280168_().m_85836_();
            try {
                g.m_280168_().m_252880_(x, y, 0);
                // The 0.5 scale gives the half-size item that the 8x8 box expects.
                g.m_280168_().m_85841_(0.5f, 0.5f, 1.0f);
                g.m_280203_(item, 0, 0);
            } finally {
                g.m_280168_().m_85849_();
            }
        }
    }
}
