/*
 * Turns a GuiOpenPacket whose layout string starts with PREFIX into a CombinedFormScreen. open
 * checks the prefix, unpack decodes the Base64 gzip payload into a JSON object, and the layout's
 * "close" flag picks between dismissing a matching screen and showing a new one. The package-level
 * readers pull typed values out of that layout and use a fallback when a key is absent.
 */
package com.alviren.kaipath.ultra.consumers.combinedtools;

import com.alviren.kaipath.ultra.consumers.legacymechanics.GuiOpenPacket;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.Minecraft;

public final class CombinedForms {
    public static final String PREFIX = "combined.forms.v1:";
    /**
     * Limit on the decompressed JSON, 2 * 1024 * 1024 = 2,097,152 bytes, applied after gunzipping
     * whatever the compressed size.
     */
    private static final int MAX_UNPACKED_BYTES = 2 * 1024 * 1024;

    private CombinedForms() {
    }

    /**
     * Returns false only for a null packet or an unprefixed layout, leaving those to other
     * handling; a malformed payload throws from unpack rather than returning false.
     */
    public static boolean open(GuiOpenPacket packet, String compatibleFormId) {
        if (packet == null || !packet.layoutJson().startsWith(PREFIX)) {
            return false;
        }
        JsonObject layout = unpack(packet.layoutJson());
        Minecraft minecraft = Minecraft.m_91087_();
        // A close request dismisses the screen only when f_91080_ is a CombinedFormScreen matching
        // both ids, yet it still returns true when nothing matched.
        if (bool(layout, "close", false)) {
            if (minecraft.f_91080_ instanceof CombinedFormScreen previous
                    && previous.matches(packet.screenId(), compatibleFormId)) {
                minecraft.m_91152_(null);
            }
            return true;
        }
        CombinedFormScreen screen = new CombinedFormScreen(packet.screenId(), compatibleFormId, layout);
        if (minecraft.f_91080_ instanceof CombinedFormScreen previous
                && previous.matches(packet.screenId(), compatibleFormId)) {
            screen.inherit(previous);
        }
        minecraft.m_91152_(screen);
        return true;
    }

    public static JsonObject unpack(String encoded) {
        // At most Short.MAX_VALUE (32,767) characters are accepted, prefix included; bad Base64
        // also throws IllegalArgumentException from the decoder.
        if (encoded == null || !encoded.startsWith(PREFIX) || encoded.length() > Short.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid Combined Tools menu");
        }
        try (GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder()
                .decode(encoded.substring(PREFIX.length()))))) {
            // Reads one byte past the cap so an oversize payload is caught without reading the
            // rest: 2,097,152 bytes pass, 2,097,153 fail.
            byte[] bytes = input.readNBytes(MAX_UNPACKED_BYTES + 1);
            if (bytes.length > MAX_UNPACKED_BYTES) {
                throw new IllegalArgumentException("Combined Tools menu is too large");
            }
            return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid compressed menu", e);
        }
    }

    /**
     * Unlike the readers below, an explicit JSON null here also yields the fallback.
     */
    static String text(JsonObject object, String key, String fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }

    static int integer(JsonObject object, String key, int fallback) {
        return object.has(key) ? object.get(key).getAsInt() : fallback;
    }

    static double number(JsonObject object, String key, double fallback) {
        return object.has(key) ? object.get(key).getAsDouble() : fallback;
    }

    static boolean bool(JsonObject object, String key, boolean fallback) {
        return object.has(key) ? object.get(key).getAsBoolean() : fallback;
    }

    /**
     * Returns a new list, empty when the key is absent; a present key must hold an array.
     */
    static List<String> strings(JsonObject object, String key) {
        List<String> values = new ArrayList<>();
        if (object.has(key)) {
            for (JsonElement element : object.getAsJsonArray(key)) {
                values.add(element.getAsString());
            }
        }
        return values;
    }
}
