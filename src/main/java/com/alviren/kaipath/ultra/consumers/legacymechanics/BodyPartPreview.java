/*
 * Tracks which body-part meshes, colours and parts JSON apply to each entity on the client,
 * drawing on two sources. One is a thread-local preview binding that begin opens and closing the
 * returned Scope undoes. The other is per-channel state stored by applySync. Lookups check the
 * binding first when its subject matches; otherwise they merge that UUID's channel states in
 * channel-name order. Sync payloads with no target UUID are stored under the local player's id, or
 * wait in pendingLocal until a getter resolves that id. mergeLook rebuilds a look object by
 * reflection and returns the input on any failure.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

/** Scoped client preview of Ultra-authored body-part meshes. */
public final class BodyPartPreview {
    /**
     * Preview binding for one thread. The subject may be null, and partsJson is "" when the scope
     * was opened without a parts object.
     */
    private record Active(UUID subject, Set<String> meshes, JsonObject colors, String partsJson,
                          boolean suppressNaturalTail) {
    }

    /**
     * The binding is per thread, so a preview on one thread never changes lookups on another. Each
     * Scope restores the value it replaced, which allows nesting.
     */
    private static final ThreadLocal<Active> ACTIVE = new ThreadLocal<>();

    /**
     * One channel's synced payload for one subject. tailMeshes holds every resolved tail-slot
     * mesh, while tailWithoutNatural drops the aliased one, so worldMeshes can omit the alias when
     * the entity already draws its race tail.
     */
    private record WorldState(String partsJson, Set<String> meshes, Set<String> tailMeshes,
                              Set<String> tailWithoutNatural, JsonObject colors,
                              boolean suppressNaturalTail) {
    }

    /**
     * A subject holds at most one state per channel; a later sync on the same channel and subject
     * replaces the earlier one.
     */
    private record SyncKey(String channel, UUID subject) {
    }

    private static final ConcurrentHashMap<SyncKey, WorldState> WORLD = new ConcurrentHashMap<>();
    /**
     * Keyed by channel alone, so a second self-targeted sync on a channel overwrites the first
     * while the identity is still unknown.
     */
    private static final ConcurrentHashMap<String, WorldState> pendingLocal = new ConcurrentHashMap<>();
    private static final String DEFAULT_CHANNEL = "legacymechanics:gui";
    /**
     * Set by bindLocal to the latest non-null id; only clearSync resets it.
     */
    private static UUID localId;

    private BodyPartPreview() {
    }

    /**
     * With null parts, snapshots the subject's current meshes and parts, so the scope freezes the
     * present look; the parts become null when partsJsonFor returns "" or unparsable text.
     * Otherwise meshes come from the payload's bodyParts resolved against BodyPartCatalog,
     * dropping the alias tail if the entity already shows its race tail; without a bodyParts array
     * the set is empty.
     */
    public static Scope begin(LivingEntity subject, JsonObject parts) {
        if (parts == null) {
            return begin(subject == null ? null : subject.m_20148_(),
                    subject == null ? Set.of() : meshesFor(subject),
                    subject == null ? null : parseParts(partsJsonFor(subject)));
        }
        Set<String> meshes = Set.of();
        if (subject != null && parts != null && parts.has("bodyParts")
                && parts.get("bodyParts").isJsonArray()) {
            List<BodyPartWire.Entry> entries = BodyPartWire.parse(
                    parts.getAsJsonArray("bodyParts"));
            List<BodyPartWire.Model> models = com.alviren.kaipath.ultra.consumers.legacymechanics.BodyPartWire.resolve(entries, com.alviren.kaipath.ultra.consumers.legacymechanics.BodyPartCatalog::pieces);
            meshes = com.alviren.kaipath.ultra.consumers.legacymechanics.BodyPartPreview.meshes(models, PreviewAppearance.hasRaceTail(subject));
        }
        return begin(subject == null ? null : subject.m_20148_(), meshes, parts);
    }

    /**
     * Duplicate meshes collapse into one unmodifiable set. Only an aliased tail is skipped, so a
     * real tail_fur entry still counts. Example: [tail_fur alias, horns_ram] with raceTailShown
     * true gives {horns_ram}.
     */
    public static Set<String> meshes(List<BodyPartWire.Model> models, boolean raceTailShown) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (BodyPartWire.Model model : models) {
            if (raceTailShown && model.alias() && BodyPartWire.SAIYAN_TAIL_MESH.equals(model.mesh())) {
                continue;
            }
            result.add(model.mesh());
        }
        return Set.copyOf(result);
    }

    public static Scope begin(UUID subject, Set<String> meshes) {
        return begin(subject, meshes, null);
    }

    /**
     * Pushes a binding and returns a Scope that holds the previous one; the caller must close it
     * on the same thread, or the binding stays. Set.copyOf rejects a null set or null elements.
     */
    static Scope begin(UUID subject, Set<String> meshes, JsonObject parts) {
        Active previous = ACTIVE.get();
        ACTIVE.set(new Active(subject, Set.copyOf(meshes), colorsOf(parts),
                parts == null ? "" : parts.toString(), parts != null && suppressNaturalTailOf(parts)));
        return new Scope(previous);
    }

    /** Colours for the subject, preferring an active preview binding. */
    public static JsonObject colorsFor(LivingEntity subject) {
        // Binding first moves any self-targeted states parked in pendingLocal under the player's
        // UUID, so they are visible to this lookup.
        bindLocal(resolveLocalId());
        return colorsFor(subject == null ? null : subject.m_20148_());
    }

    /**
     * Scope colours win only for a matching non-null subject. Both paths return a deep copy, so
     * callers cannot alter stored colours.
     */
    static JsonObject colorsFor(UUID subject) {
        Active active = ACTIVE.get();
        if (active != null && subject != null && subject.equals(active.subject())) {
            return copy(active.colors());
        }
        return mergedColors(subject);
    }

    /** Current Ultra stylization parts JSON for the subject. */
    public static String partsJsonFor(LivingEntity subject) {
        bindLocal(resolveLocalId());
        return partsJsonFor(subject == null ? null : subject.m_20148_());
    }

    /**
     * Returns "" when the matching scope was opened without parts, and also when the subject has
     * no synced state.
     */
    static String partsJsonFor(UUID subject) {
        Active active = ACTIVE.get();
        if (active != null && subject != null && subject.equals(active.subject())) {
            return active.partsJson();
        }
        return mergedPartsJson(subject);
    }

    private static JsonObject copy(JsonObject object) {
        return object == null ? null : object.deepCopy();
    }

    private static JsonObject colorsOf(JsonObject parts) {
        return parts != null && parts.has("colors") && parts.get("colors").isJsonObject()
                ? parts.getAsJsonObject("colors").deepCopy() : null;
    }

    /**
     * A parse error or a non-object root gives null instead of an exception.
     */
    private static JsonObject parseParts(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * A missing or non-primitive flag counts as false.
     */
    private static boolean suppressNaturalTailOf(JsonObject parts) {
        return parts != null && parts.has("suppressNaturalTail")
                && parts.get("suppressNaturalTail").isJsonPrimitive()
                && parts.get("suppressNaturalTail").getAsBoolean();
    }

    /** Whether either the preview scope or authoritative sync hides the natural race tail. */
    public static boolean suppressesRaceTail(Object subject) {
        // A non-living subject yields shown false, and the overload then returns false at once.
        boolean shown = subject instanceof LivingEntity living
                && com.alviren.kaipath.ultra.consumers.legacymechanics.PreviewAppearance.hasRaceTail(living);
        return suppressesRaceTail(subject instanceof LivingEntity living ? living.m_20148_() : null, shown);
    }

    /**
     * True only when the race tail is shown and one of two things holds. Either the open scope
     * sets the flag for this subject, where a null subject on either side counts as a match, or
     * any channel state of this subject sets it. Errors read as false.
     */
    static boolean suppressesRaceTail(UUID id, boolean raceTailShown) {
        if (!raceTailShown) {
            return false;
        }
        try {
            Active active = ACTIVE.get();
            if (active != null && active.suppressNaturalTail()
                    && (active.subject() == null || id == null
                    || active.subject().equals(id))) {
                return true;
            }
            if (id == null) {
                return false;
            }
            for (Map.Entry<String, WorldState> entry : states(id)) {
                if (entry.getValue().suppressNaturalTail()) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Meshes worn by the subject: the open-scope list, else every channel's
     * attachments merged with a single tail (first channel wins), else &#8709;.
     */
    public static Set<String> meshesFor(UUID subject) {
        // Unlike the entity overload, this does not bind the local identity and passes
        // raceTailShown false, so aliased tails remain candidates.
        Active active = ACTIVE.get();
        if (active != null && subject != null && subject.equals(active.subject())) {
            return active.meshes();
        }
        return worldMeshes(subject, false);
    }

    /**
     * Binds the local identity, then uses the entity's race tail to choose among synced tails.
     */
    public static Set<String> meshesFor(LivingEntity subject) {
        if (subject == null) {
            return Set.of();
        }
        Active active = ACTIVE.get();
        if (active != null && subject.m_20148_().equals(active.subject())) {
            return active.meshes();
        }
        bindLocal(resolveLocalId());
        return worldMeshes(subject.m_20148_(), com.alviren.kaipath.ultra.consumers.legacymechanics.PreviewAppearance.hasRaceTail(subject));
    }

    /**
     * Example: channel "a" holds {horns_ram, tail_fur} with tail_fur aliased, and channel "b"
     * holds {tail_lion}. With the race tail shown, horns_ram is added and a's tail is taken with
     * no candidate left. b's tail_lion is then skipped because a tail was already taken, giving
     * {horns_ram}.
     */
    static Set<String> worldMeshes(UUID subject, boolean raceTailShown) {
        if (subject == null) {
            return Set.of();
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // At most one tail mesh is taken; tails from later channels are ignored.
        boolean tailTaken = false;
        for (Map.Entry<String, WorldState> entry : states(subject)) {
            WorldState state = entry.getValue();
            // Tails are removed from each channel's set first, so only the chosen tail enters the
            // result.
            LinkedHashSet<String> nonTails = new LinkedHashSet<>(state.meshes());
            nonTails.removeAll(state.tailMeshes());
            result.addAll(nonTails);
            if (!tailTaken && !state.tailMeshes().isEmpty()) {
                tailTaken = true;
                Set<String> candidateTails = raceTailShown
                        ? state.tailWithoutNatural()
                        : state.tailMeshes();
                if (!candidateTails.isEmpty()) {
                    // applySync keeps at most one tail-slot entry per payload, so this set holds
                    // at most one mesh.
                    result.add(candidateTails.iterator().next());
                }
            }
        }
        return Set.copyOf(result);
    }

    // --- Attachment world state ------------------------------------------------

    /** Default-channel entry point. */
    public static void applySync(String partsJson, String reason) {
        // Uses the current player's UUID as the local identity and BodyPartCatalog::pieces as the
        // catalog.
        applySync(DEFAULT_CHANNEL, partsJson, reason, resolveLocalId(),
                com.alviren.kaipath.ultra.consumers.legacymechanics.BodyPartCatalog::pieces);
    }

    /** Channel entry point; a blank channel falls back to the default one. */
    public static void applySync(String channelId, String partsJson,
                                 String reason) {
        applySync(channelId, partsJson, reason, resolveLocalId(),
                com.alviren.kaipath.ultra.consumers.legacymechanics.BodyPartCatalog::pieces);
    }

    /**
     * Package overloads take an explicit identity and catalog and pass an empty reason.
     */
    static void applySync(String partsJson, UUID local,
                          Function<String, Set<String>> catalog) {
        applySync(DEFAULT_CHANNEL, partsJson, "", local, catalog);
    }

    static void applySync(String channelId, String partsJson,
                          UUID local, Function<String, Set<String>> catalog) {
        applySync(channelId, partsJson, "", local, catalog);
    }

    /**
     * Bad JSON, a non-object root or a malformed uuid: subject each throw inside the try, so the
     * payload is dropped and earlier state stays unchanged. A payload without a bodyParts array is
     * ignored as well.
     */
    private static void applySync(String channelId, String partsJson,
                                  String reason, UUID local,
                                  Function<String, Set<String>> catalog) {
        try {
            // A "uuid:<id>" subject targets that entity; anything else targets the local player.
            String channel = channelId == null || channelId.isBlank() ? DEFAULT_CHANNEL : channelId;
            JsonObject parts = JsonParser.parseString(partsJson).getAsJsonObject();
            if (!parts.has("bodyParts") || !parts.get("bodyParts").isJsonArray()) {
                return;
            }
            String subjectText = BodyPartWire.text(parts, "subject");
            // UUID.fromString throws on malformed text; the catch below then drops the payload.
            UUID target = subjectText.startsWith("uuid:")
                    ? UUID.fromString(subjectText.substring(5)) : null;
            List<BodyPartWire.Entry> entries = new ArrayList<>();
            // The first tail-slot entry is kept before catalog resolution. If it does not resolve,
            // no tail is stored even when a later tail entry would have resolved.
            boolean keptTail = false;
            for (BodyPartWire.Entry entry : BodyPartWire.parse(parts.getAsJsonArray("bodyParts"))) {
                if ("tail".equals(entry.slot())) {
                    if (keptTail) {
                        continue;
                    }
                    keptTail = true;
                }
                entries.add(entry);
            }
            List<BodyPartWire.Model> models = com.alviren.kaipath.ultra.consumers.legacymechanics.BodyPartWire.resolve(entries, catalog);
            LinkedHashSet<String> tails = new LinkedHashSet<>();
            LinkedHashSet<String> tailsWithoutNatural = new LinkedHashSet<>();
            // Aliased tails go only into tails; tailWithoutNatural keeps real tail meshes for use
            // when the race tail is visible.
            for (BodyPartWire.Model model : models) {
                if ("tail".equals(model.slot())) {
                    tails.add(model.mesh());
                    if (!model.alias()) {
                        tailsWithoutNatural.add(model.mesh());
                    }
                }
            }
            // Meshes are stored with raceTailShown false, so the alias tail stays and worldMeshes
            // decides per entity. The raw JSON is kept so mergedPartsJson can rebuild the original
            // entries, including ones that did not resolve.
            WorldState state = new WorldState(partsJson,
                    meshes(models, false), Set.copyOf(tails), Set.copyOf(tailsWithoutNatural),
                    colorsOf(parts), suppressNaturalTailOf(parts));
            // Binding before picking the key flushes any parked states, and this state then lands
            // under the same id.
            bindLocal(local);
            if (target != null) {
                WORLD.put(new SyncKey(channel, target), state);
            } else if (localId != null) {
                // Self-targets follow the local identity.
                WORLD.put(new SyncKey(channel, localId), state);
            } else {
                // No identity yet: park the state on the channel and bind it
                // once the local UUID resolves.
                pendingLocal.put(channel, state);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * A null id is ignored, so a missing player never clears a known identity. Parked states move
     * into WORLD under the new id and overwrite existing states on the same channel.
     */
    private static void bindLocal(UUID id) {
        if (id == null) {
            return;
        }
        localId = id;
        pendingLocal.forEach((channel, state) -> WORLD.put(new SyncKey(channel, id), state));
        pendingLocal.clear();
    }

    /**
     * Returns null when the client instance or its f_91074_ is null; callers treat null as an
     * unknown identity.
     */
    private static UUID resolveLocalId() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
    }

    /**
     * Parts JSON retained for the local player, merged across channels. Empty
     * when none.
     */
    public static String localPartsJson() {
        // While the identity is unknown, returns one parked payload as stored, without merging.
        // This method does not bind the identity itself.
        return localId == null ? mergedPendingPartsJson() : mergedPartsJson(localId);
    }

    /**
     * Clears every store and only the calling thread's binding; other threads keep theirs until
     * their Scope closes.
     */
    public static void clearSync() {
        WORLD.clear();
        pendingLocal.clear();
        localId = null;
        ACTIVE.remove();
    }

    /**
     * Scans every key in WORLD. Sorting by channel name gives the first-channel-wins rules a fixed
     * order.
     */
    private static List<Map.Entry<String, WorldState>> states(UUID subject) {
        if (subject == null) {
            return List.of();
        }
        ArrayList<Map.Entry<String, WorldState>> found = new ArrayList<>();
        WORLD.forEach((key, state) -> {
            if (subject.equals(key.subject())) {
                found.add(Map.entry(key.channel(), state));
            }
        });
        // Deterministic channel order.
        found.sort(java.util.Comparator.comparing(Map.Entry::getKey));
        return found;
    }

    /**
     * Colours come whole from the first channel that has a colors object; they are not merged key
     * by key.
     */
    private static JsonObject mergedColors(UUID subject) {
        for (Map.Entry<String, WorldState> entry : states(subject)) {
            if (entry.getValue().colors() != null) {
                return copy(entry.getValue().colors());
            }
        }
        return null;
    }

    /**
     * Top-level fields come from the first channel's payload and colours from mergedColors.
     * bodyParts are joined across channels, keeping the first tail-slot part and the first part
     * per source:id. Example: a=[dmzultra:tail_lion as tail, dmzultra:horns_ram] and
     * b=[dmzultra:tail_fur as tail, dmzultra:horns_ram] give [tail_lion, horns_ram].
     */
    private static String mergedPartsJson(UUID subject) {
        List<Map.Entry<String, WorldState>> states = states(subject);
        if (states.isEmpty()) {
            return "";
        }
        JsonObject merged = parseParts(states.get(0).getValue().partsJson());
        if (merged == null) {
            merged = new JsonObject();
        }
        JsonObject colors = mergedColors(subject);
        if (colors == null) {
            merged.remove("colors");
        } else {
            merged.add("colors", colors);
        }
        JsonArray parts = new JsonArray();
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        boolean keptTail = false;
        for (Map.Entry<String, WorldState> entry : states) {
            JsonObject payload = parseParts(entry.getValue().partsJson());
            if (payload == null || !payload.has("bodyParts")
                    || !payload.get("bodyParts").isJsonArray()) {
                continue;
            }
            for (JsonElement element : payload.getAsJsonArray("bodyParts")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject part = element.getAsJsonObject();
                String slot = BodyPartWire.text(part, "slot");
                // The tail check runs before the duplicate check, so any tail part, even a
                // duplicate, uses up the single tail place.
                if ("tail".equals(slot)) {
                    if (keptTail) {
                        continue;
                    }
                    keptTail = true;
                }
                // The key uses trimmed lowercase text, so parts differing only in case or spacing
                // count as duplicates. Parts lacking both fields share the key ":".
                String key = BodyPartWire.text(part, "source")
                        + ":" + BodyPartWire.text(part, "id");
                if (seen.add(key)) {
                    parts.add(part.deepCopy());
                }
            }
        }
        merged.add("bodyParts", parts);
        return merged.toString();
    }

    private static String mergedPendingPartsJson() {
        if (pendingLocal.isEmpty()) {
            return "";
        }
        // Deterministic pick among unbound channel states (normally one).
        String firstKey = pendingLocal.keySet().stream().sorted().findFirst().orElse(DEFAULT_CHANNEL);
        WorldState state = pendingLocal.get(firstKey);
        return state == null ? "" : state.partsJson();
    }

    /**
     * Restores the binding that was active when begin ran, not the one active at close, so scopes
     * must close in reverse order of opening. A second close does nothing.
     */
    public static final class Scope implements AutoCloseable {
        private final Active previous;
        private boolean closed;

        private Scope(Active previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            if (previous == null) {
                BodyPartPreview.ACTIVE.remove();
            } else {
                BodyPartPreview.ACTIVE.set(previous);
            }
        }
    }

    /** Merges extra meshes and colours into a preview look. */
    public static Object mergeLook(Object look, Set<String> extra) {
        return mergeLook(look, extra, null, null);
    }

    public static Object mergeLook(Object look, Set<String> extra,
                                   JsonObject colors) {
        return mergeLook(look, extra, colors, null);
    }

    /**
     * Colours from partsJson are used only when the given colours are null or empty, and with
     * nothing to add the input is returned as is. Otherwise the old design's parts are unioned
     * with extra, and a new design and look are built from the FormParts classes loaded by name.
     * Any missing class or failed reflective step returns the original look.
     */
    public static Object mergeLook(Object look, Set<String> extra,
                                   JsonObject colors,
                                   String partsJson) {
        if (colors == null || colors.size() == 0) {
            colors = colorsOf(parseParts(partsJson));
        }
        if ((extra == null || extra.isEmpty())
                && (colors == null || colors.size() == 0)) {
            return look;
        }
        try {
            Class<?> designType = Class.forName("com.dmzultra.client.forms.FormParts$Design");
            Class<?> lookType = Class.forName("com.dmzultra.client.forms.FormParts$Look");
            // A null look, or one of another type, gives no old design, so fields fall back to the
            // defaults in createDesign and createLook.
            Object oldDesign = look != null && lookType.isInstance(look)
                    ? lookType.getMethod("design").invoke(look) : null;
            LinkedHashSet<String> meshes = new LinkedHashSet<>();
            if (oldDesign != null) {
                Set<?> existing = (Set<?>) designType.getMethod("parts").invoke(oldDesign);
                for (Object mesh : existing) {
                    meshes.add((String) mesh);
                }
            }
            if (extra != null) {
                meshes.addAll(extra);
            }
            Object design = createDesign(designType, oldDesign, meshes, colors);
            return createLook(lookType, design, look, colors);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return look;
        }
    }

    /**
     * Tries public constructors widest first and takes the first one with at least seven
     * parameters whose first is Set. Parameters 1–4 are colours taken from the JSON, else the old
     * design, else fixed defaults. Parameters 5–6 copy front and back, or 0 with no old design.
     */
    private static Object createDesign(Class<?> type, Object old,
                                       Set<String> meshes, JsonObject colors)
            throws ReflectiveOperationException {
        Constructor<?>[] constructors = type.getConstructors();
        Arrays.sort(constructors, Comparator.<Constructor<?>>comparingInt(Constructor::getParameterCount).reversed());
        for (Constructor<?> constructor : constructors) {
            Class<?>[] p = constructor.getParameterTypes();
            if (p.length < 7 || p[0] != Set.class) {
                continue;
            }
            Object[] args = new Object[p.length];
            args[0] = Set.copyOf(meshes);
            args[1] = color(colors, "own", integer(old, "own", 0xffffff));
            args[2] = color(colors, "trim", integer(old, "trim", 0xe9c46a));
            args[3] = color(colors, "horn", integer(old, "horn", 0xefe6cf));
            args[4] = color(colors, "light", integer(old, "light", 0xffffff));
            args[5] = decimal(old, "front");
            args[6] = decimal(old, "back");
            // Extra parameters map by simple type name to an accessor on the old design; two
            // parameters of one type read the same accessor, and unknown types get null.
            for (int i = 7; i < p.length; i++) {
                String name = switch (p[i].getSimpleName()) {
                    case "Set" -> "hideBase";
                    case "Rule" -> "hair";
                    case "boolean" -> "lightFromBody3";
                    default -> "";
                };
                args[i] = name.isEmpty() ? null
                        : value(old, name, name.equals("hideBase") ? Set.of()
                        : name.equals("lightFromBody3") ? false : null);
            }
            return constructor.newInstance(args);
        }
        throw new NoSuchMethodException("No supported FormParts$Design constructor");
    }

    /**
     * Needs at least four parameters, the first exactly the new design's runtime class. Skin,
     * second and hair colours come from the JSON, else the old look, else defaults.
     */
    private static Object createLook(Class<?> type, Object design, Object old,
                                     JsonObject colors)
            throws ReflectiveOperationException {
        Constructor<?>[] constructors = type.getConstructors();
        Arrays.sort(constructors, Comparator.<Constructor<?>>comparingInt(Constructor::getParameterCount).reversed());
        for (Constructor<?> constructor : constructors) {
            Class<?>[] p = constructor.getParameterTypes();
            if (p.length < 4 || p[0] != design.getClass()) {
                continue;
            }
            Object[] args = new Object[p.length];
            args[0] = design;
            args[1] = color(colors, "skin", integer(old, "skin", 0xffffff));
            args[2] = color(colors, "second", integer(old, "second", 0xffffff));
            args[3] = color(colors, "hair", integer(old, "hair", 0x202424));
            for (int i = 4; i < p.length; i++) {
                String name = switch (p[i].getSimpleName()) {
                    case "Set" -> "hidden";
                    case "String" -> "model";
                    case "int" -> "third";
                    // A List at index 4 maps to sets; a List at any later index maps to more.
                    case "List" -> i == 4 ? "sets" : "more";
                    default -> "";
                };
                args[i] = name.isEmpty() ? null
                        : value(old, name, name.equals("sets") || name.equals("more") ? List.of()
                        : name.equals("hidden") ? Set.of() : name.equals("model") ? ""
                        : 0);
            }
            return constructor.newInstance(args);
        }
        throw new NoSuchMethodException("No supported FormParts$Look constructor");
    }

    private static Object value(Object object, String method, Object fallback)
            throws ReflectiveOperationException {
        // The fallback applies only without an old object; otherwise a missing accessor throws
        // NoSuchMethodException and mergeLook returns the original look.
        return object == null ? fallback : object.getClass().getMethod(method).invoke(object);
    }

    /**
     * Accepts only exact integers in 0..0xffffff. Example: 16711680 gives 0xff0000, while 1.5
     * (intValueExact throws), -1 or a string all give the fallback.
     */
    private static int color(JsonObject colors, String key, int fallback) {
        try {
            JsonElement value = colors == null ? null : colors.get(key);
            if (value == null || !value.isJsonPrimitive()
                    || !value.getAsJsonPrimitive().isNumber()) {
                return fallback;
            }
            int rgb = value.getAsBigDecimal().intValueExact();
            return rgb < 0 || rgb > 0xffffff ? fallback : rgb;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static int integer(Object object, String method, int fallback)
            throws ReflectiveOperationException {
        // With an old object, the accessor's number is truncated to int.
        return object == null ? fallback
                : ((Number) object.getClass().getMethod(method).invoke(object)).intValue();
    }

    private static float decimal(Object object, String method)
            throws ReflectiveOperationException {
        // Without an old object, front and back default to 0.
        return object == null ? 0f
                : ((Number) object.getClass().getMethod(method).invoke(object)).floatValue();
    }

}
