// Stand-in for DMZ Ultra: FormCatalogue, the list of form groups by race.
package com.dmzultra.utilities;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FormCatalogue {
    private FormCatalogue() {}

    /** {"races": [{id, formSkills, groups: [...]}], "stack": [...]}; a group is {path, group, formType, forms, levels}. */
    public static JsonObject catalogue() {
        Map<String, JsonObject> races = new LinkedHashMap<>();
        JsonArray stack = new JsonArray();
        for (String path : FormEditing.groups()) {
            JsonObject file = FormEditing.group(path);
            String name = path.substring(path.lastIndexOf('/') + 1);
            JsonObject group = new JsonObject();
            group.addProperty("path", path);
            group.addProperty("group", file.has("groupName") ? file.get("groupName").getAsString() : name);
            group.addProperty("formType", name);
            JsonArray forms = new JsonArray(), levels = new JsonArray();
            file.getAsJsonObject("forms").keySet().forEach(id -> { forms.add(id); levels.add(0); });
            group.add("forms", forms);
            group.add("levels", levels);
            if (path.startsWith("forms/")) { stack.add(group); continue; }
            String race = path.split("/")[1];
            races.computeIfAbsent(race, id -> {
                JsonObject row = new JsonObject();
                row.addProperty("id", id);
                row.add("formSkills", new JsonArray());
                row.add("groups", new JsonArray());
                return row;
            }).getAsJsonArray("groups").add(group);
        }
        JsonObject out = new JsonObject();
        JsonArray raceRows = new JsonArray();
        races.values().forEach(raceRows::add);
        out.add("races", raceRows);
        out.add("stack", stack);
        return out;
    }
}
