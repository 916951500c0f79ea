/*
 * Turns a bodyParts JSON array into validated entries, then maps each entry to a mesh name using
 * only the catalog for its own source. parse keeps object elements with a non-empty id and a
 * source of lowercase letters, digits, underscore, dot or hyphen, trimming and lowercasing each
 * field. resolve looks each id up in its source's set and maps SAIYAN_TAIL of SOURCE_DMZULTRA to
 * SAIYAN_TAIL_MESH as an alias when needed. It also collapses entries sharing a source and mesh.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

/** Pure wire validation and source-local mesh resolution. */
public final class BodyPartWire {
    public static final String SOURCE_DMZULTRA = "dmzultra";
    public static final String SAIYAN_TAIL = "saiyan_tail";
    public static final String SAIYAN_TAIL_MESH = "tail_fur";

    /**
     * Built by splitting one space-separated string; Set.of throws on a repeated name, so every
     * name here must stay unique.
     */
    public static final Set<String> DMZULTRA_PIECES = Set.of((
            "ankle_fins ankle_flame ankle_fur ankle_ring antennae antlers arm_blade "
                    + "arm_blade_fused arm_fins arm_wrap_r arm_wraps back_crystals back_spines "
                    + "back_strap bankai_coat blade_cloth blood_chains bracer brow_gem "
                    + "brow_spikes cape cape_ragged cat_ears chest_hole chest_orb claws "
                    + "coat_sleeve collar_high crest_fin cuffs diadem dorsal_fin ear_fins "
                    + "face_streaks_l face_streaks_l_long flame_crown fullbring_guard "
                    + "fullbring_limbs fullbring_plates fullbring_shins fur_collar gauntlet "
                    + "gear_wheel greave hair_long_black hair_spikes hakama_flare halo_clock "
                    + "halo_disc halo_ring halo_shards headband horn_single_l horns_great "
                    + "horns_nub horns_pair_short horns_ram horns_swept horns_vasto knee_spike "
                    + "mandala mane mane_long mask_crown mask_half_l mask_jaw_long "
                    + "mask_plate_cracked mask_plate_full mask_stripes_10 mask_stripes_3 "
                    + "mask_stripes_full_l mask_stripes_vasto mask_teeth_closed mask_teeth_open "
                    + "mugetsu_armbands mugetsu_face_wrap mugetsu_wraps offhand_blade_short "
                    + "orbit_rings pauldron pommel_chain sash sash_knot scarf shoulder_crystal "
                    + "shoulder_gear shoulder_guard shoulder_spikes spirit_orbs star_crown "
                    + "tabard tail_dragon tail_fur tail_lion tail_spade tail_stinger "
                    + "third_eye true_coat usekh whiskers wing_cases wings_bat wings_bat_small "
                    + "wings_feather wings_insect wings_light wrist_flame wrist_fur wrist_ring"
    ).split(" "));

    private BodyPartWire() {
    }

    /**
     * Fields are already trimmed and lowercased by parse; slot is "" when missing or not a string.
     */
    public record Entry(String id, String source, String slot) {
    }

    /**
     * id is the entry's id and mesh is the catalog name to draw; alias marks an id mapped to
     * SAIYAN_TAIL_MESH.
     */
    public record Model(String id, String source, String slot, String mesh, boolean alias) {
    }

    /** Strict wire-shape validation and canonical lowercase identifiers. */
    public static List<Entry> parse(JsonArray array) {
        List<Entry> result = new ArrayList<>();
        if (array == null) {
            return result;
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            String id = text(object, "id");
            String source = text(object, "source");
            if (!id.isEmpty() && !source.isEmpty() && source.matches("[a-z0-9_.-]+")) {
                result.add(new Entry(id, source, text(object, "slot")));
            }
        }
        return List.copyOf(result);
    }

    /** Resolves each entry against its own source catalog only. */
    public static List<Model> resolve(List<Entry> entries,
                                      Function<String, Set<String>> catalogs) {
        LinkedHashMap<String, Model> result = new LinkedHashMap<>();
        if (entries == null || catalogs == null) {
            return List.of();
        }
        for (Entry entry : entries) {
            if (entry == null) {
                continue;
            }
            try {
                Set<String> pieces = catalogs.apply(entry.source());
                if (pieces == null || pieces.isEmpty()) {
                    continue;
                }
                boolean alias = !pieces.contains(entry.id())
                        && SOURCE_DMZULTRA.equals(entry.source())
                        && SAIYAN_TAIL.equals(entry.id())
                        && pieces.contains(SAIYAN_TAIL_MESH);
                String mesh = alias ? SAIYAN_TAIL_MESH
                        : pieces.contains(entry.id()) ? entry.id() : null;
                if (mesh == null) {
                    continue;
                }
                String key = entry.source() + ':' + mesh;
                Model previous = result.get(key);
                if (previous == null || (previous.alias() && !alias)) {
                    result.put(key, new Model(entry.id(), entry.source(), entry.slot(), mesh, alias));
                }
            } catch (RuntimeException ignored) {
                // A source-local catalog failure must not suppress another source.
            }
        }
        return List.copyOf(result.values());
    }

    /**
     * A missing key, a null object, a non-string primitive or a nested element gives "".
     */
    static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                ? value.getAsString().trim().toLowerCase(Locale.ROOT) : "";
    }
}
