// Stand-in for DragonMineZ: ConfigManager, the loaded races, forms, stack forms, skills and server config.
package com.dragonminez.common.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ConfigManager {
    private static Map<String, String> races;
    private static Map<String, Map<String, FormConfig>> forms;
    private static Map<String, FormConfig> stackForms;
    private static SkillsConfig skills;
    private static GeneralServerConfig server;

    static {
        initialize();
    }

    /** Builds the default configuration: six races, each with a super and a god form group, and one stack group. */
    public static synchronized void initialize() {
        Map<String, String> r = new LinkedHashMap<>();
        for (String race : List.of("human", "saiyan", "namekian", "frostdemon", "bioandroid", "majin"))
            r.put(race, race.substring(0, 1).toUpperCase(Locale.ROOT) + race.substring(1));
        Map<String, Map<String, FormConfig>> f = new LinkedHashMap<>();
        for (String race : r.keySet()) {
            Map<String, FormConfig> groups = new LinkedHashMap<>();
            groups.put("superforms", group("superforms", "superform",
                    form("first", 1, 1.5), form("second", 2, 2.0)));
            groups.put("godforms", group("godforms", "godforms", form("god", 1, 3.0)));
            f.put(race, Collections.unmodifiableMap(groups));
        }
        Map<String, FormConfig> stacks = new LinkedHashMap<>();
        stacks.put("kaioken", group("kaioken", "kaioken", form("x2", 1, 1.2), form("x3", 2, 1.4)));
        SkillsConfig s = new SkillsConfig();
        s.getSkills().put("potentialunlock", new SkillsConfig.SkillCosts(List.of(100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200), Set.of()));
        s.getSkills().put("superform", new SkillsConfig.SkillCosts(List.of(500, 2000), Set.of()));
        s.getSkills().put("godforms", new SkillsConfig.SkillCosts(List.of(10000), Set.of()));
        s.getSkills().put("kaioken", new SkillsConfig.SkillCosts(List.of(300, 900), Set.of()));
        races = Collections.unmodifiableMap(r);
        forms = Collections.unmodifiableMap(f);
        stackForms = Collections.unmodifiableMap(stacks);
        skills = s;
        server = new GeneralServerConfig();
    }

    /** Loads everything again; callers get new map instances. */
    public static void reload() {
        initialize();
    }

    private static FormConfig group(String name, String type, FormConfig.FormData... entries) {
        FormConfig config = new FormConfig();
        config.setGroupName(name);
        config.setFormType(type);
        Map<String, FormConfig.FormData> map = new LinkedHashMap<>();
        for (FormConfig.FormData data : entries) map.put(data.getName(), data);
        config.setForms(map);
        return config;
    }

    private static FormConfig.FormData form(String name, int unlockLevel, double multiplier) {
        FormConfig.FormData data = new FormConfig.FormData();
        data.setName(name);
        data.setUnlockOnSkillLevel(unlockLevel);
        data.setStrMultiplier(multiplier);
        data.setSkpMultiplier(multiplier);
        data.setPwrMultiplier(multiplier);
        data.setDefMultiplier(multiplier);
        data.setMaxStatsMultiplier(1.5);
        data.setEnergyDrain(multiplier);
        return data;
    }

    /** Race id -> display name of every loaded race. */
    public static Map<String, String> getAllRaceCharacters() { return races; }

    public static boolean isRaceLoaded(String race) {
        return race != null && races.containsKey(race.toLowerCase(Locale.ROOT));
    }

    /** Race id -> group id -> group. */
    public static Map<String, Map<String, FormConfig>> getAllForms() { return forms; }

    public static Map<String, FormConfig> getAllFormsForRace(String race) {
        return race == null ? Map.of() : getAllForms().getOrDefault(race.toLowerCase(Locale.ROOT), Map.of());
    }

    public static Map<String, FormConfig> getAllStackForms() { return stackForms; }

    public static FormConfig.FormData getForm(String race, String group, String form) {
        FormConfig config = getAllFormsForRace(race).get(group);
        return config == null ? null : config.getForm(form);
    }

    public static FormConfig.FormData getStackForm(String group, String form) {
        FormConfig config = getAllStackForms().get(group);
        return config == null ? null : config.getForm(form);
    }

    public static SkillsConfig getSkillsConfig() { return skills; }

    public static GeneralServerConfig getServerConfig() { return server; }
}
