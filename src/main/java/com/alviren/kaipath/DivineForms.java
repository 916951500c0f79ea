/*
 * Turns JSON divine-form definitions into validated Definition records and injects them as native
 * FormConfig entries into per-race form maps and a flat stack map. configured() or all() supplies
 * the catalogue, which catalogue() builds by resolving "extends" inheritance, parsing each entry
 * and checking duplicates, group consistency, race overlaps and prerequisite cycles. cache() keys
 * a Cache on the identity of that list plus a bitmask of config switches; race lookups and
 * augmented maps are memoized there until either changes or invalidate() clears it. The static
 * state (all, signature, KNOWN_GROUPS, NATIVE, cache) is shared, so catalogue rebuilds run under
 * the class lock and augmentation runs under the Cache instance's lock.
 */
package com.alviren.kaipath;

import com.dragonminez.common.config.FormConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.slf4j.LoggerFactory;

/**
 * Divine transformation integration layer.
 *
 * <p>
 * Injects the configured divine forms into the native DragonMineZ form and stack maps.
 */
public final class DivineForms {

    // ── Group IDs ────────────────────────────────────────────────
    public static final String KAI = "kaipath_kai";
    /**
     * Default group ids for the two paths; both seed KNOWN_GROUPS so managed() recognises them
     * before any catalogue is built.
     */
    public static final String DESTROYER = "kaipath_hakaishin";

    // ── Json ─────────────────────────────────────────────────────
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Snapshot of the config values the current catalogue was built from; null until configured()
     * first runs, so the first call always builds.
     */
    private static ConfigSignature signature;

    /**
     * The named components are parsed and range-checked by parse(); options holds the full
     * deep-copied JSON, from which the accessors below read optional settings, falling back to
     * defaults when a key is absent.
     */
    public record Definition(String id, String race, String name, String rank, boolean completedMastery,
                             int activationCost, int drain, double multiplier, double masteredMultiplier, int masterySeconds,
                             String aura, String eyes, String hair, JsonObject options) {
        /**
         * "*" accepts every race; otherwise the exact name must appear in the comma list, so
         * "saiyan,human" accepts "human" but not "Human".
         */
        public boolean accepts(String actual) {
            return race.equals("*") || Arrays.asList(race.split(",")).contains(actual);
        }

        public String path() {
            return text(options, "path", "kai");
        }

        /**
         * An explicit "group" wins; otherwise kai forms go to KAI and destroyer forms to
         * DESTROYER.
         */
        public String group() {
            return text(options, "group",
                    path().equals("kai") ? KAI : DESTROYER);
        }

        public String groupName() {
            return text(options, "groupName",
                    path().equals("kai") ? "Kai Forms" : "Destroyer Forms");
        }

        public boolean stack() {
            return flag(options, "stack", false);
        }

        /**
         * Stack forms get a per-race group by suffixing the race, e.g. group kaipath_kai with race
         * namekian gives kaipath_kai_namekian; main forms share one group across all races.
         */
        public String groupFor(String actualRace) {
            return group() + (stack() ? "_" + actualRace : "");
        }

        /**
         * Produces "group:id" strings such as kaipath_kai:rose, the keys used by ResolvedRace.keys
         * and the prerequisite walk.
         */
        public String key(String actualRace) {
            return groupFor(actualRace) + ":" + id;
        }

        public String resource() {
            return text(options, "resource",
                    path().equals("kai") ? "creation" : "destruction");
        }

        public boolean enabled() {
            return flag(options, "enabled", true);
        }

        /**
         * Only kai-path forms can be corrupt; without an explicit option the default is true just
         * for the id "rose".
         */
        public boolean corruptKaiRose() {
            return path().equals("kai") && flag(options, "corruptKaiRose", id.equals("rose"));
        }

        public double corruptKaiBonusPercent() {
            return number(options, "corruptKaiBonusPercent", DivinePowerConfig.CORRUPT_BONUS.get());
        }

        public boolean potentialStacking() {
            return flag(options, "potentialStacking", DivinePowerConfig.POTENTIAL_STACKING.get());
        }

        /**
         * The option wins if present; otherwise stack forms, or any form while the global
         * STACK_FORMS switch is on, are marked stackable.
         */
        public boolean allowStacks() {
            return flag(options, "allowStacks", stack() || DivinePowerConfig.STACK_FORMS.get());
        }

        public boolean hakaiStacking() {
            return flag(options, "hakaiStacking", true);
        }

        public JsonArray requirements() {
            return options.has("requirements") ? options.getAsJsonArray("requirements") : new JsonArray();
        }

        public String description() {
            return text(options, "description", "");
        }

        /**
         * Memoizes one built FormData per definition and key of race plus the current STACK_FORMS
         * value, because buildNative reads allowStacks(), which depends on that switch. Access is
         * synchronized on NATIVE because WeakHashMap is not thread-safe, and repeated calls hand
         * back the same instance.
         */
        public FormConfig.FormData nativeData(String actualRace) {
            synchronized (NATIVE) {
                String key = actualRace + ":" + DivinePowerConfig.STACK_FORMS.get();
                return NATIVE.computeIfAbsent(this, d -> new HashMap<>()).computeIfAbsent(key, k -> buildNative(actualRace));
            }
        }

        /**
         * Builds in three layers: fixed defaults from this definition, then the "form" option
         * overlaid by field name through a JSON round trip, then managed fields forced back so
         * overrides cannot change them.
         */
        private FormConfig.FormData buildNative(String actualRace) {
            FormConfig.FormData f = new FormConfig.FormData();
            f.setStrMultiplier(multiplier);
            f.setSkpMultiplier(multiplier);
            f.setPwrMultiplier(multiplier);
            f.setDefMultiplier(multiplier);
            f.setKeepBaseFormHeadBones(true);
            f.setAuraType("god");
            f.setAuraLayer(1);
            f.setAuraColor(aura);
            f.setEye1Color(eyes);
            f.setEye2Color(eyes);
            // A wildcard "rose" form with no hair colour gets FF80BB on saiyans; any other empty
            // hair leaves the FormData hair colour unset.
            String color = hair.isEmpty() && race.equals("*") && actualRace.equals("saiyan") && id.equals("rose") ? "FF80BB" : hair;
            if (!color.isEmpty()) f.setHairColor(color);
            f.setFormStackable(allowStacks());
            f.setEnergyDrain(0.0);
            f.setStaminaDrain(0.0);
            f.setHealthDrain(0.0);

            // Serializing to a tree lets merge() replace any FormData field named in "form",
            // including those set above, and recurse into nested objects.
            JsonObject base = GSON.toJsonTree(f).getAsJsonObject();
            if (this.options.has("form")) {
                merge(base, this.options.getAsJsonObject("form"));
            }
            // Deserializing yields a fresh FormData, so the managed fields after this are set on
            // the merged result, not the defaults object.
            f = GSON.fromJson(base, FormConfig.FormData.class);
            f.setName(this.id);
            f.setUnlockOnSkillLevel(Integer.MAX_VALUE);
            f.setMaxMastery(100.0);
            // When "form" does not set it, the ratio makes base times this factor reach
            // masteredMultiplier, e.g. multiplier 1.5 and masteredMultiplier 3.0 give 2.0.
            if (!this.options.has("form") || !this.options.getAsJsonObject("form").has("maxStatsMultiplier")) {
                f.setMaxStatsMultiplier(masteredMultiplier / multiplier);
            }
            if (!this.options.has("form") || !this.options.getAsJsonObject("form").has("maxCostMultiplier")) {
                f.setMaxCostMultiplier(1.0);
            }
            f.setMasteryPerHitDealt(0.0);
            f.setMasteryPerHitReceived(0.0);
            f.setPassiveMasteryEveryFiveSeconds(0.0);
            return f;
        }

        /**
         * Reads stats from the native data for the first listed race, or "human" for wildcards.
         * RES is the mean of DEF and STM and unknown names give 1.0. The mastered end value is
         * base times maxStatsMultiplier only when base exceeds 1, so neutral stats stay at 1. For
         * example STR 1.5 with factor 2.0 gives 3.0. The result is then blended by
         * DivineFormTiming.multiplier with the given mastery.
         */
        public double stat(String stat, double mastery) {
            FormConfig.FormData f = nativeData(this.race.equals("*") ? "human" : this.race.split(",")[0]);
            double base = switch (stat.toUpperCase(Locale.ROOT)) {
                case "STR" -> f.getStrMultiplier();
                case "SKP" -> f.getSkpMultiplier();
                case "PWR" -> f.getPwrMultiplier();
                case "DEF" -> f.getDefMultiplier();
                case "STM" -> f.getStmMultiplier();
                case "VIT" -> f.getVitMultiplier();
                case "ENE" -> f.getEneMultiplier();
                case "RES" -> (f.getDefMultiplier() + f.getStmMultiplier()) / 2.0;
                default -> 1.0;
            };
            double end = base > 1 ? base * f.getMaxStatsMultiplier() : base;
            // A "masteredStats" entry replaces the derived end value outright; parse() limits
            // these keys to the eight upper-case stat names and 0..100.
            if (this.options.has("masteredStats") && this.options.getAsJsonObject("masteredStats").has(stat.toUpperCase(Locale.ROOT))) {
                end = this.options.getAsJsonObject("masteredStats").get(stat.toUpperCase(Locale.ROOT)).getAsDouble();
            }
            return DivineFormTiming.multiplier(base, end, mastery);
        }
    }

    /**
     * Holds copies of the config inputs so configured() can detect any change by comparing fields.
     */
    private record ConfigSignature(List<? extends String> kai, List<? extends String> destroyer,
                                   int cost, int drain, double multiplier, boolean legacy) {
    }

    /**
     * Last catalogue that built successfully; a failing rebuild leaves it untouched.
     */
    private static List<Definition> all = List.of();
    /**
     * Grows with every group configured() sees and never shrinks, so groups from earlier
     * catalogues stay managed and keep being stripped from native maps.
     */
    private static final Set<String> KNOWN_GROUPS = new HashSet<>(List.of(KAI, DESTROYER));
    /**
     * Weak keys let memoized FormData go away once no other reference holds a Definition, e.g.
     * after a catalogue rebuild.
     */
    private static final Map<Definition, Map<String, FormConfig.FormData>> NATIVE = new WeakHashMap<>();
    /**
     * Volatile so the unlocked read in cache() sees a fully published Cache.
     */
    private static volatile Cache cache;

    /**
     * Memo tied to one catalogue list and settings mask: per-race resolutions fill lazily in a
     * concurrent map, while forms and stacks hold the last augmented results and are read and
     * written under this instance's lock.
     */
    private static final class Cache {
        final List<Definition> source;
        final int settings;
        final Map<String, ResolvedRace> races = new ConcurrentHashMap<>();
        Augmented<Map<String, Map<String, FormConfig>>> forms;
        Augmented<Map<String, FormConfig>> stacks;

        Cache(List<Definition> source, int settings) {
            this.source = source;
            this.settings = settings;
        }

        List<Definition> definitions(String race) {
            return resolve(race).definitions;
        }

        /**
         * Resolves a race once per Cache by filtering the source list with the most-specific-wins
         * rule in DivineForms.definitions.
         */
        ResolvedRace resolve(String race) {
            return races.computeIfAbsent(race, key -> new ResolvedRace(
                    DivineForms.definitions(source, key), key));
        }
    }

    /**
     * keys maps each group:id to its definition for this race. ids maps a bare id only when
     * exactly one definition uses it, so find() by bare id returns null rather than picking one
     * when, for example, "rose" exists in two groups.
     */
    private static final class ResolvedRace {
        final List<Definition> definitions; final Map<String, Definition> keys = new HashMap<>(); final Map<String, Definition> ids = new HashMap<>();
        /**
         * putIfAbsent keeps the first definition in list order; a second use of an id marks it
         * ambiguous and it is removed after the loop.
         */
        ResolvedRace(List<Definition> definitions, String race) { this.definitions = definitions; Set<String> ambiguous = new HashSet<>(); for (Definition d : definitions) { keys.putIfAbsent(d.key(race), d); if (ids.putIfAbsent(d.id(), d) != null) ambiguous.add(d.id()); } ambiguous.forEach(ids::remove); }
    }

    /**
     * matches() needs the very same original map instance (identity, not equality) and an
     * identical race set, so a rebuilt native map or a new race forces recomputation.
     */
    private record Augmented<T>(T source, Set<String> races, T result) {
        boolean matches(T original, Collection<String> installed) {
            return source == original && races.size() == installed.size() && races.containsAll(installed);
        }
    }

    /**
     * Forces the next cache() call to build a fresh Cache; NATIVE and signature are not cleared.
     */
    public static synchronized void invalidate() {
        cache = null;
    }

    /**
     * configured() returns the same list object until it rebuilds, so comparing by identity is
     * enough to notice a new catalogue.
     */
    private static Cache cache() {
        List<Definition> source = all();
        // Bitmask of the config switches that change which forms are resolved.
        int settings = (DivinePowerConfig.enabled() ? 1 : 0)
                | (DivinePowerConfig.KAI_ENABLED.get() ? 2 : 0)
                | (DivinePowerConfig.DESTROYER_ENABLED.get() ? 4 : 0)
                | (DivinePowerConfig.STACK_FORMS.get() ? 8 : 0);
        // Double-checked: the volatile read serves the common case without locking, and the check
        // is repeated under the class lock before replacing the Cache.
        Cache current = cache;
        if (current != null && current.source == source && current.settings == settings) return current;
        synchronized (DivineForms.class) {
            current = cache;
            if (current == null || current.source != source || current.settings != settings) cache = current = new Cache(source, settings);
            return current;
        }
    }

    private DivineForms() {
    }

    /**
     * The fallback applies only when the key is absent; a present value is converted by Gson's
     * accessor, which throws if it is not convertible.
     */
    public static String text(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }

    public static boolean flag(JsonObject o, String key, boolean fallback) {
        return o.has(key) ? o.get(key).getAsBoolean() : fallback;
    }

    public static double number(JsonObject o, String key, double fallback) {
        return o.has(key) ? o.get(key).getAsDouble() : fallback;
    }

    /**
     * Objects present on both sides are merged recursively; anything else, arrays included,
     * replaces the base value with a deep copy, so base never shares elements with overrides. E.g.
     * base {a:{x:1,y:2}} with {a:{y:3}} gives {a:{x:1,y:3}}.
     */
    public static void merge(JsonObject base, JsonObject overrides) {
        overrides.entrySet().forEach(e -> {
            if (e.getValue().isJsonObject() && base.has(e.getKey()) && base.get(e.getKey()).isJsonObject()) {
                merge(base.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject());
            } else {
                base.add(e.getKey(), e.getValue().deepCopy());
            }
        });
    }

    /**
     * Parses a single definition with "kai" as the default path.
     */
    public static Definition parse(String json) {
        return parse(JsonParser.parseString(json).getAsJsonObject(), "kai");
    }

    public static Definition parse(JsonObject o, String defaultPath) {
        // Works on a copy so adding "path" below does not alter the caller's object.
        o = o.deepCopy();
        String id = text(o, "id", "");
        String name = text(o, "name", "");
        String path = text(o, "path", defaultPath);
        Set<String> fields = Set.of("id", "name", "path", "race", "rank", "group", "groupName", "resource",
                "enabled", "stack", "description", "completedMastery", "activationCost", "drain", "multiplier",
                "masteredMultiplier", "masterySeconds", "aura", "eyes", "hair", "form", "masteredStats",
                "requirements", "potentialStacking", "allowStacks", "hakaiStacking", "raceTitles",
                "corruptKaiRose", "corruptKaiBonusPercent");
        // Every key must be on the whitelist and non-null; "extends" is not listed, so entries
        // must be resolved first.
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!fields.contains(e.getKey()) || e.getValue().isJsonNull()) {
                throw new IllegalArgumentException(id + ": unknown or null field " + e.getKey());
            }
        }
        // Boolean options are checked strictly here so that flag() later never converts a
        // non-boolean value.
        for (String key : List.of("enabled", "stack", "completedMastery", "potentialStacking", "allowStacks", "hakaiStacking", "raceTitles", "corruptKaiRose")) {
            if (o.has(key) && (!o.get(key).isJsonPrimitive() || !o.getAsJsonPrimitive(key).isBoolean())) {
                throw new IllegalArgumentException(id + ": expected boolean for " + key);
            }
        }
        // Ids are 1..48 lowercase letters, digits or underscores, and "off" and "menu" are
        // refused; names must be non-blank and at most 80 characters.
        if (!id.matches("[a-z0-9_]{1,48}") || List.of("off", "menu").contains(id) || name.isBlank()
                || name.length() > 80 || !List.of("kai", "destroyer").contains(path)) {
            throw new IllegalArgumentException("Form requires a valid id, name and kai/destroyer path.");
        }
        // Stores the effective path so Definition.path() sees it even when it was defaulted.
        o.addProperty("path", path);
        if (o.has("corruptKaiBonusPercent")) {
            double bonus = number(o, "corruptKaiBonusPercent", 25.0);
            if (!Double.isFinite(bonus) || bonus < 0 || bonus > 1000) {
                throw new IllegalArgumentException(id + ": corruptKaiBonusPercent must be within 0..1000");
            }
        }
        String race = text(o, "race", "*");
        if (!race.matches("\\*|[a-z0-9_]{1,64}(,[a-z0-9_]{1,64})*")) {
            throw new IllegalArgumentException(id + ": invalid race selection");
        }
        String rank = text(o, "rank", path.equals("kai") ? "TRAINING" : "DESTROYER");
        if (!(path.equals("kai") ? List.of("CANDIDATE", "TRAINING", "SUPREME_KAI") : List.of("CANDIDATE", "APPRENTICE", "DESTROYER")).contains(rank)) {
            throw new IllegalArgumentException(id + ": invalid path rank");
        }
        String group = text(o, "group", path.equals("kai") ? KAI : DESTROYER);
        if (!group.matches("kaipath_[a-z0-9_]{1,48}")) {
            throw new IllegalArgumentException(id + ": group must use the kaipath_ namespace");
        }
        String resource = text(o, "resource", path.equals("kai") ? "creation" : "destruction");
        if (!List.of("creation", "destruction", "ki", "stamina", "health").contains(resource)) {
            throw new IllegalArgumentException(id + ": unknown resource " + resource);
        }
        // Checks the three integer settings using the same defaults the constructor uses below:
        // whole numbers up to 1,000,000, and masterySeconds at least 1, so the later int casts
        // cannot overflow.
        for (String key : List.of("activationCost", "drain", "masterySeconds")) {
            double n = number(o, key, key.equals("masterySeconds") ? 3600 : key.equals("drain") ? 2 : 25);
            if (!Double.isFinite(n) || n != Math.floor(n) || n < (key.equals("masterySeconds") ? 1 : 0) || n > 1_000_000) {
                throw new IllegalArgumentException(id + ": invalid " + key);
            }
        }
        double multiplier = number(o, "multiplier", 1.5);
        // masteredMultiplier defaults to multiplier, which makes the derived maxStatsMultiplier
        // 1.0; it may never be below multiplier.
        double mastered = number(o, "masteredMultiplier", multiplier);
        if (!Double.isFinite(multiplier) || multiplier < 1 || multiplier > 100
                || !Double.isFinite(mastered) || mastered < multiplier || mastered > 100) {
            throw new IllegalArgumentException(id + ": multipliers must be finite, ordered and within 1..100");
        }
        // Aura and eyes default to FFD7E7 and must be six hex digits; hair may be empty.
        for (String key : List.of("aura", "eyes", "hair")) {
            String value = text(o, key, key.equals("hair") ? "" : "FFD7E7");
            if ((!key.equals("hair") || !value.isEmpty()) && !value.matches("[0-9a-fA-F]{6}")) {
                throw new IllegalArgumentException(id + ": invalid " + key + " color");
            }
        }
        // Native overrides are type- and range-checked against FormData before the definition is
        // accepted.
        if (o.has("form")) validateNative(o.getAsJsonObject("form"), id);
        if (o.has("masteredStats")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("masteredStats").entrySet()) {
                double n = e.getValue().getAsDouble();
                if (!Set.of("STR", "SKP", "PWR", "DEF", "STM", "VIT", "ENE", "RES").contains(e.getKey())
                        || !Double.isFinite(n) || n < 0 || n > 100) {
                    throw new IllegalArgumentException(id + ": invalid mastered stat " + e.getKey());
                }
            }
        }
        if (o.has("requirements")) {
            for (JsonElement element : o.getAsJsonArray("requirements")) {
                JsonObject r = element.getAsJsonObject();
                // Each requirement needs a skill, a trial or a group/form pair, and group and form
                // must come together: {"group":"kaipath_kai"} alone is rejected.
                if ((!r.has("skill") && !r.has("trial") && (!r.has("group") || !r.has("form"))) || (r.has("group") != r.has("form"))) {
                    throw new IllegalArgumentException(id + ": prerequisite requires skill, trial or group/form");
                }
                for (String key : r.keySet()) {
                    if (!Set.of("skill", "trial", "count", "group", "form", "mastery", "level", "stack").contains(key) || r.get(key).isJsonNull()) {
                        throw new IllegalArgumentException(id + ": invalid prerequisite field " + key);
                    }
                }
                // Trials are only valid on the kai path, must be creation, restoration or balance,
                // and take a whole-number count of 1..1,000,000 that defaults to 1.
                if (r.has("trial")) {
                    double count = number(r, "count", 1.0);
                    if (!path.equals("kai") || !List.of("creation", "restoration", "balance").contains(r.get("trial").getAsString())
                            || !Double.isFinite(count) || count < 1 || count > 1_000_000 || count != Math.floor(count)) {
                        throw new IllegalArgumentException(id + ": invalid Kai trial requirement");
                    }
                }
                // Mastery defaults to 100 and level to 1; these defaults also drive the
                // prerequisite walk in catalogue().
                double mastery = number(r, "mastery", 100.0);
                double level = number(r, "level", 1.0);
                if (!Double.isFinite(mastery) || mastery < 0 || mastery > 100
                        || !Double.isFinite(level) || level < 0 || level != Math.floor(level) || level > 1_000_000) {
                    throw new IllegalArgumentException(id + ": invalid prerequisite");
                }
                for (String key : List.of("skill", "group", "form")) {
                    if (r.has(key) && r.get(key).getAsString().isBlank()) {
                        throw new IllegalArgumentException(id + ": empty prerequisite " + key);
                    }
                }
                // Catches only a form requiring itself in its own group with positive mastery;
                // longer cycles are found by prerequisites() once the catalogue is built.
                if (r.has("group") && r.get("group").getAsString().equals(group)
                        && r.get("form").getAsString().equals(id) && mastery > 0) {
                    throw new IllegalArgumentException(id + ": form cannot require its own mastery");
                }
            }
        }
        // completedMastery defaults to true on the kai path and false on the destroyer path.
        return new Definition(id, race, name, rank, flag(o, "completedMastery", path.equals("kai")),
                (int) number(o, "activationCost", 25),
                (int) number(o, "drain", 2), multiplier, mastered,
                (int) number(o, "masterySeconds", 3600), text(o, "aura", "FFD7E7"),
                text(o, "eyes", "FFD7E7"), text(o, "hair", ""), o);
    }
    /**
     * Accepts only fields declared on FormData whose names do not start with "rgb", minus the
     * fields buildNative manages. Each value is checked by reflected type and numbers must be
     * finite in 0..100 (extraAuraLayer may be -1). Colour fields must be empty or six hex digits,
     * and modelScaling needs three numbers in (0,10].
     */
    private static void validateNative(JsonObject form, String id) {
        Set<String> allowed = new HashSet<>();
        for (Field f : FormConfig.FormData.class.getDeclaredFields()) if (!f.getName().startsWith("rgb")) allowed.add(f.getName());
        for (Map.Entry<String, JsonElement> e : form.entrySet()) {
            String k = e.getKey();
            if (!allowed.contains(k) || Set.of("name", "unlockOnSkillLevel", "maxMastery",
                    "masteryPerHitDealt", "masteryPerHitReceived", "passiveMasteryEveryFiveSeconds").contains(k)) {
                throw new IllegalArgumentException(id + ": unsupported/managed native field " + k);
            }
            if (e.getValue().isJsonNull()) throw new IllegalArgumentException(id + ": null native field " + k);
            try {
                Class<?> type = FormConfig.FormData.class.getDeclaredField(k).getType();
                JsonElement v = e.getValue();
                if ((type == String.class && (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()))
                        || ((type == Boolean.class || type == boolean.class) && (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isBoolean()))
                        || (Number.class.isAssignableFrom(type) && (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber()))
                        || ((type.isArray() || List.class.isAssignableFrom(type)) && !v.isJsonArray())) {
                    throw new IllegalArgumentException(id + ": invalid native value type for " + k);
                }
                // Integer-typed fields reject fractions, so 2.5 fails while 2.0 passes.
                if (type == Integer.class && v.getAsDouble() != Math.floor(v.getAsDouble())) {
                    throw new IllegalArgumentException(id + ": expected native integer for " + k);
                }
            } catch (NoSuchFieldException ex) {
                throw new IllegalArgumentException(id + ": unknown native field " + k);
            }
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber()) {
                double n = e.getValue().getAsDouble();
                // Applies to every numeric override, so any native number above 100 is refused
                // regardless of field.
                if (!Double.isFinite(n) || n < (k.equals("extraAuraLayer") ? -1 : 0) || n > 100) {
                    throw new IllegalArgumentException(id + ": native number out of bounds " + k);
                }
            }
            // The leading alternative in the pattern lets an empty string clear a colour.
            if (k.endsWith("Color") && (!e.getValue().isJsonPrimitive() || !e.getValue().getAsString().matches("|[0-9a-fA-F]{6}"))) {
                throw new IllegalArgumentException(id + ": invalid native color " + k);
            }
            if (k.equals("modelScaling")) {
                if (!e.getValue().isJsonArray() || e.getValue().getAsJsonArray().size() != 3) {
                    throw new IllegalArgumentException(id + ": modelScaling requires three positive numbers");
                }
                for (JsonElement v : e.getValue().getAsJsonArray()) {
                    if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber()
                            || !Double.isFinite(v.getAsDouble()) || v.getAsDouble() <= 0 || v.getAsDouble() > 10) {
                        throw new IllegalArgumentException(id + ": invalid modelScaling component");
                    }
                }
            }
        }
        // The result is discarded; this only surfaces any binding error Gson would raise for the
        // merged object.
        GSON.fromJson(form, FormConfig.FormData.class);
    }
    public static boolean valid(String json) {
        return valid(json, "kai");
    }

    /**
     * Entries with "extends" count as valid without parsing because they can only be resolved
     * against the whole catalogue; any runtime failure during parsing returns false.
     */
    public static boolean valid(String json, String path) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            return o.has("extends") || parse(o, path) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Reads both lists, tags each entry with its list's path, resolves inheritance, parses,
     * rejects duplicates, groups that mix paths or main/stack types, and ambiguous race overrides,
     * then checks prerequisites per race. Any violation throws, so the caller gets all or nothing.
     */
    public static List<Definition> catalogue(List<? extends String> kai, List<? extends String> destroyer) {
        List<JsonObject> raw = new ArrayList<>();
        for (var pair : List.of(Map.entry("kai", kai), Map.entry("destroyer", destroyer))) {
            for (String json : pair.getValue()) {
                JsonObject o = JsonParser.parseString(json).getAsJsonObject();
                // An explicit "path" is kept; otherwise the list decides, which both parent lookup
                // in resolve() and parse() rely on.
                if (!o.has("path")) o.addProperty("path", pair.getKey());
                raw.add(o);
            }
        }
        List<Definition> result = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (JsonObject o : raw) {
            JsonObject resolved = resolve(o, raw, new HashSet<>());
            Definition d = parse(resolved, "kai");
            // Duplicates are compared on the raw race string, so "saiyan,human" and "human,saiyan"
            // are distinct here and are caught by the overlap check below instead.
            if (!ids.add(d.path() + ":" + d.group() + ":" + d.id() + ":" + d.race())) {
                throw new IllegalArgumentException("Duplicate form/race ID: " + d.key(d.race()));
            }
            // A group must hold forms of only one path and only main or only stack forms, since
            // groupFor() and augmentation treat the two kinds differently.
            for (Definition old : result) {
                if (old.group().equals(d.group())
                        && (old.stack() != d.stack() || !old.path().equals(d.path()))) {
                    throw new IllegalArgumentException(d.id() + ": group mixes paths or main/stack types: " + d.group());
                }
            }
            // Two explicit race lists that overlap and have the same length cannot be ranked by
            // definitions(), e.g. "saiyan,human" and "saiyan,namekian"; "saiyan" versus
            // "saiyan,human" is allowed and the narrower one wins.
            for (Definition old : result) {
                if (old.group().equals(d.group()) && old.id().equals(d.id())
                        && !old.race().equals("*") && !d.race().equals("*")) {
                    Set<String> overlap = new HashSet<>(Arrays.asList(old.race().split(",")));
                    overlap.retainAll(Arrays.asList(d.race().split(",")));
                    if (!overlap.isEmpty() && old.race().split(",").length == d.race().split(",").length) {
                        throw new IllegalArgumentException(d.id() + ": ambiguous race overrides " + overlap);
                    }
                }
            }
            result.add(d);
        }
        // Starts with a placeholder race name so that prerequisite checks also run for a race
        // matched only by "*" definitions, then adds every explicitly listed race.
        Set<String> races = new LinkedHashSet<>(List.of("__wildcard__"));
        result.stream().filter(d -> !d.race().equals("*")).forEach(d -> races.addAll(Arrays.asList(d.race().split(","))));
        for (String race : races) {
            List<Definition> effective = definitions(result, race);
            Set<String> done = new HashSet<>();
            for (Definition d : effective) {
                prerequisites(d, race, effective, new HashSet<>(), done);
            }
        }
        return List.copyOf(result);
    }
    /**
     * Depth-first walk per race: visiting holds the current chain to detect cycles and done skips
     * definitions already checked. Only requirements on managed groups with positive mastery are
     * followed, and each must name an effective definition whose stack flag equals the
     * requirement's "stack" (default false).
     */
    private static void prerequisites(Definition d, String race, List<Definition> effective,
                                      Set<String> visiting, Set<String> done) {
        if (done.contains(d.key(race))) return;
        if (!visiting.add(d.key(race))) throw new IllegalArgumentException(d.id() + ": circular mastery prerequisites for race " + race);
        for (JsonElement entry : d.requirements()) {
            JsonObject r = entry.getAsJsonObject();
            if (!r.has("group") || number(r, "mastery", 100.0) <= 0) continue;
            String group = r.get("group").getAsString(), id = r.get("form").getAsString();
            if (!managed(group)) continue;
            Definition target = effective.stream()
                    .filter(p -> (p.group().equals(group) || p.groupFor(race).equals(group))
                            && p.id().equals(id) && p.stack() == flag(r, "stack", false))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException(d.id()
                            + ": unknown managed prerequisite " + group + ":" + id + " for race " + race));
            prerequisites(target, race, effective, visiting, done);
        }
        visiting.remove(d.key(race));
        done.add(d.key(race));
    }

    /**
     * The parent must be a wildcard entry with the given id on the same path; its resolved copy is
     * overlaid with the child via merge() and "extends" is dropped, so chains resolve recursively
     * and the visiting set catches loops.
     */
    private static JsonObject resolve(JsonObject o, List<JsonObject> raw, Set<JsonObject> visiting) {
        if (!visiting.add(o)) throw new IllegalArgumentException("Circular form inheritance");
        if (!o.has("extends")) return o.deepCopy();
        String parent = o.get("extends").getAsString();
        JsonObject base = raw.stream()
                .filter(p -> p != o && text(p, "id", "").equals(parent)
                        && text(p, "path", "kai").equals(text(o, "path", "kai"))
                        && text(p, "race", "*").equals("*"))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown wildcard parent: " + parent));
        JsonObject result = resolve(base, raw, visiting);
        merge(result, o);
        result.remove("extends");
        return result;
    }

    /**
     * Built-in wildcard destroyer form whose cost, drain and multiplier come from the current
     * config.
     */
    public static JsonObject legacyDestroyer() {
        JsonObject o = JsonParser.parseString("{\"id\":\"hakaishin\",\"name\":\"Hakaishin\",\"path\":\"destroyer\",\"race\":\"*\",\"rank\":\"DESTROYER\",\"aura\":\"AA44EE\",\"eyes\":\"CC66FF\"}").getAsJsonObject();
        o.addProperty("activationCost", DivinePowerConfig.DESTROYER_COST.get());
        o.addProperty("drain", DivinePowerConfig.DESTROYER_DRAIN.get());
        o.addProperty("multiplier", DivinePowerConfig.DESTROYER_MULTIPLIER.get());
        return o;
    }

    /**
     * Definitions loaded by DivineFormFiles take precedence; a null result falls back to the
     * config lists.
     */
    public static List<Definition> all() {
        List<Definition> files = DivineFormFiles.definitions();
        return files == null ? configured() : files;
    }

    /**
     * Rebuilds only when a config input differs from signature. If catalogue() throws, the error
     * is logged and the previous list is kept, but signature is still updated so the same bad
     * input is not parsed again on every call. The legacy destroyer is added only when the
     * destroyer list is empty.
     */
    public static synchronized List<Definition> configured() {
        List<? extends String> kai = DivinePowerConfig.KAI_FORMS.get();
        List<? extends String> destroyer = DivinePowerConfig.DESTROYER_FORMS.get();
        int cost = DivinePowerConfig.DESTROYER_COST.get(), drain = DivinePowerConfig.DESTROYER_DRAIN.get();
        double multiplier = DivinePowerConfig.DESTROYER_MULTIPLIER.get();
        boolean legacy = DivinePowerConfig.DESTROYER_LEGACY.get();
        if (signature == null || !signature.kai.equals(kai) || !signature.destroyer.equals(destroyer)
                || signature.cost != cost || signature.drain != drain
                || signature.multiplier != multiplier || signature.legacy != legacy) {
            List<String> dest = new ArrayList<>(destroyer);
            if (dest.isEmpty() && legacy) {
                dest.add(legacyDestroyer().toString());
            }
            try {
                all = catalogue(kai, dest);
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(DivineForms.class).error("Invalid divine form catalogue; retaining last valid definitions: {}", e.getMessage());
            }
            signature = new ConfigSignature(List.copyOf(kai), List.copyOf(destroyer), cost, drain, multiplier, legacy);
            // Records every group ever configured so managed() keeps stripping it from native maps
            // after later rebuilds.
            all.forEach(d -> KNOWN_GROUPS.add(d.group()));
        }
        return all;
    }

    public static List<Definition> definitions(String race) {
        return cache().definitions(race);
    }

    /**
     * Keeps one definition per group:id for the race: an explicit race list replaces "*", and a
     * list with no more races than the current one replaces it, so later ties win. E.g. "*" rose,
     * then "saiyan,human" rose, then "saiyan" rose resolve to the "saiyan" entry for saiyans. The
     * LinkedHashMap keeps first-seen order.
     */
    private static List<Definition> definitions(List<Definition> source, String race) {
        Map<String, Definition> result = new LinkedHashMap<>();
        for (Definition d : source) {
            if (!d.accepts(race)) continue;
            String key = d.group() + ":" + d.id();
            Definition old = result.get(key);
            if (old == null || (!d.race().equals("*")
                    && (old.race().equals("*") || d.race().split(",").length <= old.race().split(",").length))) {
                result.put(key, d);
            }
        }
        return List.copyOf(result.values());
    }

    /**
     * Tries the exact group:id key first, then a bare id when it is unique for that race.
     */
    public static Definition find(String race, String key) {
        ResolvedRace resolved = cache().resolve(race);
        Definition exact = resolved.keys.get(key);
        return exact != null ? exact : resolved.ids.get(key);
    }

    public static Definition find(String race, String group, String id) {
        return cache().resolve(race).keys.get(group + ":" + id);
    }

    /**
     * A group is managed if it uses the kaipath_ prefix or was seen in a configured catalogue;
     * null is never managed.
     */
    public static boolean managed(String group) {
        return group != null && (group.startsWith("kaipath_") || KNOWN_GROUPS.contains(group));
    }

    /**
     * Race-flavoured titles apply only to wildcard kai forms unless raceTitles is false; other
     * races get their name capitalized as a prefix, e.g. "human" with name "Kai" gives "Human
     * Kai".
     */
    public static String title(String race, Definition d) {
        if (d.path().equals("kai") && d.race.equals("*") && flag(d.options, "raceTitles", true)) {
            return switch (race) {
                case "saiyan" -> d.id.equals("rose") ? "Super Saiyan Rosé (Kai)"
                        : d.id.equals("divine") ? "Divine Saiyan" : d.name;
                case "namekian" -> "Dragon " + d.name;
                case "frostdemon" -> "Celestial " + d.name;
                case "majin" -> "Sacred " + d.name;
                case "bioandroid" -> "Perfect " + d.name;
                default -> race.substring(0, 1).toUpperCase(Locale.ROOT) + race.substring(1) + " " + d.name;
            };
        }
        return d.name;
    }

    // ── Augmentation ─────────────────────────────────────────────
    public static Map<String, Map<String, FormConfig>> augment(Map<String, Map<String, FormConfig>> original) {
        // Uses the races already present as keys of the original map.
        return augment(original, original.keySet());
    }

    /**
     * If the last forms result came from this exact map instance it is returned without calling
     * the race supplier; otherwise augment() does the full matching and build.
     */
    public static Map<String, Map<String, FormConfig>> augmentNative(
            Map<String, Map<String, FormConfig>> original, Supplier<Collection<String>> races) {
        if (!DivinePowerConfig.SPEC.isLoaded()) return original;
        Cache current = cache();
        synchronized (current) {
            if (current.forms != null && current.forms.source == original) return current.forms.result;
        }
        return augment(original, races.get());
    }

    public static Map<String, FormConfig> augmentNativeStacks(
            Map<String, FormConfig> original, Supplier<Collection<String>> races) {
        // Mirrors augmentNative for the flat stack map.
        if (!DivinePowerConfig.SPEC.isLoaded()) return original;
        Cache current = cache();
        synchronized (current) {
            if (current.stacks != null && current.stacks.source == original) return current.stacks.result;
        }
        return augmentStacks(original, races.get());
    }

    /**
     * Returns original unchanged until the config spec is loaded. Otherwise it builds under the
     * Cache lock and stores the result with the source map and a copy of the races for reuse.
     */
    public static Map<String, Map<String, FormConfig>> augment(
            Map<String, Map<String, FormConfig>> original, Collection<String> races) {
        if (!DivinePowerConfig.SPEC.isLoaded()) return original;
        Cache current = cache();
        synchronized (current) {
            if (current.forms != null && current.forms.matches(original, races)) return current.forms.result;
            Map<String, Map<String, FormConfig>> result = buildForms(original, races, current);
            current.forms = new Augmented<>(original, Set.copyOf(races), result);
            return result;
        }
    }

    /**
     * Covers every race that is either a key of original or in the supplied races. Each race gets
     * a new group map copied from original with managed groups removed, then refilled with
     * available main forms. Original's inner maps are not modified, while its unmanaged FormConfig
     * objects are shared with the result.
     */
    private static Map<String, Map<String, FormConfig>> buildForms(
            Map<String, Map<String, FormConfig>> original, Collection<String> races, Cache current) {
        Map<String, Map<String, FormConfig>> result = new LinkedHashMap<>(original);
        Set<String> ids = new LinkedHashSet<>(original.keySet());
        ids.addAll(races);
        for (String race : ids) {
            Map<String, FormConfig> groups = new LinkedHashMap<>(original.getOrDefault(race, Map.of()));
            // Stripping managed groups first drops forms that were disabled or removed and stops
            // reapplication from stacking onto earlier injections.
            groups.keySet().removeIf(DivineForms::managed);
            for (Definition d : current.definitions(race)) {
                if (!d.stack() && available(d)) put(groups, d.groupFor(race), d.id, d.nativeData(race));
            }
            result.put(race, groups);
        }
        return result;
    }

    /**
     * Builds the flat stack map: managed groups are removed, then available stack forms are added
     * for each supplied race under race-suffixed groups. Races only present in original are not
     * covered.
     */
    public static Map<String, FormConfig> augmentStacks(
            Map<String, FormConfig> original, Collection<String> races) {
        if (!DivinePowerConfig.SPEC.isLoaded()) return original;
        Cache current = cache();
        synchronized (current) {
            if (current.stacks != null && current.stacks.matches(original, races)) return current.stacks.result;
            Map<String, FormConfig> result = new LinkedHashMap<>(original);
            result.keySet().removeIf(DivineForms::managed);
            for (String race : races) {
                for (Definition d : current.definitions(race)) {
                    if (d.stack() && available(d)) put(result, d.groupFor(race), d.id, d.nativeData(race));
                }
            }
            current.stacks = new Augmented<>(original, Set.copyOf(races), result);
            return result;
        }
    }

    /**
     * A form is available only when the global switch, its own "enabled" option and its path's
     * switch are all on.
     */
    public static boolean available(Definition d) {
        return DivinePowerConfig.enabled() && d.enabled() &&
                (d.path().equals("kai")
                        ? DivinePowerConfig.KAI_ENABLED.get()
                        : DivinePowerConfig.DESTROYER_ENABLED.get());
    }

    /**
     * Creates the group on first use with group name and form type both set to the group id; a
     * form with the same id replaces the earlier one.
     */
    private static void put(Map<String, FormConfig> groups, String group, String id, FormConfig.FormData form) {
        FormConfig config = groups.computeIfAbsent(group, k -> {
            FormConfig f = new FormConfig();
            f.setGroupName(k);
            f.setFormType(k);
            f.setForms(new LinkedHashMap<>());
            return f;
        });
        config.getForms().put(id, form);
    }
}
