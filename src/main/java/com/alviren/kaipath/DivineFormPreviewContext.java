package com.alviren.kaipath;

import com.dragonminez.common.config.FormConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DivineFormPreviewContext {
    private DivineFormPreviewContext() {}

    /**
     * Preview form for the current thread, set only while DivineFormPreview renders.
     */
    public static final ThreadLocal<FormConfig> CURRENT = new ThreadLocal<>();

    /** Returns a copy of the map with the current preview form added, or the map itself when none is set. */
    public static Map<String, FormConfig> augment(Map<String, FormConfig> map) {
        // No preview active: returns the map unchanged. Otherwise the input map is never modified.
        if (CURRENT.get() == null) return map;
        LinkedHashMap<String, FormConfig> copy = new LinkedHashMap<>(map);
        copy.put("kaipath_preview", CURRENT.get());
        return copy;
    }
}
