/*
 * Client-side editor for the server's divine-form configuration, built from a data packet holding
 * a JSON document with "kai" and "destroyer" form arrays and a "settings" object. The user edits
 * that draft through per-field controls, a per-form JSON box or a whole-document JSON box, and
 * Save / Apply sends the whole draft back with the revision it was loaded at. Every button routes
 * through change(), which first folds unsaved widget text into the draft via store(), then runs
 * the mutation and rebuilds all widgets in init. When a race other than "*" is selected, edits go
 * to a separate race view (raceDraft) that commitRaceDraft writes back into the array only when
 * its text differs from its baseline. Child screens for race choice, field-by-field editing and
 * preview hold a reference to this screen and return to it, and receive() rebuilds a fresh editor
 * from each packet while keeping the view state.
 */
package com.alviren.kaipath;

import com.dragonminez.common.config.FormConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-only screen; the nested RacePicker, Fields and Preview screens reach back into its
 * private state directly.
 */
@OnlyIn(Dist.CLIENT)
public final class DivineFormEditorScreen extends KaiMenuScreen {
    /**
     * Screen shown on Back; receive() passes the old editor's parent on, so a replacement editor
     * never returns to the editor it replaced.
     */
    private final Screen parent;
    /**
     * Working copy of the whole configuration, mutated in place by most edits and replaced
     * outright only when a whole-document JSON draft is stored.
     */
    private JsonObject draft;
    /**
     * Serialized draft as received; init compares the current draft against it to raise the dirty
     * flag.
     */
    private String savedDocument;
    /**
     * Race IDs split from the packet's comma-separated string; an empty string still yields one
     * empty entry.
     */
    private final List<String> races;
    /**
     * Revision sent back with Save / Apply; receive() keeps the older value when it also keeps
     * local unsaved edits.
     */
    private int revision;
    /**
     * index is a position in the full forms() array, not in the filtered list, and tab selects
     * TABS: 0 kai, 1 destroyer, 2 settings.
     */
    private int index, tab;
    /**
     * document switches to whole-document JSON; reload is set by the Reload button so the next
     * packet replaces local edits instead of merging with them.
     */
    private boolean document, reload;
    private String message;
    /**
     * Multi-line JSON box, present only while a JSON view is shown, so capture() checks it for
     * null.
     */
    private MultiLineEditBox editor;
    /**
     * Raw JSON text captured from the editor but not yet parsed; when non-null, store() applies it
     * instead of any field inputs.
     */
    private String pending;
    private DivineEditorLayout workspace;
    /**
     * Field boxes of the current page, keyed by JSON key; cleared on every rebuild.
     */
    private final Map<String, EditBox> inputs = new LinkedHashMap<>();
    /**
     * Typed but not yet applied field values, kept across widget rebuilds so a page can be
     * re-entered without losing input.
     */
    private final Map<String, String> inputDrafts = new LinkedHashMap<>();
    /**
     * Only keys the user actually typed into are captured, so boxes that merely display an
     * inherited or blank value are never written back as overrides.
     */
    private final Set<String> touchedInputs = new HashSet<>();
    /**
     * Label rectangles recorded by details() so render can draw field names beside their controls.
     */
    private final Map<String, KaiMenuLayout.Rect> labels = new LinkedHashMap<>();
    /**
     * category indexes CATEGORIES (4 is JSON, 5 is field search); settingsPages is recomputed by
     * settings() and read by render for the page counter.
     */
    private int category, fieldPage, listOffset, settingsPage, settingsPages = 1;
    /**
     * selectedRace "*" means the shared default; raceBaseline is the raceDraft text at the time it
     * was built or last committed.
     */
    private String query = "", fieldSearch = "", selectedRace = "*", raceBaseline;
    private JsonObject raceDraft;
    /**
     * Array index and tab that raceDraft came from, so a commit still lands in the right array
     * after tab or index have changed.
     */
    private int raceSource, raceTab;
    private boolean browsing, dirty;
    /**
     * Preview state: previewAfter is a timestamp before which the inline preview is not
     * recomputed, and 0 means recompute on the next frame.
     */
    private boolean previewDirty = true;
    private long previewAfter;
    private JsonObject previewDefinition;
    private DivineForms.Definition resolvedPreview;
    private String previewError = "";
    /**
     * The first four CATEGORIES are the field groups passed to DivineEditorModel.fields; TABS
     * doubles as the draft's array keys, the form path names and the settings key.
     */
    private static final String[] CATEGORIES = {"General", "Power", "Stats", "Looks", "JSON", "Find field"}, TABS = {"kai", "destroyer", "settings"};

    /**
     * Parsing the packet JSON fails with an exception if the payload is not a JSON object.
     */
    private DivineFormEditorScreen(Screen parent, KaiNetwork.DivineEditorDataPacket p) {
        super(Component.m_237113_("Divine Forms — Server Editor"));
        this.parent = parent;
        this.draft = JsonParser.parseString(p.json()).getAsJsonObject();
        this.races = new ArrayList<>(Arrays.asList(p.races().split(",")));
        this.savedDocument = draft.toString();
        this.revision = p.revision();
        this.message = p.message();
    }

    /**
     * Replaces whatever editor is open with one built from the packet, carrying over navigation
     * state and, unless a reload or save just happened, the unsaved draft.
     */
    public static void receive(KaiNetwork.DivineEditorDataPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        // Finds an existing editor whether it is shown directly or is the parent of an open race
        // picker, field editor or preview; a preview only counts when its parent is an editor.
        DivineFormEditorScreen old = mc.f_91080_ instanceof DivineFormEditorScreen s ? s
                : mc.f_91080_ instanceof RacePicker picker ? picker.parent
                : mc.f_91080_ instanceof Fields fieldEditor ? fieldEditor.parent
                : mc.f_91080_ instanceof Preview preview && preview.parent instanceof DivineFormEditorScreen owner ? owner : null;
        // With no existing editor the current screen becomes the parent; otherwise the old
        // editor's parent is reused so Back skips the discarded instance.
        DivineFormEditorScreen screen = new DivineFormEditorScreen(old == null ? mc.f_91080_ : old.parent, packet);
        if (old != null) {
            // Pulls any typed text out of the old widgets first, so the copied pending text and
            // input drafts include the latest keystrokes.
            old.capture();
            screen.tab = old.tab;
            screen.index = old.index;
            screen.document = old.document;
            screen.category = old.category;
            screen.fieldPage = old.fieldPage;
            screen.query = old.query;
            screen.listOffset = old.listOffset;
            screen.browsing = old.browsing;
            screen.settingsPage = old.settingsPage;
            screen.selectedRace = old.selectedRace;

            // Local work wins unless Reload was pressed or the server reports a save; for example
            // a rejection message keeps the old draft, revision and race view, while "Saved..."
            // adopts the packet's document.
            if (!old.reload && !packet.message().startsWith("Saved")) {
                screen.draft = old.draft;
                screen.pending = old.pending;
                screen.revision = old.revision;
                screen.inputDrafts.putAll(old.inputDrafts);
                screen.dirty = old.dirty;
                screen.touchedInputs.addAll(old.touchedInputs);
                screen.savedDocument = old.savedDocument;
                screen.raceDraft = old.raceDraft;
                screen.raceBaseline = old.raceBaseline;
                screen.raceSource = old.raceSource;
                screen.raceTab = old.raceTab;
            }
            // The selection is restored by form identity rather than by index, since the new
            // draft's array may order forms differently.
            if (screen.tab < 2 && !old.raceEntries().isEmpty()) {
                screen.selectForm(DivineEditorModel.identity((old.document ? old.forms().get(old.index) : old.current()).getAsJsonObject(), TABS[screen.tab]));
            }
        }
        // Shows the rebuilt editor, whose init then lays out the widgets.
        mc.m_91152_(screen);
    }

    /**
     * On the settings tab (2) this still returns the destroyer array, so callers that need an
     * array never get null from a missing "settings" array.
     */
    private JsonArray forms() {
        return draft.getAsJsonArray(TABS[Math.min(tab, 1)]);
    }

    /**
     * Array indices of the forms that are listed for the selected race on this path.
     */
    private List<Integer> raceEntries() {
        return DivineEditorModel.raceEntries(forms(), TABS[Math.min(tab, 1)], selectedRace);
    }

    /**
     * Picks the element being edited: the whole draft, the settings object, the shared form at
     * index, or a lazily built race view that stays cached until raceDraft is set to null.
     */
    private JsonElement current() {
        if (document) return draft;
        if (tab == 2) return draft.getAsJsonObject("settings");
        if (forms().isEmpty()) return new JsonObject();
        if (selectedRace.equals("*")) return forms().get(index);
        if (raceDraft == null) {
            try {
                // Builds the race-specific view of the form at index; any runtime failure falls
                // through to a plain copy stamped with the race.
                raceDraft = DivineEditorModel.raceView(draft, TABS[tab], index, selectedRace);
            } catch (RuntimeException invalidDraft) {
                // Fall back to a copy of the stored form when the race view cannot be built.
                raceDraft = forms().get(index).getAsJsonObject().deepCopy();
                raceDraft.addProperty("race", selectedRace);
            }
            // The baseline lets commitRaceDraft skip writing back a view the user never changed.
            raceBaseline = raceDraft.toString();
            raceSource = index;
            raceTab = tab;
        }
        return raceDraft;
    }

    /**
     * Writes an edited form back: shared forms replace their array slot directly, race forms
     * replace the cached race view.
     */
    private void putCurrent(JsonObject form) {
        if (selectedRace.equals("*")) forms().set(index, form);
        else {
            // A race edit must keep the selected race, so JSON that names a different race is
            // rejected and store() reports it as a draft error.
            if (!DivineForms.text(form, "race", "").equals(selectedRace))
                throw new IllegalArgumentException("Choose the race with the race selector; a race edit cannot change another scope.");
            // Ensures the race view exists, which also sets raceSource, raceTab and raceBaseline,
            // before the new object replaces it.
            current();
            raceDraft = form;
        }
    }

    /**
     * Writes the race view into its source array only when its text differs from the baseline.
     */
    private void commitRaceDraft() {
        if (raceDraft == null || raceDraft.toString().equals(raceBaseline)) return;
        JsonArray array = draft.getAsJsonArray(TABS[raceTab]);
        // writeRace returns the index the form ended up at, which can differ from raceSource, and
        // the selection follows it.
        index = DivineEditorModel.writeRace(array, raceSource, selectedRace, raceDraft);
        raceSource = index;
        // Resetting the baseline makes a second call a no-op until the view is edited again.
        raceBaseline = raceDraft.toString();
        dirty = true;
    }

    /**
     * Copies typed text out of live widgets into pending and inputDrafts; must run before widgets
     * are discarded or rebuilt.
     */
    private void capture() {
        if (editor != null) pending = editor.m_239249_();
        inputs.forEach((key, box) -> { if (touchedInputs.contains(key)) inputDrafts.put(key, box.m_94155_()); });
    }

    /**
     * Normal categories return their own field list; the search category scans all four field
     * groups of this path and matches label, key or help text case-insensitively, with an empty
     * search listing every field.
     */
    private List<DivineEditorModel.Field> visibleFields() {
        String path = TABS[Math.min(tab, 1)];
        if (category != 5) return DivineEditorModel.fields(category, path);
        String search = fieldSearch.trim().toLowerCase(Locale.ROOT);
        return IntStream.range(0, 4).boxed().flatMap(c -> DivineEditorModel.fields(c, path).stream())
                .filter(field -> search.isEmpty() || (field.label() + " " + field.key() + " " + field.help())
                        .toLowerCase(Locale.ROOT).contains(search)).toList();
    }

    /**
     * Folds pending JSON or touched field values into the draft, returning false and setting a
     * "Draft error" message when parsing, validation or the race check throws.
     */
    private boolean store() {
        capture();
        try {
            if (pending != null) {
                // A whole-document draft must pass validateDocument before it replaces the draft;
                // a settings draft is added as the settings object, and a form draft goes through
                // putCurrent.
                JsonElement parsed = JsonParser.parseString(pending);
                if (!parsed.isJsonObject()) throw new IllegalArgumentException("Expected a JSON object");
                if (document) {
                    DivineEditorModel.validateDocument(parsed.getAsJsonObject());
                    draft = parsed.getAsJsonObject();
                }
                else if (tab == 2) draft.add("settings", parsed);
                else if (!forms().isEmpty()) putCurrent(parsed.getAsJsonObject());
            } else if (tab < 2 && !forms().isEmpty() && !inputDrafts.isEmpty())
                putCurrent(DivineEditorModel.apply(current().getAsJsonObject(), visibleFields(), inputDrafts));
            // Commits the race view even without new input, so earlier edits to raceDraft are
            // written back before the caller moves on.
            commitRaceDraft();
            pending = null;
            // Cleared only on success; on failure the pending text and inputs stay so the user can
            // correct them.
            inputDrafts.clear();
            touchedInputs.clear();
            return true;
        } catch (RuntimeException e) {
            message = "Draft error: " + e.getMessage();
            return false;
        }
    }

    /**
     * Standard path for any user action: store pending input, drop the widgets, run the mutation,
     * commit the race view and mark the preview for an immediate refresh.
     */
    private void change(Runnable run) {
        // A failed store aborts the action entirely, leaving the draft and the error message as
        // they are.
        if (!store()) return;
        editor = null;
        inputs.clear();
        pending = null;
        run.run();
        commitRaceDraft();
        previewDirty = true;
        previewAfter = 0;
        // Widgets are rebuilt only if the action left this screen shown; when it opened a child
        // screen, raceDraft is kept so edits made there are committed by init on return.
        if (f_96541_.f_91080_ == this) {
            raceDraft = null;
            m_232761_();
        }
    }

    /**
     * Called on every keystroke; the 250 ms delay keeps the inline preview from being recomputed
     * on each character.
     */
    private void edited() {
        dirty = true;
        previewDirty = true;
        previewAfter = System.currentTimeMillis() + 250L;
    }

    @Override
    protected void m_7856_() {
        // Capturing before the widget maps are cleared keeps typed text across window resizes and
        // rebuilds.
        capture();
        editor = null;
        inputs.clear();
        labels.clear();
        commitRaceDraft();
        // Only raises the flag; a draft that matches the saved document again does not clear an
        // earlier dirty state.
        dirty |= !draft.toString().equals(savedDocument);
        // The third argument selects the single-pane layout used by the settings tab and the
        // whole-document view.
        workspace = DivineEditorLayout.create(this.f_96543_, this.f_96544_, tab == 2 || document);
        this.layout = workspace.panel();
        // Keeps index on a form visible for the selected race, falling back to the first visible
        // entry, or 0 when none is visible.
        if (tab < 2) {
            List<Integer> entries = raceEntries();
            if (!entries.contains(index)) index = entries.isEmpty() ? 0 : entries.get(0);
        }
        // Three path tabs; switching resets list position, page, category, index, search and the
        // whole-document view.
        for (int i = 0; i < 3; ++i) {
            int target = i;
            button(KaiMenuLayout.column(workspace.navigation(), i, 3, 6),
                    new String[]{"Kai Forms", "Destroyer Forms", "Server Settings"}[i], () -> change(() -> {
                        tab = target;
                        listOffset = fieldPage = category = index = 0;
                        query = "";
                        document = false;
                    }));
        }
        // Race selector width is half the frame minus 8, capped at 220; for a 300 px frame that is
        // min(220, 142) = 142.
        int raceWidth = Math.min(220, layout.frame().width() / 2 - 8);
        AbstractWidget raceButton = button(new KaiMenuLayout.Rect(layout.frame().right() - raceWidth - 12, layout.frame().y() + 8, raceWidth, 18),
                f_96547_.m_92834_("Race: " + (selectedRace.equals("*") ? "All races (default)" : selectedRace) + " >", raceWidth - 10),
                () -> change(() -> f_96541_.m_91152_(new RacePicker(this))));
        // The race selector only applies to the form tabs in visual mode.
        raceButton.f_93623_ = tab < 2 && !document;
        raceButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("All races is the shared fallback, including future custom races. Choose an installed race to edit only its stats and looks. Inherited forms become overrides only when changed.")));
        // Recomputed on each rebuild so the inline preview matches the freshly stored draft.
        refreshPreview();

        // Whole-document JSON, the settings list, or the form catalogue and details; on narrow
        // layouts browsing shows only one of the two panes.
        if (document) json(workspace.details(), true);
        else if (tab == 2) settings();
        else {
            if (!workspace.narrow() || browsing) catalogue();
            if (!workspace.narrow() || !browsing) details();
        }

        KaiMenuLayout.Rect tools = workspace.tools();
        // The first tool button cycles views: leaving whole JSON, toggling catalogue and editor on
        // narrow form tabs, or otherwise entering whole JSON.
        button(KaiMenuLayout.column(tools, 0, 5, 4), document ? "Visual" : workspace.narrow() && tab < 2 ? browsing ? "Editor" : "Forms" : "Full JSON", () -> change(() -> {
            if (document) document = false;
            else if (workspace.narrow() && tab < 2) browsing = !browsing;
            else document = true;
        })).m_257544_(Tooltip.m_257550_(Component.m_237113_("Switch workspace view. Full JSON edits the complete document; the JSON tab edits only this form.")));
        // Opens the full preview screen only when the refreshed preview resolved; otherwise the
        // error text is shown in the status line.
        button(KaiMenuLayout.column(tools, 1, 5, 4), "Preview", () -> change(() -> {
            refreshPreview();
            if (previewDefinition != null) f_96541_.m_91152_(new Preview(this, previewDefinition));
            else message = "Preview: " + previewError;
        })).f_93623_ = tab < 2 && !raceEntries().isEmpty();
        // Clipboard text becomes the pending JSON draft shown in the JSON category; on the
        // settings tab or an empty path it is treated as a whole document, and nothing is parsed
        // until the next store.
        button(KaiMenuLayout.column(tools, 2, 5, 4), "Import", () -> change(() -> {
            pending = f_96541_.f_91068_.m_90876_();
            category = 4;
            browsing = false;
            if (tab == 2 || forms().isEmpty()) document = true;
            dirty = true;
            message = "Clipboard loaded into JSON draft. Save / Apply validates it on the server.";
        }));
        // Export stores first so the clipboard gets the current draft including typed input, and
        // copies nothing if storing fails.
        button(KaiMenuLayout.column(tools, 3, 5, 4), "Export", () -> {
            if (store()) {
                f_96541_.f_91068_.m_90911_(DivineForms.GSON.toJson(current()));
                message = "Copied " + (document ? "whole configuration" : tab == 2 ? "settings" : "selected form") + " to clipboard.";
            }
        });
        // Requests a fresh copy with revision -1 and an empty body; the reload flag makes
        // receive() discard local edits for that reply.
        button(KaiMenuLayout.column(tools, 4, 5, 4), "Reload", () -> {
            reload = true;
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineEditorRequestPacket(-1, ""));
        });

        KaiMenuLayout.Rect actions = workspace.actions();
        // Shift-click or the settings tab resets the whole path or settings via reset(); a plain
        // click resets only the selected form.
        AbstractWidget resetButton = button(KaiMenuLayout.column(actions, 0, 3, 4), tab == 2 ? "Reset settings" : selectedRace.equals("*") ? "Reset form" : "Use shared default", () -> change(() -> {
            if (m_96638_() || tab == 2) reset();
            else resetForm();
            dirty = true;
        }));
        resetButton.m_257544_(Tooltip.m_257550_(Component.m_237113_(!selectedRace.equals("*") && tab != 2
                ? "Remove only this race's override and use the shared default again. Shift-click resets every override for this race on this path. Other races are preserved."
                : "Reset the selected shared form, preserving its storage identity. Shift-click resets the path tab. Server Settings resets settings only.")));
        resetButton.f_93623_ = !document;
        // Sends the whole draft with the revision it was loaded at; the dirty state clears only
        // when a new packet rebuilds the screen.
        button(KaiMenuLayout.column(actions, 1, 3, 4), "Save / Apply", () -> {
            if (store()) {
                message = "Saving server configuration...";
                KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineEditorRequestPacket(revision, draft.toString()));
            }
        });
        button(KaiMenuLayout.column(actions, 2, 3, 4), "Back", this::m_7379_);
    }

    /**
     * Builds the form list pane; panels under 120 px high drop the search box and reorder row to
     * leave room for the list.
     */
    private void catalogue() {
        KaiMenuLayout.Rect r = workspace.catalogue();
        boolean shortPanel = r.height() < 120;
        if (!shortPanel) {
            EditBox search = new EditBox(f_96547_, r.x() + 6, r.y() + 24, r.width() - 12, 18, Component.m_237113_("Search forms"));
            search.m_94199_(100);
            search.m_94144_(query);
            search.m_257771_(Component.m_237113_("Search name, ID, race"));
            // Typing resets the scroll position, and the list filters on its next draw without a
            // rebuild.
            search.m_94151_(text -> {
                query = text;
                listOffset = 0;
            });
            m_142416_(search);
        }
        int top = r.y() + (shortPanel ? 4 : 48);
        int bottom = r.bottom() - (shortPanel ? 26 : 52);
        // The list keeps at least 20 px of height even when the panel is cramped.
        m_142416_(new FormList(r.x() + 5, top, r.width() - 10, Math.max(20, bottom - top)));

        if (!shortPanel) {
            KaiMenuLayout.Rect order = new KaiMenuLayout.Rect(r.x() + 6, r.bottom() - 46, r.width() - 12, 18);
            // Reordering works only on the shared view, and each button is enabled only when a
            // visible neighbour exists in that direction.
            button(KaiMenuLayout.column(order, 0, 3, 3), "Up", () -> change(() -> edit(5))).f_93623_ = selectedRace.equals("*") && raceEntries().indexOf(index) > 0;
            button(KaiMenuLayout.column(order, 1, 3, 3), "Down", () -> change(() -> edit(6))).f_93623_ = selectedRace.equals("*") && raceEntries().indexOf(index) + 1 < raceEntries().size();
            button(KaiMenuLayout.column(order, 2, 3, 3), "On/Off", () -> change(() -> edit(7))).f_93623_ = !raceEntries().isEmpty();
        }
        KaiMenuLayout.Rect manage = new KaiMenuLayout.Rect(r.x() + 6, r.bottom() - 23, r.width() - 12, 18);
        button(KaiMenuLayout.column(manage, 0, 3, 3), "New", () -> change(() -> { edit(2); query = ""; browsing = false; }));
        button(KaiMenuLayout.column(manage, 1, 3, 3), "Copy", () -> change(() -> { edit(3); query = ""; browsing = false; })).f_93623_ = !raceEntries().isEmpty();
        // In a race view the third button removes the race override rather than deleting the
        // shared form.
        button(KaiMenuLayout.column(manage, 2, 3, 3), selectedRace.equals("*") ? "Delete" : "Default", () -> change(() -> edit(4))).f_93623_ = !raceEntries().isEmpty();
    }

    /**
     * Builds the category tabs and either a JSON box or a page of field controls for the selected
     * form.
     */
    private void details() {
        KaiMenuLayout.Rect r = workspace.details();
        boolean shortPanel = r.height() < 120;
        // With no visible forms, the only control offered is one that creates the first form.
        if (raceEntries().isEmpty()) {
            button(new KaiMenuLayout.Rect(r.x() + 10, r.y() + 8, r.width() - 20, 20), "Create first form", () -> change(() -> edit(2)));
            return;
        }

        KaiMenuLayout.Rect tabs = new KaiMenuLayout.Rect(r.x() + 6, r.y() + (shortPanel ? 4 : 28), r.width() - 12, shortPanel ? 16 : 18);
        for (int i = 0; i < CATEGORIES.length; ++i) {
            int target = i;
            button(KaiMenuLayout.column(tabs, i, CATEGORIES.length, 3), CATEGORIES[i], () -> change(() -> { category = target; fieldPage = 0; }));
        }
        // The JSON category edits only the current form and offers a jump to the field-by-field
        // editor when space allows.
        if (category == 4) {
            KaiMenuLayout.Rect area = workspace.fieldArea();
            json(new KaiMenuLayout.Rect(area.x(), area.y(), area.width(), r.bottom() - area.y() - 26), false);
            if (!shortPanel) button(new KaiMenuLayout.Rect(r.x() + 8, r.bottom() - 22, r.width() - 16, 18), "All field controls",
                    () -> change(() -> f_96541_.m_91152_(new Fields(this, current().getAsJsonObject()))));
            return;
        }
        if (category == 5) {
            KaiMenuLayout.Rect searchRow = new KaiMenuLayout.Rect(r.x() + 8, r.y() + (shortPanel ? 24 : 50), r.width() - 16, 20);
            EditBox search = new EditBox(f_96547_, searchRow.x(), searchRow.y(), Math.max(1, searchRow.width() - 68), searchRow.height(), Component.m_237113_("Find a setting"));
            search.m_94199_(100);
            search.m_257771_(Component.m_237113_("Search field name, key, or help"));
            search.m_94144_(fieldSearch);
            search.m_257544_(Tooltip.m_257550_(Component.m_237113_("Search all General, Power, Stats, and Looks settings by label, JSON key, or description.")));
            // The responder only records the search text; results are recomputed when Find
            // rebuilds the widgets.
            search.m_94151_(text -> fieldSearch = text);
            m_142416_(search);
            button(new KaiMenuLayout.Rect(searchRow.right() - 62, searchRow.y(), 62, 20), "Find", () -> change(() -> fieldPage = 0));
        }
        List<DivineEditorModel.Field> fields = visibleFields();
        KaiMenuLayout.Rect area = workspace.fieldArea();
        if (category == 5 && !shortPanel) area = new KaiMenuLayout.Rect(area.x(), area.y() + 24, area.width(), Math.max(0, area.height() - 24));
        // Each row takes 24 px, and the +4 allows a last 18 px control without its gap; a 116 px
        // area gives (116 + 4) / 24 = 5 rows.
        int rows = Math.max(1, (area.height() + 4) / 24);
        // Clamps the page into range after the field list shrinks, for example after a narrower
        // search.
        fieldPage = Math.max(0, Math.min(fieldPage, KaiMenuLayout.pageCount(fields.size(), rows) - 1));
        for (int i = fieldPage * rows; i < Math.min(fields.size(), (fieldPage + 1) * rows); ++i) {
            DivineEditorModel.Field field = fields.get(i);
            // Fields are placed by their position within the page, so the first field of every
            // page sits at the top.
            int y = area.y() + i % rows * 24;
            int split = area.width() / 2;
            labels.put(field.key(), new KaiMenuLayout.Rect(area.x(), y, split - 4, 18));
            KaiMenuLayout.Rect control = new KaiMenuLayout.Rect(area.x() + split, y, area.width() - split, 18);
            JsonElement value = DivineEditorModel.value(current().getAsJsonObject(), field.key());
            // The race field opens the race picker rather than accepting text, since race scope is
            // chosen there.
            if (field.key().equals("race")) {
                button(control, f_96547_.m_92834_(selectedRace.equals("*") ? "All races (default) >" : selectedRace + " >", control.width() - 10),
                        () -> change(() -> f_96541_.m_91152_(new RacePicker(this))));
            } else if (field.toggle() || !field.choices().isEmpty()) {
                String shown = value == null ? "Default" : field.toggle() ? value.getAsBoolean() ? "ON" : "OFF" : value.getAsString();
                button(control, f_96547_.m_92834_(shown, control.width() - 10), () -> change(() -> {
                    JsonObject form = current().getAsJsonObject();
                    JsonElement old = DivineEditorModel.value(form, field.key()), next;
                    // Toggles cycle absent → true → false → absent, where absent means the value
                    // is inherited.
                    if (field.toggle()) next = old == null ? new JsonPrimitive(true) : old.getAsBoolean() ? new JsonPrimitive(false) : null;
                    else {
                        List<String> choices = Arrays.asList(field.choices().split(","));
                        // Choice fields cycle absent → first choice → … → last choice → absent;
                        // with choices "A,B" the steps are absent, A, B, absent, and a stored
                        // value not in the list restarts at A.
                        int pos = old == null ? -1 : choices.indexOf(old.getAsString());
                        next = pos + 1 < choices.size() ? new JsonPrimitive(choices.get(pos + 1)) : null;
                    }
                    DivineEditorModel.set(form, field.key(), next);
                    dirty = true;
                })).m_257544_(Tooltip.m_257550_(Component.m_237113_(field.help() + "\nClick to cycle. Default inherits the parent/server default.")));
            } else {
                EditBox input = new EditBox(f_96547_, control.x(), control.y(), control.width(), control.height(), Component.m_237113_(field.label()));
                // Length caps: 2000 characters for the description, 192 for other text fields, 20
                // for numeric fields.
                input.m_94199_(field.key().equals("description") ? 2000 : field.text() ? 192 : 20);
                // Previously typed text takes priority over the stored value, so input survives
                // rebuilds between pages.
                input.m_94144_(inputDrafts.getOrDefault(field.key(), value == null ? "" : value.getAsString()));
                input.m_257771_(Component.m_237113_("Inherit / default"));
                input.m_257544_(Tooltip.m_257550_(Component.m_237113_(field.help() + "\nBlank removes this override.")));
                // Marks the key as touched so capture() records it, and schedules a debounced
                // preview refresh.
                input.m_94151_(text -> { touchedInputs.add(field.key()); edited(); });
                m_142416_(input);
                inputs.put(field.key(), input);
            }
        }
        KaiMenuLayout.Rect pager = new KaiMenuLayout.Rect(r.x() + 8, r.bottom() - (shortPanel ? 14 : 23), r.width() - 16, shortPanel ? 12 : 18);
        // Page buttons; the counter under them is drawn by render using the same row formula.
        button(new KaiMenuLayout.Rect(pager.x(), pager.y(), 24, pager.height()), "<", () -> change(() -> fieldPage--)).f_93623_ = fieldPage > 0;
        button(new KaiMenuLayout.Rect(pager.right() - 24, pager.y(), 24, pager.height()), ">", () -> change(() -> fieldPage++)).f_93623_ = (fieldPage + 1) * rows < fields.size();
    }

    /**
     * Creates the JSON box, inset by 8 px and placed below the caption for the whole-document
     * view, flush in the field area for a single form.
     */
    private void json(KaiMenuLayout.Rect r, boolean whole) {
        int inset = whole ? 8 : 0;
        int top = whole ? r.y() + (r.height() < 120 ? 4 : 26) : r.y();
        editor = new MultiLineEditBox(f_96547_, r.x() + inset, top, Math.max(20, r.width() - inset * 2),
                Math.max(20, r.bottom() - top - (whole ? 8 : 0)), Component.m_237113_("Advanced JSON draft"), Component.m_237113_("JSON configuration"));
        // Allows up to 131072 characters, enough for the whole configuration document.
        editor.m_239313_(131072);
        // Unparsed pending text is shown in place of the stored JSON, so a failed store keeps the
        // user's broken text for correction.
        editor.m_240159_(pending == null ? DivineForms.GSON.toJson(current()) : pending);
        editor.m_239273_(text -> edited());
        m_142416_(editor);
    }

    /**
     * Lists the settings actions: the first three toggle boolean keys in the settings object, the
     * fourth opens the Corrupt Kai screen and the fifth switches to whole-document JSON.
     */
    private void settings() {
        KaiMenuLayout.Rect r = workspace.details();
        boolean shortPanel = r.height() < 120;
        String[] names = {"All Divine Forms", "Kai Forms", "Destroyer Forms", "Corrupt Kai Settings", "Advanced Settings"};
        String[] keys = {"features.enabled", "kai.enabled", "destroyer.hakaishinEnabled"};
        // Two columns from 460 px wide; rows use 44 px steps, or 24 px in short panels.
        int columns = r.width() >= 460 ? 2 : 1;
        int step = shortPanel ? 24 : 44;
        int top = r.y() + (shortPanel ? 4 : 30);
        // A 200 px panel gives (200 − 26 − 30) / 44 = 3 rows, so 6 entries per page in two columns
        // and a single page for the five entries.
        int rows = Math.max(1, (r.bottom() - 26 - top) / step);
        int perPage = rows * columns;
        settingsPages = KaiMenuLayout.pageCount(names.length, perPage);
        settingsPage = Math.max(0, Math.min(settingsPage, settingsPages - 1));
        for (int i = settingsPage * perPage; i < Math.min(names.length, (settingsPage + 1) * perPage); ++i) {
            int action = i;
            int local = i % perPage;
            KaiMenuLayout.Rect row = new KaiMenuLayout.Rect(r.x() + 8, top + local / columns * step, r.width() - 16, shortPanel ? 20 : 34);
            // A missing key reads as OFF, and the click writes the opposite of the shown state.
            boolean on = i < keys.length && DivineForms.flag(draft.getAsJsonObject("settings"), keys[i], false);
            button(KaiMenuLayout.column(row, local % columns, columns, 8), names[i] + (i < keys.length ? on ? " : ON" : " : OFF" : " >"), () -> change(() -> {
                if (action < keys.length) {
                    draft.getAsJsonObject("settings").addProperty(keys[action], !on);
                    dirty = true;
                } else if (action == 3) {
                    f_96541_.m_91152_(new CorruptKaiSettingsScreen(this, draft.getAsJsonObject("settings")));
                } else document = true;
            })).m_257544_(Tooltip.m_257550_(Component.m_237113_(i < keys.length
                    ? "Edit the server draft. Save / Apply commits all changes together. Each form path also requires All Divine Forms ON."
                    : i == 3 ? "Configure Corrupt Kai kills, energy and Rosé scaling." : names[i])));
        }
        button(new KaiMenuLayout.Rect(r.x() + 8, r.bottom() - 22, 28, 18), "<", () -> change(() -> settingsPage--)).f_93623_ = settingsPage > 0;
        button(new KaiMenuLayout.Rect(r.right() - 36, r.bottom() - 22, 28, 18), ">", () -> change(() -> settingsPage++)).f_93623_ = (settingsPage + 1) * perPage < names.length;
    }

    /**
     * Resolves the selected form as the server-side definitions would, using a deep copy of the
     * draft with the unsaved candidate written into it, so the draft itself is left alone.
     */
    private void refreshPreview() {
        if (tab == 2 || raceEntries().isEmpty()) {
            previewDefinition = null;
            resolvedPreview = null;
            return;
        }
        try {
            capture();
            JsonObject source = draft.deepCopy();
            JsonObject candidate = current().getAsJsonObject();
            // Pending JSON or typed inputs are layered onto the candidate; a parse failure lands
            // in the catch and becomes the preview error.
            if (!document && pending != null) candidate = JsonParser.parseString(pending).getAsJsonObject();
            else if (!document && !inputDrafts.isEmpty()) candidate = DivineEditorModel.apply(candidate, visibleFields(), inputDrafts);
            // In the whole-document view the stored form at index is previewed as is; otherwise
            // the candidate is merged into the copy for the selected race.
            int previewIndex = document ? index : DivineEditorModel.writeRace(
                    source.getAsJsonArray(TABS[tab]), index, selectedRace, candidate);
            List<DivineForms.Definition> definitions = DivineUltraForms.definitions(source);
            // Indexes the definitions list as all kai entries followed by destroyer entries; with
            // 3 kai forms, destroyer entry 1 is definition 4.
            int offset = tab == 0 ? previewIndex : source.getAsJsonArray("kai").size() + previewIndex;
            resolvedPreview = definitions.get(offset);
            previewDefinition = resolvedPreview.options();
            previewError = "";
        } catch (RuntimeException error) {
            previewDefinition = null;
            resolvedPreview = null;
            previewError = error.getMessage() == null ? "Invalid draft" : error.getMessage();
        }
        // Cleared even after a failure, so an invalid draft is not re-parsed every frame until the
        // next edit.
        previewDirty = false;
    }

    /**
     * Scrollable list of forms visible for the selected race and matching the search query, drawn
     * and hit-tested by row.
     */
    private final class FormList extends AbstractWidget {
        FormList(int x, int y, int w, int h) {
            super(x, y, w, h, Component.m_237113_("Divine form catalogue"));
        }

        private int rowHeight() {
            return m_93694_() < 40 ? 20 : 28;
        }

        private int rows() {
            return Math.max(1, m_93694_() / rowHeight());
        }

        /**
         * Keeps the race order and drops entries the query does not match.
         */
        private List<Integer> entries() {
            List<Integer> matched = DivineEditorModel.matches(forms(), query);
            return raceEntries().stream().filter(matched::contains).toList();
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            List<Integer> entries = entries();
            // Clamps the scroll offset so the last page stays full when entries are removed or
            // filtered.
            listOffset = Math.max(0, Math.min(listOffset, Math.max(0, entries.size() - rows())));
            // Clips drawing to the widget rectangle so long text and rows stay inside it.
            g.m_280588_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_());
            for (int row = 0; row < rows() && listOffset + row < entries.size(); ++row) {
                int target = entries.get(listOffset + row);
                int y = m_252907_() + row * rowHeight();
                JsonObject form = forms().get(target).getAsJsonObject();
                boolean selected = target == index;
                // The 2 px gap at the bottom of each row does not count as hovering.
                boolean hover = mouseX >= m_252754_() && mouseX < m_252754_() + m_5711_() && mouseY >= y && mouseY < y + rowHeight() - 2;
                g.m_280509_(m_252754_(), y, m_252754_() + m_5711_(), y + rowHeight() - 2, selected ? -11455921 : hover ? -13618616 : -14999502);
                if (selected) g.m_280509_(m_252754_(), y, m_252754_() + 3, y + rowHeight() - 2, -22839);
                g.m_280056_(f_96547_, f_96547_.m_92834_(DivineForms.text(form, "name", "Unnamed form"), m_5711_() - 13), m_252754_() + 7, y + 4, selected ? -10775 : -1251341, false);
                // The second line shows disabled state, whether the form is a shared default,
                // inherited or a race override, and stack or main type.
                if (rowHeight() >= 28) g.m_280056_(f_96547_, f_96547_.m_92834_((DivineForms.flag(form, "enabled", true) ? "" : "OFF | ")
                        + (selectedRace.equals("*") ? "Shared default" : DivineForms.text(form, "race", "*").equals("*") ? "Inherited" : "Race override")
                        + " | " + (DivineForms.flag(form, "stack", false) ? "Stack form" : "Main form"), m_5711_() - 13), m_252754_() + 7, y + 15, -5787964, false);
            }
            if (entries.isEmpty()) g.m_280056_(f_96547_, "No matching forms", m_252754_() + 5, m_252907_() + 5, -4673593, false);
            g.m_280618_();
            // Scrollbar only when entries overflow: height 112 with 4 rows and 10 entries gives a
            // 44 px thumb, and offset 3 puts its top at (112 − 44) × 3 / 6 = 34 px.
            if (entries.size() > rows()) {
                int thumb = Math.max(8, m_93694_() * rows() / entries.size());
                int top = m_252907_() + (m_93694_() - thumb) * listOffset / Math.max(1, entries.size() - rows());
                g.m_280509_(m_252754_() + m_5711_() - 2, top, m_252754_() + m_5711_(), top + thumb, -1469246);
            }
        }

        @Override
        public boolean m_6375_(double x, double y, int button) {
            if (button != 0 || !m_5953_(x, y)) return false;
            List<Integer> entries = entries();
            int at = listOffset + (int) (y - m_252907_()) / rowHeight();
            if (at < entries.size()) {
                // The identity is read before change() runs, because storing and committing a race
                // view can shift array positions; selectForm then finds the form by identity.
                String key = DivineEditorModel.identity(forms().get(entries.get(at)).getAsJsonObject(), TABS[tab]);
                change(() -> {
                    selectForm(key);
                    fieldPage = 0;
                    browsing = false;
                });
            }
            return true;
        }

        @Override
        public boolean m_6050_(double x, double y, double delta) {
            if (!m_5953_(x, y)) return false;
            listOffset = Math.max(0, Math.min(Math.max(0, entries().size() - rows()), listOffset + (delta > 0 ? -1 : 1)));
            return true;
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            this.m_168802_(output);
        }
    }

    /**
     * Applies a list action: 0 and 1 step the index, 2 new, 3 copy, 4 delete or remove a race
     * override, 5 and 6 move up or down, 7 toggle enabled; dirty is set even when the action turns
     * out to be a no-op.
     */
    private void edit(int action) {
        dirty = true;
        JsonArray array = forms();
        switch (action) {
            case 0 -> index = Math.max(0, index - 1);
            case 1 -> index = Math.min(array.size() - 1, index + 1);
            case 2 -> {
                JsonObject form = new JsonObject();
                // A new form gets a unique ID derived from "custom_form", the selected race, the
                // current path and an empty "form" object, and is appended at the end.
                form.addProperty("id", DivineEditorModel.uniqueId(array, "custom_form"));
                form.addProperty("name", "Custom " + TABS[tab] + " Form");
                form.addProperty("race", selectedRace);
                form.addProperty("path", TABS[tab]);
                form.add("form", new JsonObject());
                array.add(form);
                index = array.size() - 1;
                fieldPage = 0;
            }
            case 3 -> {
                if (!raceEntries().isEmpty()) {
                    // In a race view the copy is made from the race view, so the copy carries that
                    // race's values.
                    JsonObject copy = current().getAsJsonObject().deepCopy();
                    copy.addProperty("id", DivineEditorModel.uniqueId(array, DivineForms.text(copy, "id", "custom") + "_copy"));
                    String name = DivineForms.text(copy, "name", "Form");
                    // Names are cut to 75 characters before " Copy" is added; an 80-character name
                    // becomes its first 75 characters plus " Copy".
                    copy.addProperty("name", name.substring(0, Math.min(75, name.length())) + " Copy");
                    array.add(copy);
                    index = array.size() - 1;
                    fieldPage = 0;
                }
            }
            case 4 -> {
                if (!raceEntries().isEmpty()) {
                    String key = DivineEditorModel.identity(current().getAsJsonObject(), TABS[tab]);
                    raceDraft = null;
                    // In the shared view the form is removed; in a race view only the race's
                    // override is dropped, so the form is inherited again. The race view is
                    // discarded first so it is rebuilt from the changed array.
                    if (selectedRace.equals("*")) array.remove(index);
                    else DivineEditorModel.inheritRace(array, TABS[tab], key, selectedRace);
                    // After a removal the identity no longer matches, so selectForm falls back to
                    // the first visible form.
                    selectForm(key);
                }
            }
            // Swaps with the neighbouring visible entry, not the adjacent array slot; with visible
            // [0, 3, 5] and index 3, Up swaps slots 3 and 0 and selects 0.
            case 5, 6 -> {
                List<Integer> entries = raceEntries();
                int at = entries.indexOf(index);
                int next = at + (action == 5 ? -1 : 1);
                if (next >= 0 && next < entries.size()) {
                    int other = entries.get(next);
                    JsonElement moved = array.get(index);
                    array.set(index, array.get(other));
                    array.set(other, moved);
                    index = other;
                }
            }
            case 7 -> {
                if (!raceEntries().isEmpty()) {
                    JsonObject o = current().getAsJsonObject();
                    // Flips "enabled", which reads as true when absent; in a race view this edits
                    // the race view, which change() then commits.
                    o.addProperty("enabled", !DivineForms.flag(o, "enabled", true));
                }
            }
        }
        // Scrolls so the appended form sits one row below the top of the list.
        if (action == 2 || action == 3) listOffset = Math.max(0, index - 1);
    }

    /**
     * Selects the visible form with the given identity, else the first visible form, else 0.
     */
    private void selectForm(String key) {
        List<Integer> entries = raceEntries();
        index = entries.stream().filter(i -> DivineEditorModel.identity(forms().get(i).getAsJsonObject(), TABS[tab]).equals(key)).findFirst().orElse(entries.isEmpty() ? 0 : entries.get(0));
    }

    /**
     * Switches race scope after storing current edits; if storing fails the editor is reopened
     * unchanged with the error shown.
     */
    private void selectRace(String race) {
        if (!store()) {
            f_96541_.m_91152_(this);
            return;
        }
        // The identity is taken from the current scope so the same form stays selected under the
        // new race when it is visible there.
        String key = raceEntries().isEmpty() ? "" : DivineEditorModel.identity(current().getAsJsonObject(), TABS[tab]);
        editor = null;
        inputs.clear();
        inputDrafts.clear();
        touchedInputs.clear();
        pending = null;
        raceDraft = null;
        selectedRace = race;
        selectForm(key);
        fieldPage = 0;
        listOffset = 0;
        query = "";
        previewDirty = true;
        previewAfter = 0;
        // Reopening the screen runs init, which builds the new race view on demand.
        f_96541_.m_91152_(this);
    }

    /**
     * Resets the path, the selected race's overrides or the settings to their defaults.
     */
    private void reset() {
        if (tab < 2 && !selectedRace.equals("*")) {
            Set<String> keys = new LinkedHashSet<>();
            // Identities are collected first so the array is not modified while its own forEach is
            // running.
            forms().forEach(element -> keys.add(DivineEditorModel.identity(element.getAsJsonObject(), TABS[tab])));
            raceDraft = null;
            keys.forEach(key -> DivineEditorModel.inheritRace(forms(), TABS[tab], key, selectedRace));
            // No identity matches the empty key, so this selects the first visible form.
            selectForm("");
            return;
        }
        JsonObject defaults = new JsonObject();
        if (tab == 2) {
            // Settings defaults come from the config spec's default for each admin value, skipping
            // keys that end in ".forms".
            DivineFormAdmin.values().forEach((key, value) -> {
                if (!key.endsWith(".forms")) {
                    ForgeConfigSpec.ValueSpec entrySpec = DivinePowerConfig.SPEC.getSpec().get(value.getPath());
                    defaults.add(key, DivineForms.GSON.toJsonTree(entrySpec.getDefault()));
                }
            });
            draft.add("settings", defaults);
        } else {
            ForgeConfigSpec.ValueSpec spec = DivinePowerConfig.SPEC.getSpec().get((tab == 0 ? DivinePowerConfig.KAI_FORMS : DivinePowerConfig.DESTROYER_FORMS).getPath());
            JsonArray presets = new JsonArray();
            // Each default list entry is a JSON string parsed into a preset; an empty destroyer
            // default list is replaced by the built-in destroyer form.
            for (Object s : (List<?>) spec.getDefault()) presets.add(JsonParser.parseString(s.toString()));
            if (tab == 1 && presets.isEmpty()) presets.add(defaultDestroyer());
            draft.add(TABS[tab], presets);
            index = 0;
        }
    }

    /**
     * Legacy destroyer form with activation cost 25, drain 2 and multiplier 2.0 set explicitly.
     */
    private static JsonObject defaultDestroyer() {
        JsonObject o = DivineForms.legacyDestroyer();
        o.addProperty("activationCost", 25);
        o.addProperty("drain", 2);
        o.addProperty("multiplier", 2.0);
        return o;
    }

    /**
     * Resets the selected shared form to its preset; in a race view it removes the race override
     * instead.
     */
    private void resetForm() {
        if (document || raceEntries().isEmpty()) return;
        if (!selectedRace.equals("*")) {
            edit(4);
            return;
        }
        JsonObject old = current().getAsJsonObject();
        JsonObject replacement = new JsonObject();
        // The preset with the same ID wins; otherwise the "hakaishin" destroyer falls back to the
        // built-in destroyer and any other form becomes an empty object.
        if (tab == 1 && DivineForms.text(old, "id", "").equals("hakaishin")) replacement = defaultDestroyer();
        ForgeConfigSpec.ValueSpec spec = DivinePowerConfig.SPEC.getSpec().get((tab == 0 ? DivinePowerConfig.KAI_FORMS : DivinePowerConfig.DESTROYER_FORMS).getPath());
        for (Object entry : (List<?>) spec.getDefault()) {
            JsonObject preset = JsonParser.parseString(entry.toString()).getAsJsonObject();
            if (DivineForms.text(preset, "id", "").equals(DivineForms.text(old, "id", ""))) {
                replacement = preset;
                break;
            }
        }
        // Identity keys id, race, group and stack are carried over from the old form, the name is
        // kept only when the preset lacks one, and the path is forced to the current tab.
        for (String key : List.of("id", "race", "group", "stack")) if (old.has(key)) replacement.add(key, old.get(key).deepCopy());
        if (!replacement.has("name")) replacement.addProperty("name", DivineForms.text(old, "name", "Custom Form"));
        replacement.addProperty("path", TABS[tab]);
        forms().set(index, replacement);
    }

    /**
     * Draws panels, captions and labels under the widgets, then the tab underlines and status line
     * over them.
     */
    @Override
    public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        frame(g);
        var frame = layout.frame();
        g.m_280056_(f_96547_, "DIVINE UTILITIES", frame.x() + 14, frame.y() + 10, -15138, false);
        // The subtitle shows only on windows at least 260 px tall, and its width leaves room for
        // the race selector using the same width formula as init.
        if (f_96544_ >= 260) g.m_280056_(f_96547_, f_96547_.m_92834_("Server form editor  /  "
                + (document ? "Whole configuration" : tab == 2 ? "Server systems" : tab == 0 ? "Kai transformations" : "Destroyer transformations"),
                frame.width() - Math.min(220, frame.width() / 2 - 8) - 38), frame.x() + 14, frame.y() + 22, -5787964, false);

        if (document || tab == 2 || !workspace.narrow() || !browsing) {
            pane(g, workspace.details());
            if (document && workspace.details().height() >= 120) caption(g, workspace.details(), "ADVANCED  /  WHOLE CONFIGURATION");
            else if (tab == 2) {
                var r = workspace.details();
                if (r.height() >= 120) caption(g, r, "SERVER SYSTEMS  /  EDIT DRAFT, THEN SAVE");
                g.m_280137_(f_96547_, settingsPage + 1 + " / " + settingsPages, r.x() + r.width() / 2, r.bottom() - 17, -5591098);
            } else if (tab < 2 && !raceEntries().isEmpty()) {
                var r = workspace.details();
                if (r.height() >= 120) caption(g, r, DivineForms.text(current().getAsJsonObject(), "name", "Unnamed form") + "  /  " + (selectedRace.equals("*") ? "Shared default" : selectedRace));
                if (category < 4 || category == 5) {
                    List<DivineEditorModel.Field> fields = visibleFields();
                    for (DivineEditorModel.Field field : fields) {
                        var label = labels.get(field.key());
                        if (label == null) continue;
                        // Search results prefix each label with the category the field belongs to.
                        String fieldLabel = category == 5 ? fieldSection(field.key()) + " · " + field.label() : field.label();
                        g.m_280056_(f_96547_, f_96547_.m_92834_(fieldLabel, label.width()), label.x(), label.y() + 5, -2369304, false);
                    }
                    if (category == 5 && r.height() >= 120) g.m_280056_(f_96547_, fields.size() + " matching setting" + (fields.size() == 1 ? "" : "s"),
                            r.x() + 8, r.y() + 73, -5787964, false);
                    // Repeats the row formula from details(), including the 24 px taken by the
                    // search row, so the page counter matches the shown page.
                    int visibleRows = Math.max(1, (workspace.fieldArea().height() - (category == 5 && r.height() >= 120 ? 24 : 0) + 4) / 24);
                    String page = fieldPage + 1 + " / " + KaiMenuLayout.pageCount(fields.size(), visibleRows);
                    g.m_280137_(f_96547_, page, r.x() + r.width() / 2, r.bottom() - (r.height() < 120 ? 12 : 18), -5591098);
                }
            }
        }
        if (!document && tab < 2 && (!workspace.narrow() || browsing)) {
            var r = workspace.catalogue();
            pane(g, r);
            if (r.height() >= 120) caption(g, r, "FORMS  /  " + raceEntries().size());
        }
        if (!document && tab < 2 && workspace.preview().width() > 0) renderInlinePreview(g, x, y);
        super.m_88315_(g, x, y, partial);
        // Underlines the active path tab, drawn after the widgets so it stays visible on top.
        var selected = KaiMenuLayout.column(workspace.navigation(), tab, 3, 6);
        g.m_280509_(selected.x() + 8, selected.bottom() - 2, selected.right() - 8, selected.bottom(), -18731);
        // Underlines the active category tab when the details pane is shown.
        if (!document && tab < 2 && (!workspace.narrow() || !browsing) && !raceEntries().isEmpty()) {
            var r = workspace.details();
            KaiMenuLayout.Rect tabs = new KaiMenuLayout.Rect(r.x() + 6, r.y() + (r.height() < 120 ? 4 : 28), r.width() - 12, r.height() < 120 ? 16 : 18);
            var active = KaiMenuLayout.column(tabs, category, CATEGORIES.length, 3);
            g.m_280509_(active.x() + 3, active.bottom() - 2, active.right() - 3, active.bottom(), -18731);
        }
        // Unsaved drafts show "Unsaved draft" instead of the revision, and a blank message is
        // replaced by a reminder that nothing applies before saving.
        String status = (dirty ? "Unsaved draft" : "Server revision " + revision) + (message == null || message.isBlank() ? " — Changes apply only after Save / Apply." : " — " + message);
        var strip = workspace.status();
        // Errors are recognised by phrases in the message, including ones that come from server
        // replies.
        boolean error = status.contains("Draft error") || status.contains("Not saved") || status.contains("Reload before saving");
        g.m_280056_(f_96547_, f_96547_.m_92834_(status, strip.width() - 4), strip.x() + 2, strip.y() + 1, error ? -27747 : dirty ? -10595 : -4666921, false);
        // The full status appears as a wrapped tooltip when the strip is hovered, wrapping at the
        // window width minus 24, clamped to 140–420 px.
        if (strip.contains(x, y)) g.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237113_(status), Math.max(140, Math.min(420, f_96543_ - 24))), x, y);
    }

    /**
     * Border and fill as two rounded rectangles, the fill inset by 1 px; zero-width areas are
     * skipped.
     */
    private void pane(GuiGraphics g, KaiMenuLayout.Rect r) {
        if (r.width() <= 0) return;
        UltraCreationGui.rounded(g, r.x(), r.y(), r.width(), r.height(), 5, -10993313);
        UltraCreationGui.rounded(g, r.x() + 1, r.y() + 1, r.width() - 2, r.height() - 2, 4, -15393747);
    }

    private void caption(GuiGraphics g, KaiMenuLayout.Rect r, String text) {
        g.m_280056_(f_96547_, f_96547_.m_92834_(text, r.width() - 16), r.x() + 8, r.y() + 9, -17191, false);
    }

    /**
     * First of the four field categories that lists the key on this path, or "Form" when none
     * does.
     */
    private String fieldSection(String key) {
        String path = TABS[Math.min(tab, 1)];
        for (int i = 0; i < 4; ++i) if (DivineEditorModel.fields(i, path).stream().anyMatch(field -> field.key().equals(key))) return CATEGORIES[i];
        return "Form";
    }

    /**
     * Draws the inline preview, refreshing it here once the debounce delay has passed.
     */
    private void renderInlinePreview(GuiGraphics g, int x, int y) {
        var r = workspace.preview();
        pane(g, r);
        caption(g, r, "FORM PREVIEW");
        if (previewDirty && System.currentTimeMillis() >= previewAfter) refreshPreview();
        if (previewDefinition == null) {
            // Without a resolved definition, only a wrapped hint or the preview error is drawn.
            g.m_280588_(r.x() + 2, r.y() + 26, r.right() - 2, r.bottom() - 4);
            g.m_280554_(f_96547_, Component.m_237113_(previewError.isBlank() ? "Select or create a form." : "Preview: " + previewError),
                    r.x() + 8, r.y() + 30, r.width() - 16, -4673593);
            g.m_280618_();
            return;
        }
        g.m_280588_(r.x() + 2, r.y() + 25, r.right() - 2, r.bottom() - 52);
        // Model size is a third of the space left under the caption, clamped to 14–60; a 272 px
        // pane gives (272 − 92) / 3 = 60.
        DivineFormPreview.render(g, resolvedPreview, r.x() + r.width() / 2, r.bottom() - 58,
                Math.max(14, Math.min(60, (r.height() - 92) / 3)), x, y);
        g.m_280618_();
        try {
            DivineForms.Definition d = resolvedPreview;
            g.m_280056_(f_96547_, f_96547_.m_92834_((d.race().equals("*") ? "All races" : d.race()) + " | "
                    + (d.stack() ? "Stack" : "Main"), r.width() - 16), r.x() + 8, r.bottom() - 44, -4669232, false);
            // Shows the STR and DEF values the definition returns for 0 and 100, with two
            // decimals.
            g.m_280056_(f_96547_, "STR " + shortNumber(d.stat("STR", 0)) + " \u2192 " + shortNumber(d.stat("STR", 100)) + "x",
                    r.x() + 8, r.bottom() - 32, -1648664, false);
            g.m_280056_(f_96547_, "DEF " + shortNumber(d.stat("DEF", 0)) + " \u2192 " + shortNumber(d.stat("DEF", 100)) + "x",
                    r.x() + 8, r.bottom() - 20, -1648664, false);
        } catch (RuntimeException ignored) { }
    }

    private static String shortNumber(double value) {
        // Locale.ROOT keeps a decimal point regardless of the client language.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    @Override
    public void m_7379_() {
        // Captures typed text so a reopened editor instance still holds it.
        capture();
        f_96541_.m_91152_(parent);
    }

    /**
     * Paged list of races plus "*" for the shared default; picking one calls selectRace on the
     * editor, which also returns to it.
     */
    private static final class RacePicker extends KaiMenuScreen {
        private final DivineFormEditorScreen parent;
        private int page;

        RacePicker(DivineFormEditorScreen parent) {
            super(Component.m_237113_("Choose form race"));
            this.parent = parent;
        }

        @Override
        protected void m_7856_() {
            layout = KaiMenuLayout.panel(f_96543_, f_96544_, 460, 420, 46, 28);
            List<String> choices = DivineEditorModel.races(parent.races);
            // Rows per page come from the panel layout, and the page is clamped after the list
            // changes.
            int rows = Math.max(1, layout.rows());
            page = Math.max(0, Math.min(page, KaiMenuLayout.pageCount(choices.size(), rows) - 1));
            for (int i = page * rows; i < Math.min(choices.size(), (page + 1) * rows); ++i) {
                String race = choices.get(i);
                String name = race.equals("*") ? "All races — shared default" : race;
                button(layout.row(i % rows), (race.equals(parent.selectedRace) ? "[Selected] " : "") + name,
                        () -> parent.selectRace(race)).m_257544_(Tooltip.m_257550_(Component.m_237113_(race.equals("*")
                        ? "Edit the fallback for every race without an override, including new custom races."
                        : "Edit only " + race + ". Shared defaults are copied only after an actual edit. Other races keep their settings.")));
            }
            // Page buttons adjust the page and rebuild the buttons in place.
            button(KaiMenuLayout.column(layout.footer(), 0, 3, 4), "<", () -> { --page; m_232761_(); }).f_93623_ = page > 0;
            button(KaiMenuLayout.column(layout.footer(), 1, 3, 4), "Back", this::m_7379_);
            button(KaiMenuLayout.column(layout.footer(), 2, 3, 4), ">", () -> { ++page; m_232761_(); }).f_93623_ = (page + 1) * rows < choices.size();
        }

        @Override
        public void m_88315_(GuiGraphics g, int x, int y, float partial) {
            frame(g);
            centered(g, "Choose race — stats & appearance", layout.frame().y() + 9, -17191);
            if (f_96544_ >= 230) centered(g, "All races is the fallback; individual races have isolated overrides.", layout.frame().y() + 25, -4669232);
            super.m_88315_(g, x, y, partial);
        }

        /**
         * Back returns to the editor without changing race.
         */
        @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    }

    /**
     * Field-by-field editor for the form object it was given; it writes into that object directly,
     * which is the array element in the shared view or the race view otherwise.
     */
    private static final class Fields extends Screen {
        final DivineFormEditorScreen parent;
        final JsonObject form;
        /**
         * Fixed top-level keys first, then each declared field of FormConfig.FormData prefixed
         * with "form.", except rgb fields and a few excluded names.
         */
        final List<String> fields = new ArrayList<>();
        int selected;
        EditBox value;
        String error = "";
        String pendingValue;
        /**
         * Top-level keys treated as plain text and as booleans; other top-level keys are JSON
         * objects or numbers, decided in type().
         */
        private static final Set<String> TEXT = Set.of("id", "name", "path", "group", "groupName", "race", "description", "rank", "resource", "aura", "eyes", "hair", "extends");
        private static final Set<String> BOOL = Set.of("enabled", "stack", "completedMastery", "potentialStacking", "allowStacks", "hakaiStacking", "raceTitles", "corruptKaiRose");

        Fields(DivineFormEditorScreen parent, JsonObject form) {
            super(Component.m_237113_("Form field editor"));
            this.parent = parent;
            this.form = form;
            fields.addAll(List.of("id", "name", "path", "group", "groupName", "race", "description", "rank", "enabled", "stack", "resource",
                    "activationCost", "drain", "masterySeconds", "multiplier", "masteredMultiplier", "masteredStats", "completedMastery",
                    "potentialStacking", "allowStacks", "hakaiStacking", "requirements", "aura", "eyes", "hair", "raceTitles", "extends"));
            fields.addAll(List.of("corruptKaiRose", "corruptKaiBonusPercent"));
            for (var field : FormConfig.FormData.class.getDeclaredFields()) {
                String key = field.getName();
                if (!key.startsWith("rgb") && !Set.of("name", "unlockOnSkillLevel", "maxMastery", "masteryPerHitDealt",
                        "masteryPerHitReceived", "passiveMasteryEveryFiveSeconds").contains(key)) fields.add("form." + key);
            }
        }

        /**
         * "form." keys live in the nested "form" object, which is created only when writing;
         * reading when it is absent uses a throwaway empty object.
         */
        private JsonObject owner(boolean create) {
            if (!fields.get(selected).startsWith("form.")) return form;
            if (!form.has("form") && create) form.add("form", new JsonObject());
            return form.has("form") ? form.getAsJsonObject("form") : new JsonObject();
        }

        /**
         * Strips the five-character "form." prefix to get the JSON key.
         */
        private String key() {
            String name = fields.get(selected);
            return name.startsWith("form.") ? name.substring(5) : name;
        }

        /**
         * Top-level types come from the TEXT and BOOL sets and two object keys, defaulting to
         * Double; nested types come from the reflected field, and an unknown field is treated as a
         * JSON object.
         */
        private Class<?> type() {
            if (!fields.get(selected).startsWith("form.")) return TEXT.contains(key()) ? String.class : BOOL.contains(key()) ? Boolean.class
                    : Set.of("masteredStats", "requirements").contains(key()) ? JsonObject.class : Double.class;
            try { return FormConfig.FormData.class.getDeclaredField(key()).getType(); }
            catch (NoSuchFieldException e) { return JsonObject.class; }
        }

        /**
         * Help text for the tooltip, with one generic text for remaining nested keys and one for
         * remaining top-level keys.
         */
        private String description() {
            String s;
            s = switch (key()) {
                case "id", "group", "stack" -> "Stable storage identity: changing this creates a different mastery slot. Display names can be changed safely.";
                case "name", "groupName" -> "Server-authoritative readable Unicode label. This never changes saved mastery keys.";
                case "race" -> "Installed race ID, comma-separated IDs, or * for every race. Exact overrides beat wildcard definitions.";
                case "rank" -> "Kai: CANDIDATE, TRAINING, SUPREME_KAI. Destroyer: CANDIDATE, APPRENTICE, DESTROYER. Earned rank is checked server-side.";
                case "resource" -> "creation, destruction, ki, stamina or health. Health payments must leave the player alive.";
                case "activationCost", "drain" -> "Nonnegative integer resource cost; drain is charged each active server second.";
                case "masterySeconds" -> "Positive active server seconds to full mastery; progress is sampled every five paid active seconds.";
                case "requirements" -> "JSON array of skill/level, group/form/mastery/stack or Kai trial/count requirements. All must be met.";
                case "masteredStats" -> "JSON object of individual STR/SKP/PWR/DEF/STM/VIT/ENE/RES full-mastery endpoints (0..100).";
                case "extends" -> "Wildcard parent's stable ID on the same path; missing fields inherit from it, including nested form appearance.";
                case "corruptKaiRose" -> "Allow earned Corrupt Kais to use this Kai form without legitimate Kai rank/trials, and apply its corrupt combat bonus. Defaults true for id rose, false otherwise.";
                case "corruptKaiBonusPercent" -> "Optional 0..1000 percent bonus to STR/SKP/PWR/DEF after mastery for Corrupt Kais only. Blank uses the server Corrupt Kai bonus (default 25%).";
                default -> fields.get(selected).startsWith("form.")
                        ? "Native DMZ " + key() + " override. Blank preserves the shared/native default. See DIVINE-FORMS-CONFIG.md for supported renderer and cost behavior."
                        : "Shared divine form " + key() + " setting. Blank inherits its documented default; Save / Apply validates on the server.";
            };
            return s;
        }

        /**
         * Blank removes the key so it inherits again; text keys are stored as raw strings, and
         * every other value is parsed as JSON, with parse errors reported and false returned.
         */
        private boolean apply() {
            try {
                String input = value.m_94155_();
                if (input.isBlank()) owner(false).remove(key());
                else if (type() == String.class) owner(true).addProperty(key(), input);
                else owner(true).add(key(), JsonParser.parseString(input));
                error = "Draft updated; save in the parent editor to apply on server.";
                return true;
            } catch (RuntimeException e) {
                error = "Invalid JSON value: " + e.getMessage();
                return false;
            }
        }

        @Override
        protected void m_7856_() {
            // Centred column up to 480 px wide, starting at least 40 px from the top.
            int w = Math.min(480, f_96543_ - 24), x = (f_96543_ - w) / 2, y = Math.max(40, f_96544_ / 2 - 25);
            value = new EditBox(f_96547_, x, y, w, 20, Component.m_237113_(fields.get(selected)));
            value.m_94199_(16000);
            // Text typed before a resize wins; otherwise strings are shown without quotes and
            // other values as JSON text.
            value.m_94144_(pendingValue != null ? pendingValue : owner(false).has(key()) ? type() == String.class
                    ? owner(false).get(key()).getAsString() : owner(false).get(key()).toString() : "");
            pendingValue = null;
            value.m_257544_(Tooltip.m_257550_(Component.m_237113_(description())));
            m_142416_(value);
            m_142416_(KaiButton.create(Component.m_237113_("< Previous field"), b -> move(-1), x, y + 26, w / 2 - 2, 20));
            m_142416_(KaiButton.create(Component.m_237113_("Next field >"), b -> move(1), x + w / 2 + 2, y + 26, w / 2 - 2, 20));
            m_142416_(KaiButton.create(Component.m_237113_("Apply field"), b -> apply(), x, y + 52, w / 2 - 2, 20));
            m_142416_(KaiButton.create(Component.m_237113_("Back"), b -> m_7379_(), x + w / 2 + 2, y + 52, w / 2 - 2, 20));
            // Boolean fields get a toggle; numeric means a Number subclass or a primitive other
            // than boolean, such as int or double.
            boolean bool = type() == Boolean.class || type() == boolean.class, numeric = Number.class.isAssignableFrom(type())
                    || (type().isPrimitive() && type() != boolean.class);
            // The first button is a toggle for booleans, −1 for numbers, and disabled for anything
            // else.
            m_142416_(KaiButton.create(Component.m_237113_(bool ? "Toggle true / false" : "\u22121"), b -> adjust(-1), x, y + 78, w / 3 - 2, 20)).f_93623_ = bool || numeric;
            m_142416_(KaiButton.create(Component.m_237113_("+1"), b -> adjust(1), x + w / 3, y + 78, w / 3 - 2, 20)).f_93623_ = numeric;
            m_142416_(KaiButton.create(Component.m_237113_("Inherit / default"), b -> value.m_94144_(""), x + w * 2 / 3, y + 78, w / 3, 20));
        }

        /**
         * Booleans flip their parsed text, so any text other than "true" becomes "true"; numbers
         * treat blank as 0 and add the delta, turning "2" into "3.0".
         */
        private void adjust(int delta) {
            try {
                if (type() == Boolean.class || type() == boolean.class) {
                    value.m_94144_(Boolean.toString(!Boolean.parseBoolean(value.m_94155_())));
                } else {
                    value.m_94144_(Double.toString((value.m_94155_().isBlank() ? 0.0D : Double.parseDouble(value.m_94155_())) + delta));
                }
            } catch (NumberFormatException e) {
                error = "Enter a number before adjusting.";
            }
        }

        /**
         * Applies the current value first and stays put if it is invalid; floorMod wraps, so
         * moving back from the first field selects the last.
         */
        private void move(int delta) {
            if (!apply()) return;
            selected = Math.floorMod(selected + delta, fields.size());
            m_232761_();
        }

        /**
         * Keeps the typed text across a resize, since init creates a new edit box.
         */
        @Override
        public void m_6574_(Minecraft mc, int width, int height) {
            if (value != null) pendingValue = value.m_94155_();
            super.m_6574_(mc, width, height);
        }

        @Override
        public void m_88315_(GuiGraphics g, int x, int y, float p) {
            m_280273_(g);
            g.m_280137_(f_96547_, fields.get(selected) + " (" + (selected + 1) + "/" + fields.size() + ")", f_96543_ / 2, 12, -22839);
            g.m_280137_(f_96547_, type() == String.class ? "Enter text without quotes. Hover the field for help. Blank inherits defaults."
                    : "Enter number, true/false or JSON array/object. Hover for help. Blank inherits defaults.", f_96543_ / 2, 27, -3355444);
            super.m_88315_(g, x, y, p);
            g.m_280488_(f_96547_, f_96547_.m_92834_(error, f_96543_ - 12), 6, f_96544_ - 11, -128);
        }

        /**
         * Every wheel movement applies the current field and moves one field, up for positive
         * deltas.
         */
        @Override
        public boolean m_6050_(double x, double y, double delta) {
            move(delta > 0 ? -1 : 1);
            return true;
        }

        /**
         * Leaves only when the current value applies; the parent's pending text and JSON box are
         * dropped so its JSON view is rebuilt from the updated form.
         */
        @Override
        public void m_7379_() {
            if (apply()) {
                parent.pending = null;
                parent.editor = null;
                f_96541_.m_91152_(parent);
            }
        }

        @Override
        public boolean m_7043_() { return false; }
    }

    /**
     * Full-screen preview of a deep copy of a definition, with the model drawn on the right and a
     * text summary on the left.
     */
    private static final class Preview extends Screen {
        final Screen parent;
        final JsonObject definition;

        Preview(Screen parent, JsonObject definition) {
            super(Component.m_237113_("Divine form preview"));
            this.parent = parent;
            this.definition = definition.deepCopy();
        }

        @Override
        protected void m_7856_() {
            m_142416_(KaiButton.create(Component.m_237113_("Back"), b -> m_7379_(), this.f_96543_ / 2 - 50, this.f_96544_ - 25, 100, 20));
        }

        @Override
        public void m_88315_(GuiGraphics g, int x, int y, float p) {
            m_280273_(g);
            g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, -1);
            // The model is centred at three quarters of the width, sized to a third of the height
            // minus 70, clamped to 20–88.
            DivineFormPreview.render(g, definition, f_96543_ * 3 / 4, f_96544_ - 40,
                    Math.max(20, Math.min(88, (f_96544_ - 70) / 3)), x, y);
            try {
                // The summary parses the definition with its own "path", defaulting to kai, and
                // lists costs, mastery time and the values returned for 0 and 100 for each of
                // seven stats.
                DivineForms.Definition d = DivineForms.parse(definition, DivineForms.text(definition, "path", "kai"));
                String summary = d.name() + "\n" + d.description() + "\n" + d.path() + " / " + d.rank()
                        + "\nRace: " + d.race() + "\nCost: " + d.activationCost() + " " + d.resource() + "; upkeep " + d.drain()
                        + "/s\nMastery: " + d.masterySeconds() + " active seconds\n";
                for (String stat : List.of("STR", "SKP", "PWR", "DEF", "STM", "VIT", "ENE"))
                    summary += stat + ": " + d.stat(stat, 0) + "x \u2192 " + d.stat(stat, 100) + "x\n";
                summary += "Requirements: " + d.requirements();
                int row = 30;
                // Summary lines wrap to half the width and stop 35 px above the bottom, leaving
                // room for the Back button.
                for (var line : f_96547_.m_92923_(Component.m_237113_(summary), Math.max(80, f_96543_ / 2 - 16))) {
                    if (row > f_96544_ - 35) break;
                    g.m_280648_(f_96547_, line, 8, row, -1);
                    row += 10;
                }
            } catch (RuntimeException ignored) {
            }
            super.m_88315_(g, x, y, p);
        }

        @Override
        public void m_7379_() {
            f_96541_.m_91152_(parent);
        }

        public boolean m_7043_() {return false;}
    }
}
