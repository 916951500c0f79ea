/*
 * Lets a player pick a living entity type, either as their Creation target or, in restoration
 * mode, as a restoration mob, and sends the choice as SelectCreationPacket or
 * SelectRestorationMobPacket. m_7856_ recomputes the layout, keeps the typed query and the first
 * visible position, and rebuilds the entry list from throwaway instances of each registered type.
 * It drops non-living types, DragonMineZ Masters, ids blacklisted in the client state and, in
 * restoration mode, ineligible mobs. rebuild recreates the search box, one button per visible
 * match and the Previous, Back and Next controls, and m_88315_ draws the titles and page info from
 * the counters that rebuild sets.
 */
package com.alviren.kaipath;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** Searchable and paginated chooser for all registered creation and restoration lifeforms. */
public final class CreationSelectScreen extends KaiMenuScreen {
    private final Screen parent;
    private final boolean restoration;
    private EditBox search;
    private final List<Entry> all = new ArrayList<>();
    /**
     * pages and matches are cached by rebuild so that m_88315_ can draw them without filtering
     * again; rowsPerPage follows the current layout.
     */
    private int page, rowsPerPage = 8, pages = 1, matches;

    public CreationSelectScreen(Screen parent) { this(parent, false); }
    public CreationSelectScreen(Screen parent, boolean restoration) {
        super(Component.m_237113_(restoration ? "Choose Restoration Mob" : "Select Lifeform"));
        this.parent = parent;
        this.restoration = restoration;
    }

    @Override protected void m_7856_() {
        // The search box is recreated below, so its text is read first to carry the query across
        // re-runs.
        String query = search == null ? "" : search.m_94155_();
        // Keeps the first visible row steady across a layout change: page 3 with 8 rows starts at
        // 24, and if the new layout fits 10 rows the page becomes 24/10 = 2, which starts at row
        // 20.
        int previousStart = page * rowsPerPage;
        this.layout = KaiMenuLayout.creationSelector(this.f_96543_, this.f_96544_);
        // At least one row per page, so the division below never divides by zero.
        rowsPerPage = Math.max(1, layout.rows());
        page = previousStart / rowsPerPage;
        all.clear();
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type == null || type == EntityType.f_20532_) continue;
            Entity entity = null;
            try {
                entity = type.m_20615_(f_96541_.f_91073_);
                // A null instance gives an empty class name, so only the id path can mark it as a
                // Master.
                String className = entity == null ? "" : entity.getClass().getName();
                boolean dmzMaster = "dragonminez".equals(id.m_135827_()) && (className.contains("AllMastersEntity$Master") || id.m_135815_().contains("master"));
                // The instanceof test also rejects a null instance before its name is read below.
                if (!(entity instanceof LivingEntity) || dmzMaster
                        || CreationBlacklistClientState.contains(id.toString())
                        || (restoration && !RestorationPopulationService.eligible(entity, id, false))) continue;
                String name = entity.m_5446_().getString();
                // The name falls back from the instance's name to the type's description and then
                // to the raw id.
                if (name == null || name.isBlank()) name = type.m_20676_().getString();
                if (name == null || name.isBlank()) name = id.toString();
                // The hostile flag is shown only in restoration mode, where it picks the Occupied
                // or Peaceful tag.
                all.add(new Entry(id, name, RestorationPopulationService.hostile(entity)));
            } catch (Throwable ignored) {
                // Entities that cannot be constructed on the client are left out of the list.
            } finally {
                if (entity != null) entity.m_146870_();
            }
        }
        all.sort(Comparator.comparing((Entry entry) -> entry.name.toLowerCase(Locale.ROOT))
                .thenComparing(entry -> entry.id.toString()));
        KaiMenuLayout.Rect body = layout.body();
        search = new EditBox(this.f_96547_, body.x(), body.y() - 28, body.width(), 20, Component.m_237113_("Search mobs"));
        // The responder is attached only after the old query is put back, so restoring the text
        // does not reset the preserved page.
        search.m_94199_(256); search.m_257771_(Component.m_237113_("Search name or entity ID...")); search.m_94144_(query);
        search.m_94151_(value -> { page = 0; rebuild(); });
        rebuild();
    }

    private void rebuild() {
        // The focus state is recorded before the widgets are cleared, so the re-added search box
        // keeps focus while the player types.
        boolean searching = search.m_93696_(); this.m_169413_(); this.m_142416_(search); if (searching) this.m_7522_(search);
        List<Entry> filtered = filtered(); matches = filtered.size(); pages = KaiMenuLayout.pageCount(matches, rowsPerPage); page = Math.max(0, Math.min(page, pages - 1));
        int start = page * rowsPerPage;
        // The second bound stops at layout.rows() even when rowsPerPage was raised to 1 from a
        // layout with zero rows, so no row is placed outside the body.
        for (int i = start; i < Math.min(start + rowsPerPage, matches) && (i - start) < layout.rows(); i++) {
            Entry entry = filtered.get(i);
            String label = entry.name + (restoration ? (entry.hostile ? " [Occupied]" : " [Peaceful]") : "") + "  (" + entry.id + ")";
            // The label is cut to the body width minus 32 pixels, and the full text stays
            // available in the tooltip.
            String shown = this.f_96547_.m_92834_(label, Math.max(1, layout.body().width() - 32));
            button(layout.row(i - start), shown, () -> {
                if (restoration) {
                    KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SelectRestorationMobPacket(entry.id.toString()));
                    // Restoration sends the choice and then calls m_91152_ with null, while
                    // creation mode returns to the parent screen.
                    f_96541_.m_91152_(null);
                } else {
                    KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SelectCreationPacket(entry.id.toString())); f_96541_.m_91152_(parent);
                }
            }).m_257544_(Tooltip.m_257550_(Component.m_237113_(label)));
        }
        KaiMenuLayout.Rect footer = layout.footer(); KaiMenuLayout.Rect controls = new KaiMenuLayout.Rect(footer.x(), footer.y(), footer.width(), 20);
        // The Previous and Next actions do not check bounds themselves; they rely on being
        // inactive on the first and last page.
        button(KaiMenuLayout.column(controls, 0, 3, 6), "< Previous", () -> { page--; rebuild(); }).f_93623_ = page > 0;
        button(KaiMenuLayout.column(controls, 1, 3, 6), "Back", this::m_7379_);
        button(KaiMenuLayout.column(controls, 2, 3, 6), "Next >", () -> { page++; rebuild(); }).f_93623_ = page + 1 < pages;
    }
    /**
     * Matches on the lower-cased name or full id; an empty query keeps every entry because
     * contains("") is true.
     */
    private List<Entry> filtered() { String query = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT); return all.stream().filter(e -> e.name.toLowerCase(Locale.ROOT).contains(query) || e.id.toString().toLowerCase(Locale.ROOT).contains(query)).toList(); }
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float tick) {
        frame(g); int top = layout.frame().y();
        centered(g, restoration ? "Choose a Restoration Mob" : "Choose a Creation Lifeform", top + 10, 0xFFFFA6C9);
        centered(g, restoration ? "Select to restore: passive = peaceful; hostile = occupied." : "Search by name or mod entity ID.", top + 23, 0xFFB8C0D0);
        if (matches == 0) centered(g, "No matching lifeforms.", layout.body().y() + 6, 0xFFB8C0D0);
        centered(g, "Page " + (page + 1) + " / " + pages + " | " + matches + " lifeforms", layout.footer().y() + 26, 0xFFB8C0D0);
        super.m_88315_(g, mouseX, mouseY, tick);
    }
    /**
     * Closing returns to the parent screen, and the Back button uses the same path.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    private record Entry(ResourceLocation id, String name, boolean hostile) {}
}
