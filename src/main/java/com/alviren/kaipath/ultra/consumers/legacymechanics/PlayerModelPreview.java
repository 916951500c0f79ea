/*
 * Picks the entity to show in a player preview and draws it through InventoryScreen. resolve maps
 * a token to mc.f_91074_, a tracked player, or a cached RemotePlayer. draw temporarily zeroes the
 * entity's orientation while appearance and body-part overrides are in scope, then restores
 * everything.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

public final class PlayerModelPreview {
    private ClientLevel cachedLevel;
    private GameProfile cachedProfile;
    private RemotePlayer cachedPlayer;

    public LivingEntity resolve(Minecraft mc, String token) {
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return null;
        UUID id = PreviewSubjects.playerId(token);
        // A token with no parsable id, or the f_91074_ entity's own id, yields that entity.
        if (id == null || id.equals(mc.f_91074_.m_20148_())) return mc.f_91074_;
        Player tracked = mc.f_91073_.m_46003_(id);
        if (tracked != null) return tracked;
        PlayerInfo info = mc.m_91403_() == null ? null : mc.m_91403_().m_104949_(id);
        // Without a PlayerInfo entry, the profile is built from the id and the name "player".
        GameProfile profile = info == null ? new GameProfile(id, "player") : info.m_105312_();
        // The cached RemotePlayer is rebuilt only when the level, the id or the profile differs
        // from the cached ones. Repeated calls with the same token then reuse one instance instead
        // of creating an entity every call.
        if (cachedPlayer == null || cachedLevel != mc.f_91073_ || !cachedPlayer.m_20148_().equals(id)
                || !profile.equals(cachedProfile)) {
            cachedPlayer = new RemotePlayer(mc.f_91073_, profile);
            cachedLevel = mc.f_91073_;
            cachedProfile = profile;
        }
        return cachedPlayer;
    }

    /**
     * Returns a deep copy of "parts", so later edits to the result leave the model untouched. It
     * returns null when the model is null or has no object-valued "parts".
     */
    public static JsonObject parts(JsonObject model) {
        return model != null && model.has("parts") && model.get("parts").isJsonObject()
                ? model.getAsJsonObject("parts").deepCopy() : null;
    }

    public static void draw(GuiGraphics graphics, LivingEntity entity, JsonObject parts, int x, int y, int scale, Quaternionf pose) {
        // Saves body, yaw, pitch, head and oldHead so the outer finally can restore them.
        float body = entity.f_20883_;
        float yaw = entity.m_146908_();
        float pitch = entity.m_146909_();
        float head = entity.f_20885_;
        float oldHead = entity.f_20886_;
        // Try-with-resources closes the overrides scope, then the appearance scope, before the
        // outer finally restores the saved values.
        try (PreviewAppearance.Scope appearance = PreviewAppearance.begin(entity, parts);
             BodyPartPreview.Scope overrides = BodyPartPreview.begin(entity, parts)) {
            entity.f_20883_ = 0F;
            entity.m_146922_(0F);
            entity.m_146926_(0F);
            entity.f_20885_ = 0F;
            entity.f_20886_ = 0F;
            try {
                InventoryScreen.m_280432_(graphics, x, y, scale, pose, new Quaternionf(), entity);
            } finally {
                // m_280262_ runs even if rendering throws.
                graphics.m_280262_();
            }
        } finally {
            // Restores the saved values even when a scope's begin or close throws, so the live
            // entity keeps its orientation.
            entity.f_20883_ = body;
            entity.m_146922_(yaw);
            entity.m_146926_(pitch);
            entity.f_20885_ = head;
            entity.f_20886_ = oldHead;
        }
    }
}
