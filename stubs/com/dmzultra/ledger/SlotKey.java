// Stand-in for DMZ Ultra: SlotKey, an account plus a character slot number.
package com.dmzultra.ledger;

import com.dmzultra.slots.api.Slots;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public record SlotKey(UUID account, int slot) {
    /** The key of the character the player is currently playing. */
    public static SlotKey of(ServerPlayer player) {
        return Slots.key(player);
    }
}
