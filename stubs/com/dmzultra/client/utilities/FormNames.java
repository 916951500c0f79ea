// Stand-in for DMZ Ultra: FormNames, display names of races, form groups and forms.
package com.dmzultra.client.utilities;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;

public final class FormNames {
    private FormNames() {}

    public static Component race(String race) {
        return Component.m_237115_("dmzultra.race." + race);
    }

    public static Component line(String lineId, JsonObject group) {
        return group.has("group") ? Component.m_237113_(group.get("group").getAsString()) : line(lineId);
    }

    public static Component line(String lineId) {
        return Component.m_237115_("dmzultra.line." + lineId);
    }

    public static Component form(String race, String lineId, String formId) {
        return Component.m_237115_("dmzultra.form." + lineId + "." + formId);
    }
}
