// Stand-in for DMZ Ultra: SlotSummary, one character slot of an account.
package com.dmzultra.slots.api;

import com.dmzultra.ledger.SlotKey;

public record SlotSummary(SlotKey key, String name, long lastPlayed, boolean deleted) {}
