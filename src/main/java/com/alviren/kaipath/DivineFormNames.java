package com.alviren.kaipath;

/**
 * Configured display names of divine forms and groups for DMZ's form-name keys,
 * "race.dragonminez.&lt;race&gt;.form.&lt;group&gt;.&lt;form&gt;" and "race.dragonminez.&lt;race&gt;.group.&lt;group&gt;".
 */
public final class DivineFormNames {
    private static final String PREFIX = "race.dragonminez.";

    private DivineFormNames() {
    }

    /** Null for keys that are not divine form or group names, so the caller keeps its own lookup. */
    public static String resolve(String translationKey) {
        if (translationKey == null || !translationKey.startsWith(PREFIX) || !DivinePowerConfig.SPEC.isLoaded()) return null;
        String[] parts = translationKey.substring(PREFIX.length()).split("\\.");
        if (parts.length == 4 && parts[1].equals("form")) {
            DivineForms.Definition d = DivineForms.find(parts[0], parts[2], parts[3]);
            return d == null ? null : DivineForms.title(parts[0], d);
        }
        if (parts.length == 3 && parts[1].equals("group") && DivineForms.managed(parts[2])) {
            for (DivineForms.Definition d : DivineForms.definitions(parts[0]))
                if (d.groupFor(parts[0]).equals(parts[2])) return d.groupName();
        }
        return null;
    }
}
