/*
 * Resolves the set of body-piece names a provider offers, keyed by provider id. pieces filters the
 * id, then fills CACHE lazily through load, which reads the provider's forms.json in strict mode
 * so any read or parse failure drops to the built-in fallback. The reload listener empties CACHE,
 * so the next pieces call reads resources again.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-provider catalog of body pieces, read from that provider's own
 * {@code assets/<namespace>/form_parts/forms.json} through the client resource manager.
 *
 * <p>Only loaded mods are looked up. When the resource for {@code "dmzultra"} is missing or
 * unreadable, the built-in {@link BodyPartWire#DMZULTRA_PIECES} list is used instead.</p>
 */
@Mod.EventBusSubscriber(modid = "kaipath", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BodyPartCatalog {
    /**
     * Holds every loaded result, empty ones included, so a missing file is not looked up again
     * until a resource reload clears it.
     */
    private static final Map<String, Set<String>> CACHE = new HashMap<>();

    private BodyPartCatalog() {
    }

    public static Set<String> pieces(String providerId) {
        // Rejected ids get an empty set that is not cached; for example "DMZUltra" fails the
        // lowercase pattern.
        if (providerId == null || !providerId.matches("[a-z0-9_.-]+") || !ModList.get().isLoaded(providerId)) {
            return Set.of();
        }
        return CACHE.computeIfAbsent(providerId, BodyPartCatalog::load);
    }

    private static Set<String> load(String providerId) {
        Minecraft minecraft = Minecraft.m_91087_();
        // This empty set is still stored by computeIfAbsent and stays until the next reload.
        if (minecraft == null) {
            return Set.of();
        }
        try {
            Optional<Resource> resource = minecraft.m_91098_().m_213713_(
                    ResourceLocation.fromNamespaceAndPath(providerId, "form_parts/forms.json"));
            if (resource.isPresent()) {
                try (var reader = new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8)) {
                    return parse(reader, true);
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // Optional definition; fall back to the built-in list.
        }
        // Reached when the resource is absent or reading failed; only the id equal to
        // BodyPartWire.SOURCE_DMZULTRA gets a non-empty fallback.
        return providerId.equals(BodyPartWire.SOURCE_DMZULTRA) ? BodyPartWire.DMZULTRA_PIECES : Set.of();
    }

    /** Parses a {@code forms.json}; a malformed document yields an empty catalog. */
    public static Set<String> parse(Reader reader) {
        return parse(reader, false);
    }

    private static Set<String> parse(Reader reader, boolean strict) {
        try {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            LinkedHashSet<String> pieces = new LinkedHashSet<>();
            if (root.has("pieces") && root.get("pieces").isJsonArray()) {
                for (JsonElement element : root.getAsJsonArray("pieces")) {
                    if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                        // Names are trimmed and lowercased, so " Head " and "head" collapse into
                        // one entry.
                        pieces.add(element.getAsString().trim().toLowerCase(Locale.ROOT));
                    }
                }
            }
            // Drops entries that were blank, such as "  ", which trim to "".
            pieces.remove("");
            return Set.copyOf(pieces);
        } catch (RuntimeException e) {
            // Strict mode rethrows so load falls back to the built-in list; a well-formed file
            // without "pieces" still yields an empty set rather than the fallback.
            if (strict) {
                throw e;
            }
            return Set.of();
        }
    }

    @SubscribeEvent
    public static void reloadListeners(RegisterClientReloadListenersEvent event) {
        // Drop cached catalogs whenever client resources reload.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> CACHE.clear());
    }
}
