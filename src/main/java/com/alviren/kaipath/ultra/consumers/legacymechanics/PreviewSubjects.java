/*
 * Reads a preview subject token from layout JSON and turns tokens into player UUIDs.
 * tokenFromLayout parses the container and looks at "playerModel" and its "parts", returning
 * "local" for blank, malformed or incomplete input; playerId accepts a bare UUID or one prefixed
 * with "uuid:" in any case.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

/** Reads preview subject tokens from layout JSON. */
public final class PreviewSubjects {
    private PreviewSubjects() {
    }

    public static String tokenFromLayout(String rawContainerJson) {
        if (rawContainerJson == null || rawContainerJson.isBlank()) {
            return "local";
        }
        try {
            JsonElement parsed = JsonParser.parseString(rawContainerJson);
            if (parsed == null || !parsed.isJsonObject()) {
                return "local";
            }
            JsonObject root = parsed.getAsJsonObject();
            if (!root.has("playerModel") || !root.get("playerModel").isJsonObject()) {
                return "local";
            }
            JsonObject model = root.getAsJsonObject("playerModel");
            JsonObject parts = model.has("parts") && model.get("parts").isJsonObject()
                    ? model.getAsJsonObject("parts") : null;
            return token(model, parts);
        } catch (RuntimeException ignored) {
            return "local";
        }
    }

    public static String token(JsonObject model, JsonObject parts) {
        String modelToken = BodyPartWire.text(model, "subject");
        String partToken = BodyPartWire.text(parts, "subject");
        // A subject on the model wins over one on its parts, and "local" is used when both are
        // empty.
        return modelToken.isEmpty() ? (partToken.isEmpty() ? "local" : partToken) : modelToken;
    }

    public static UUID playerId(String token) {
        if (token == null) {
            return null;
        }
        String cursor = token.trim();
        // Case-insensitive prefix check, so "UUID: <id>" is reduced to the trimmed text after the
        // colon.
        if (cursor.regionMatches(true, 0, "uuid:", 0, 5)) {
            cursor = cursor.substring(5).trim();
        }
        try {
            return UUID.fromString(cursor);
        } catch (IllegalArgumentException ignored) {
            // Text that is not a valid UUID, "local" included, yields null.
            return null;
        }
    }
}
