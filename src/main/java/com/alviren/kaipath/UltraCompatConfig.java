/*
 * Stores every Ultra integration setting as an int array per Setting in one saved-data object,
 * with one slot for global settings and slots 1–12 for per-universe ones. get shares one instance
 * through level storage. set, reset and resetUniverse change values and mark it dirty, while load
 * and m_7176_ convert to and from a compound tag. The public query methods combine installed(),
 * the master switch and the stored values, and each has a package-private overload that takes the
 * install flag as an argument. Defaults, set's swap and load's validation all keep the destroyer
 * mapping a one-to-one mapping of universes 1–12.
 */
package com.alviren.kaipath;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.fml.ModList;

/**
 * World-saved policy for the Ultra integration: mentor NPC spawning and dialogue
 * rules, per-universe office settings, and the Kai-to-Destroyer universe mapping.
 * Turning the master switch off keeps saved offices and NPCs.
 */
public final class UltraCompatConfig extends SavedData {
    /**
     * Groups settings into the screen's pages; the declaration order is the order the screen
     * cycles through and numbers from 1.
     */
    public enum Page {
        GENERAL("Integration & UI"),
        SPAWNING("Mentor Spawning"),
        DIALOGUE("Dialogue & Progression"),
        LINKS("God Link"),
        UNIVERSE("Universe Offices"),
        LOCATION("Universe Spawn Offsets");

        public final String title;

        Page(String title) {
            this.title = title;
        }
    }

    /**
     * Each constant carries its UI metadata and numeric range. Boolean settings are stored as 0 or
     * 1, and the lowercased constant name is the key used both in NBT and by set.
     */
    public enum Setting {
        ENABLED(Page.GENERAL, "Ultra compatibility", true,
                "Master switch for Ultra integration; saved offices and NPCs are retained."),
        PATH_EXCLUSIVITY(Page.GENERAL, "God / Angel / Kai path lock", true,
                "Keep active God of Destruction, Angel, and Kai paths mutually exclusive. Resign from the current path before joining another."),
        MULTIVERSE(Page.GENERAL, "Universe lookup", true,
                "Use Ultra's current universe for new Old Kai candidacies. Mentor candidacies always use the NPC's universe."),
        THEME(Page.GENERAL, "Ultra-style menus", true,
                "Use the Creation-themed menu layout when Ultra is installed."),
        PARTNERSHIP_TAB(Page.GENERAL, "Destroyer partnership tab", true,
                "Show Kai Path's Divine Partnership tab on Ultra's Destroyer menu."),
        FALLBACK_UNIVERSE(Page.GENERAL, "Lookup fallback universe", 7, 1, 12, 1, false,
                "Used for new Old Kai candidacies when Ultra lookup is disabled or unavailable. God Links never use this fallback."),

        AUTO_SPAWN(Page.SPAWNING, "Automatic mentor spawning", true,
                "Create missing NPCs near players; turning this off preserves existing NPCs."),
        SPAWN_INTERVAL(Page.SPAWNING, "Spawn check seconds", 5, 1, 300, 1, false,
                "How often each Ultra level checks its mentor locations."),
        PLAYER_RANGE(Page.SPAWNING, "Player proximity blocks", 96, 16, 256, 16, false,
                "A player must be within this distance of a spawn target."),
        SEARCH_RADIUS(Page.SPAWNING, "Duplicate scan radius", 72, 16, 128, 8, false,
                "Scan for existing mentors. Legacy unregistered NPCs require this area's entities loaded; registered respawns only wait for the target and saved home."),
        FLOOR_ABOVE(Page.SPAWNING, "Floor scan above target", 12, 0, 64, 1, false,
                "Maximum blocks above the target to search for a solid platform."),
        FLOOR_BELOW(Page.SPAWNING, "Floor scan below target", 20, 0, 64, 1, false,
                "Maximum blocks below the target to search for a solid platform."),
        SANCTUARY_Y(Page.SPAWNING, "Sanctuary target Y", 100, -64, 320, 1, false,
                "Base target height for universes other than 7; universe offsets apply afterward."),
        CLEAN_DUPLICATES(Page.SPAWNING, "Remove existing duplicates", true,
                "Remove extra same-universe mentors in the loaded target area; new spawns still use the saved UUID registry."),
        RELOCATE(Page.SPAWNING, "Apply offsets to existing NPCs", true,
                "Move the registered mentor to a solid floor at an edited target once both areas are loaded."),

        DIALOGUE(Page.DIALOGUE, "Mentor dialogue", true,
                "Allow right-click conversations with Supreme Kai mentors."),
        CANDIDACY(Page.DIALOGUE, "Mentor candidacy", true,
                "Allow NPC mentors to accept new candidates."),
        TRAINING(Page.DIALOGUE, "Mentor training promotion", true,
                "Allow NPC mentors to promote candidates to Kai in Training."),
        APPOINTMENT(Page.DIALOGUE, "Mentor Supreme appointment", true,
                "Allow NPC mentors to appoint a qualified Supreme Kai."),
        REQUIRE_BUU(Page.DIALOGUE, "Mentors require Buu Saga", true,
                "Only affects NPC mentor candidacy. Old Kai still requires Buu Saga completion."),
        REQUIRE_TRIALS(Page.DIALOGUE, "Mentors require trials", true,
                "Require candidate trials for NPC mentor training promotion."),
        REQUIRE_MASTERY(Page.DIALOGUE, "Mentors require mastery", true,
                "Require mastery for NPC mentor Supreme Kai appointment."),
        TALK_RANGE(Page.DIALOGUE, "Dialogue action range", 6, 3, 32, 1, false,
                "Server-validated maximum distance for accepting a mentor offer."),
        LINE_OF_SIGHT(Page.DIALOGUE, "Require line of sight", true,
                "Require visibility of the mentor when opening or accepting dialogue."),

        GOD_LINK(Page.LINKS, "Ultra God Link", true,
                "Enable partner lookup and link effects while Ultra is installed. Disabling does not demote Kais."),

        /**
         * From here on, settings are per-universe and hold a separate value for each of universes
         * 1–12.
         */
        NPC_ENABLED(Page.UNIVERSE, "Spawn this universe's NPC", true, true,
                "Allow automatic spawning of this universe's mentor."),
        DIALOGUE_ALLOWED(Page.UNIVERSE, "Allow this mentor's dialogue", true, true,
                "Enable conversations for this universe."),
        CANDIDACY_ALLOWED(Page.UNIVERSE, "Accept candidates here", true, true,
                "Allow new mentor candidacies for this universe."),
        APPOINTMENT_ALLOWED(Page.UNIVERSE, "Allow Supreme appointment", true, true,
                "Allow mentor Supreme Kai appointments for this universe."),
        CANDIDATE_LIMIT(Page.UNIVERSE, "Candidate slots (0=global)", 0, 0, 100, 1, true,
                "Overrides the global candidate limit for this universe. Zero uses the existing Kai server setting."),
        TRAINING_LIMIT(Page.UNIVERSE, "Kai in Training slots", 4, 0, 100, 1, true,
                "Maximum trainees in this universe. Zero closes new training promotions."),
        LINK_ALLOWED(Page.UNIVERSE, "Allow God Link here", true, true,
                "Enable link effects and partner lookup for this Kai universe."),
        /**
         * The default 0 lies outside the range 1–12 and is not used for universes: defaults()
         * fills slots 1–12 with their own number, so universe 5 starts linked to Destroyer
         * universe 5.
         */
        DESTROYER_UNIVERSE(Page.UNIVERSE, "Linked Destroyer universe", 0, 1, 12, 1, true,
                "Defaults to this universe. Editing swaps the other office mapping to keep partnerships one-to-one."),

        OFFSET_X(Page.LOCATION, "Spawn X offset", 0, -2048, 2048, 1, true,
                "Offset from the universe's default sanctuary or Beerus platform target."),
        OFFSET_Y(Page.LOCATION, "Spawn Y offset", 0, -256, 256, 1, true,
                "Offset from the configured sanctuary height (Universe 7 starts at Y=40)."),
        OFFSET_Z(Page.LOCATION, "Spawn Z offset", 0, -2048, 2048, 1, true,
                "Offset from the default target. Spawn locations still require a solid floor.");

        public final Page page;
        public final String label;
        public final String help;
        /**
         * Lowercased constant name, such as spawn_interval for SPAWN_INTERVAL.
         */
        public final String key;
        public final int defaultValue;
        public final int min;
        public final int max;
        public final int step;
        /**
         * True exactly when the range is 0–1, which covers every boolean-constructed setting; the
         * screen then shows an ON/OFF button instead of a number field.
         */
        public final boolean toggle;
        public final boolean perUniverse;

        Setting(Page page, String label, boolean value, String help) {
            this(page, label, value, false, help);
        }

        /**
         * Booleans become a 0–1 range with step 1, so true is stored as 1 and false as 0.
         */
        Setting(Page page, String label, boolean value, boolean perUniverse, String help) {
            this(page, label, value ? 1 : 0, 0, 1, 1, perUniverse, help);
        }

        Setting(Page page, String label, int value, int min, int max, int step, boolean perUniverse, String help) {
            this.page = page;
            this.label = label;
            this.help = help;
            defaultValue = value;
            this.min = min;
            this.max = max;
            this.step = step;
            this.perUniverse = perUniverse;
            toggle = min == 0 && max == 1;
            key = name().toLowerCase(Locale.ROOT);
        }

        /**
         * Example: SPAWN_INTERVAL clamps 500 to 300 and 0 to 1.
         */
        int clamp(int value) {
            return Math.max(min, Math.min(max, value));
        }

        /**
         * Only the path lock is hidden when Ultra is absent; every other setting is listed either
         * way.
         */
        boolean visible(boolean ultraInstalled) {
            return this != PATH_EXCLUSIVITY || ultraInstalled;
        }
    }

    /**
     * Global settings use a one-element array read at index 0; per-universe settings use 13
     * elements indexed directly by universe number, leaving index 0 unused.
     */
    private final EnumMap<Setting, int[]> values = new EnumMap<>(Setting.class);

    public UltraCompatConfig() { defaults(); }

    /**
     * Resolves from the given level through its server to one fixed level's data storage, so
     * callers in any dimension get the same instance, loaded from the kaipath_ultra_compat entry
     * or created with defaults on first use.
     */
    public static UltraCompatConfig get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(UltraCompatConfig::load, UltraCompatConfig::new, "kaipath_ultra_compat");
    }

    /**
     * Checks the mod list for null before querying it, so an unavailable list counts as Ultra
     * absent.
     */
    public static boolean installed() {
        return ModList.get() != null && ModList.get().isLoaded("dmzultra");
    }

    /** Integration is active only when Ultra is installed and the master switch is on. */
    public boolean active() { return active(installed()); }

    /**
     * The overloads taking ultraInstalled evaluate the same rule with the install state supplied
     * by the caller instead of read from ModList.
     */
    boolean active(boolean ultraInstalled) {
        return ultraInstalled && on(Setting.ENABLED);
    }

    public boolean pathExclusivity() { return pathExclusivity(installed()); }

    /** The path lock also spans the other characters of one account. */
    public boolean onePerAccount() { return pathExclusivity(); }

    /**
     * Needs the master switch as well, so turning the integration off lifts the lock even while
     * this setting stays on.
     */
    boolean pathExclusivity(boolean ultraInstalled) {
        return active(ultraInstalled) && on(Setting.PATH_EXCLUSIVITY);
    }

    /** Reads the stored value regardless of the master switch. */
    public boolean on(Setting setting) { return value(setting, 0) != 0; }

    public boolean on(Setting setting, int universe) { return value(setting, universe) != 0; }

    /**
     * Per-universe settings validate the universe through index; global settings ignore the
     * argument and read slot 0.
     */
    public int value(Setting setting, int universe) {
        return values.get(setting)[setting.perUniverse ? index(universe) : 0];
    }

    /**
     * Throws for anything outside 1–12; the returned number is itself the array index.
     */
    private static int index(int universe) {
        if (universe < 1 || universe > 12) throw new IllegalArgumentException("Universe must be 1 through 12");
        return universe;
    }

    /**
     * Accepts the key in any case and returns false without changes for an unknown key, a non-zero
     * universe on a global setting, or a universe outside 1–12 on a per-universe one. Out-of-range
     * values are clamped rather than rejected.
     */
    public boolean set(String key, int universe, int value) {
        Setting setting;
        try { setting = Setting.valueOf(key.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { return false; }
        if (setting.perUniverse ? universe < 1 || universe > 12 : universe != 0) return false;
        int next = setting.clamp(value);
        // Keeps the Kai-to-Destroyer mapping one-to-one by swapping: if universe 3 maps to 3 and
        // is set to 7 while universe 7 maps to 7, universe 7 receives 3 before universe 3 takes 7.
        if (setting == Setting.DESTROYER_UNIVERSE) {
            int old = value(setting, universe);
            for (int other = 1; other <= 12; other++) {
                if (other != universe && value(setting, other) == next) values.get(setting)[other] = old;
            }
        }
        values.get(setting)[setting.perUniverse ? universe : 0] = next;
        // Marks the data dirty so the change is written with the world save.
        m_77762_();
        return true;
    }

    /**
     * Replaces every array, discarding all edits including per-universe ones; reset marks the data
     * dirty afterwards, while the constructor does not need to.
     */
    private void defaults() {
        for (Setting setting : Setting.values()) {
            int[] data = new int[setting.perUniverse ? 13 : 1];
            Arrays.fill(data, setting.defaultValue);
            if (setting == Setting.DESTROYER_UNIVERSE) for (int u = 1; u <= 12; u++) data[u] = u;
            values.put(setting, data);
        }
    }

    public void reset() {
        defaults();
        m_77762_();
    }

    /**
     * Goes through set for each per-universe setting, so restoring the destroyer link to the
     * universe's own number swaps with whichever universe currently holds it, and each call marks
     * the data dirty. Throws for a universe outside 1–12 before changing anything.
     */
    public void resetUniverse(int universe) {
        index(universe);
        for (Setting setting : Setting.values()) {
            if (setting.perUniverse) set(setting.key, universe, setting == Setting.DESTROYER_UNIVERSE ? universe : setting.defaultValue);
        }
    }

    /**
     * Compares this mapping with previous and clears divineBond on each profile whose Kai universe
     * now maps to a different Destroyer universe; profiles outside a universe pool or with a zero
     * bond are left alone. Returns whether any profile was changed.
     */
    public boolean resetChangedBonds(UltraCompatConfig previous, Iterable<KaiProfile> profiles) {
        boolean changed = false;
        for (KaiProfile profile : profiles) {
            int universe = universe(profile.pool);
            if (universe > 0 && previous.value(Setting.DESTROYER_UNIVERSE, universe)
                    != value(Setting.DESTROYER_UNIVERSE, universe) && profile.divineBond != 0) {
                profile.divineBond = 0;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Starts from defaults, so missing keys keep their default and stored numbers are clamped into
     * range; per-universe settings read sub-tags named u1 to u12, except the destroyer mapping,
     * which is checked as a whole below.
     */
    public static UltraCompatConfig load(CompoundTag tag) {
        UltraCompatConfig config = new UltraCompatConfig();
        for (Setting setting : Setting.values()) {
            if (!setting.perUniverse && tag.m_128441_(setting.key))
                config.values.get(setting)[0] = setting.clamp(tag.m_128451_(setting.key));
            if (setting.perUniverse && setting != Setting.DESTROYER_UNIVERSE) {
                CompoundTag universes = tag.m_128469_(setting.key);
                for (int u = 1; u <= 12; u++)
                    if (universes.m_128441_("u" + u)) config.values.get(setting)[u] = setting.clamp(universes.m_128451_("u" + u));
            }
        }
        // The destroyer mapping is only taken over when it is a complete one-to-one mapping
        CompoundTag mapping = tag.m_128469_(Setting.DESTROYER_UNIVERSE.key);
        // A missing entry reads as 0 and fails the range check, and a repeated target fails the
        // used check, so any partial or many-to-one mapping leaves the identity default in place.
        boolean[] used = new boolean[13]; boolean valid = true;
        for (int u = 1; u <= 12; u++) {
            int target = mapping.m_128451_("u" + u);
            if (target < 1 || target > 12 || used[target]) { valid = false; break; }
            used[target] = true;
        }
        if (valid) for (int u = 1; u <= 12; u++) config.values.get(Setting.DESTROYER_UNIVERSE)[u] = mapping.m_128451_("u" + u);
        return config;
    }

    /**
     * Writes every setting, defaults included, in the layout load reads back: an int under the key
     * for global settings and a compound of u1 to u12 for per-universe ones.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        for (Setting setting : Setting.values()) {
            if (setting.perUniverse) {
                CompoundTag universes = new CompoundTag();
                for (int u = 1; u <= 12; u++) universes.m_128405_("u" + u, value(setting, u));
                tag.m_128365_(setting.key, universes);
            } else tag.m_128405_(setting.key, value(setting, 0));
        }
        return tag;
    }

    public int candidateLimit(String pool, int global) {
        return candidateLimit(pool, global, installed());
    }

    /**
     * Falls back to the global limit when the integration is inactive, when the pool names no
     * universe, or when the universe's override is 0. Example: an override of 3 for universe 2
     * returns 3 whatever the global limit is.
     */
    int candidateLimit(String pool, int global, boolean ultraInstalled) {
        int universe = universe(pool);
        if (!active(ultraInstalled) || universe == 0) return global;
        int limit = value(Setting.CANDIDATE_LIMIT, universe);
        return limit == 0 ? global : limit;
    }

    public int trainingLimit(String pool) {
        return trainingLimit(pool, installed());
    }

    /**
     * Without an active integration or a universe pool the limit is fixed at 4, the same as the
     * per-universe default; a stored 0 is returned as is.
     */
    int trainingLimit(String pool, boolean ultraInstalled) {
        int universe = universe(pool);
        return active(ultraInstalled) && universe > 0 ? value(Setting.TRAINING_LIMIT, universe) : 4;
    }

    /** Always true without Ultra; with Ultra it needs the master switch and the setting. */
    public boolean mentorRule(Setting setting) { return mentorRule(setting, installed()); }

    /**
     * Unlike require, a mentor rule fails when Ultra is installed but the master switch is off.
     */
    boolean mentorRule(Setting setting, boolean ultraInstalled) {
        return !ultraInstalled || active(ultraInstalled) && on(setting);
    }

    public boolean mentorRule(Setting setting, int universe) {
        return mentorRule(setting, universe, installed());
    }

    /**
     * Reads the universe's own slot; with Ultra installed and active, a universe outside 1–12
     * throws from index.
     */
    boolean mentorRule(Setting setting, int universe, boolean ultraInstalled) {
        return !ultraInstalled || active(ultraInstalled) && on(setting, universe);
    }

    /** A requirement stays in force unless the integration is active and the setting is off. */
    public boolean require(Setting setting) { return require(setting, installed()); }

    /**
     * Without an active integration every requirement applies, so turning the master switch off
     * cannot loosen them.
     */
    boolean require(Setting setting, boolean ultraInstalled) {
        return !active(ultraInstalled) || on(setting);
    }

    public boolean linkAllowed(String pool) { return linkAllowed(pool, installed()); }

    /**
     * Without Ultra every pool may link. With Ultra, the link needs the master switch, the global
     * God Link switch, a universe pool and that universe's own flag. The universe check comes
     * before on(), so on() is not asked for universe 0.
     */
    boolean linkAllowed(String pool, boolean ultraInstalled) {
        int universe = universe(pool);
        return !ultraInstalled || active(ultraInstalled) && on(Setting.GOD_LINK)
                && universe > 0 && on(Setting.LINK_ALLOWED, universe);
    }

    public String destroyerPool(String kaiPool) { return destroyerPool(kaiPool, active()); }

    /**
     * With the mapping applied, a Kai in universe_3 mapped to 7 gets universe_7; without it, the
     * Kai's own universe is returned. Returns null when the pool names no universe.
     */
    String destroyerPool(String kaiPool, boolean applyMapping) {
        int universe = universe(kaiPool);
        if (universe == 0) return null;
        return "universe_" + (applyMapping ? value(Setting.DESTROYER_UNIVERSE, universe) : universe);
    }

    public String kaiPool(String destroyerPool) { return kaiPool(destroyerPool, active()); }

    /**
     * Inverts the mapping by scanning Kai universes 1–12 for the one whose Destroyer is this
     * universe; returns null if the pool names no universe or no Kai universe maps to it.
     */
    String kaiPool(String destroyerPool, boolean applyMapping) {
        int universe = universe(destroyerPool);
        if (universe == 0) return null;
        if (!applyMapping) return "universe_" + universe;
        for (int kai = 1; kai <= 12; kai++)
            if (value(Setting.DESTROYER_UNIVERSE, kai) == universe) return "universe_" + kai;
        return null;
    }

    /**
     * substring(9) drops the first nine characters, the length of the universe_ prefix that
     * destroyerPool and kaiPool build, so universe_12 gives 12. A null normalized pool gives 0,
     * which callers treat as no universe.
     */
    public static int universe(String pool) {
        String normalized = DivineLinkService.universePool(pool);
        return normalized == null ? 0 : Integer.parseInt(normalized.substring(9));
    }
}
