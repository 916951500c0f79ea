// Stand-in for DMZ Ultra: FormEditorScreen, edits one form of a group and saves it to the server.
package com.dmzultra.client.utilities;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class FormEditorScreen extends Screen {
    /** One editable string property of the form. */
    public record Field(String key, String label) {}

    private final Screen parent;
    private final String path;
    private JsonObject form = new JsonObject();
    private String key = "";
    private String originalKey = "";
    private String displayName = "";
    private boolean all;
    private final List<Field> fields = new ArrayList<>();

    public FormEditorScreen(Screen parent, String path, String key) {
        super(Component.m_237113_("Edit form"));
        this.parent = parent;
        this.path = path;
        this.key = key;
        this.originalKey = key;
    }

    /** Loads the form being edited (stamp = the catalogue view it came from). */
    public void load(JsonObject form, String stamp) {
        this.form = form.deepCopy();
        this.displayName = form.has("name") ? form.get("name").getAsString() : key;
    }

    @Override
    protected void m_7856_() {
        fields.clear();
        if (all) { buildAll(); buildIdentity(); } else buildSimple();
        int y = 24;
        for (Field field : fields) {
            EditBox box = new EditBox(f_96547_, 120, y, 200, 18, Component.m_237113_(field.label()));
            box.m_94144_(form.has(field.key()) ? form.get(field.key()).getAsString() : "");
            box.m_94151_(value -> form.addProperty(field.key(), value));
            m_142416_(box);
            y += 22;
        }
        m_142416_(Button.m_253074_(Component.m_237113_(all ? "Simple" : "All fields"), b -> { all = !all; m_232761_(); })
                .m_252987_(8, f_96544_ - 28, 80, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> save()).m_252987_(f_96543_ - 88, f_96544_ - 28, 80, 20).m_253136_());
    }

    protected void buildSimple() { addField(new Field("name", "Display name")); }

    protected void buildAll() {
        for (String stat : List.of("str", "skp", "pwr", "def", "stm", "vit", "ene")) addField(new Field(stat + "Multiplier", stat));
    }

    protected void buildIdentity() { addField(new Field("auraColor", "Aura colour")); }

    protected void addField(Field field) { fields.add(field); }

    /** Validation problems that block saving. */
    protected List<String> flags() {
        return key.matches("[a-z0-9_]+") ? List.of() : List.of("Invalid form id");
    }

    private void save() {
        if (!flags().isEmpty()) return;
        if (!displayName.isEmpty() && !form.has("name")) form.addProperty("name", displayName);
        UtilitiesClient.request(2, path, key, form.toString());
        f_96541_.m_91152_(parent);
    }
}
