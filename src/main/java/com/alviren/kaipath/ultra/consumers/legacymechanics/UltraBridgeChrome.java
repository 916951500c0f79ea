/*
 * Derives colours and resource ids for bridge chrome from a player JSON object. tint tries a named
 * palette first, then a one-character accent code, and otherwise returns the caller's fallback; id
 * reads a namespaced id either from the field itself or from that field's nested "id", returning
 * "" when it is absent or invalid.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

final class UltraBridgeChrome {
    private UltraBridgeChrome() {
    }

    static int tint(JsonObject player, int fallback) {
        // Names are normalised before matching, so "Dark Red" becomes "dark_red".
        String palette = string(player, "palette").trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        if (!palette.isEmpty()) {
            return switch (palette) {
                case "red" -> 0xFFFF5555;
                case "dark_red" -> 0xFFAA0000;
                case "green" -> 0xFF55FF55;
                case "blue" -> 0xFF5555FF;
                case "aqua" -> 0xFF55FFFF;
                case "purple" -> 0xFFAA00AA;
                case "dark_purple" -> 0xFF5500AA;
                case "yellow" -> 0xFFFFFF55;
                case "gold" -> 0xFFFFAA00;
                case "gray", "grey" -> 0xFFAAAAAA;
                case "white" -> 0xFFFFFFFF;
                // An unrecognised palette name still yields a colour, the same one as "gold",
                // instead of the fallback.
                default -> 0xFFFFAA00;
            };
        }
        String accent = string(player, "accent").trim().toLowerCase(Locale.ROOT);
        // A leading section sign is dropped, so "§e" and "e" select the same entry.
        if (accent.startsWith("\u00a7")) {
            accent = accent.substring(1);
        }
        if (accent.length() != 1) {
            return fallback;
        }
        int index = "0123456789abcdef".indexOf(accent);
        if (index < 0) {
            return fallback;
        }
        // Indexed by the position of the code character in "0123456789abcdef"; for example "c" is
        // index 12 and selects 0xFFFF5555.
        return new int[] {
                0xFF000000, 0xFF0000AA, 0xFF00AA00, 0xFF00AAAA,
                0xFFAA0000, 0xFFAA00AA, 0xFFFFAA00, 0xFFAAAAAA,
                0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF,
                0xFFFF5555, 0xFFFF55FF, 0xFFFFFF55, 0xFFFFFFFF
        }[index];
    }

    static String id(JsonObject player, String field) {
        JsonElement value = player.get(field);
        if (value != null && value.isJsonObject()) {
            value = value.getAsJsonObject().get("id");
        }
        try {
            String raw = value != null && value.isJsonPrimitive() ? value.getAsString() : "";
            // The text must contain a colon and be accepted by ResourceLocation.m_135820_;
            // anything else, including a thrown exception, gives "".
            return raw.contains(":") && ResourceLocation.m_135820_(raw) != null ? raw : "";
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    /**
     * An absent field gives "", and a value Gson cannot read as a string, such as an object, array
     * or JSON null, is also turned into "".
     */
    private static String string(JsonObject source, String field) {
        try {
            return source.has(field) ? source.get(field).getAsString() : "";
        } catch (RuntimeException ignored) {
            return "";
        }
    }
}
