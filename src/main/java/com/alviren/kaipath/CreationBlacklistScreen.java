/*
 * Lists every registered living, non-player entity type as a paged, searchable set of toggle rows
 * for the Creation blacklist. m_7856_ builds and sorts the entry list by constructing a throwaway
 * instance of each type. rebuild then clears all widgets and recreates the search box, up to eight
 * rows for the current page and the paging controls. Each row's check mark comes from
 * CreationBlacklistClientState, and clicking a row sends a SetCreationBlacklistPacket to the
 * server. serverStateChanged redraws the rows when newer server data arrives. Entries judged to be
 * DragonMineZ Masters always show as checked, and their rows are inactive.
 */
package com.alviren.kaipath;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/** Operator chooser for the Creation blacklist; toggles are sent to the server. */
public final class CreationBlacklistScreen extends Screen {
    /**
     * Every candidate entry, sorted by lower-cased name and then by id; it is filled only in
     * m_7856_, and rebuild only reads it.
     */
    private final List<Entry> all = new ArrayList<>();
    /**
     * The subset of all that matches the current query, recomputed on every rebuild; page indexes
     * into this list.
     */
    private final List<Entry> filtered = new ArrayList<>();
    private EditBox search;
    private int page;
    private static final int PER_PAGE = 8;

    public CreationBlacklistScreen() { super(Component.m_237113_("Mob Creation Blacklist")); }

    @Override
    protected void m_7856_() {
        // Clearing first keeps repeated runs from adding duplicate entries.
        all.clear();
        Minecraft mc = Minecraft.m_91087_();
        // With no client level there is nothing to construct entities in, so this returns before
        // the search box and any rows are built.
        if (mc.f_91073_ == null) return;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (id == null) continue;
            Entity e = null;
            try {
                // The instance is made only to test its class and read its display name; the
                // finally block discards it.
                e = type.m_20615_(mc.f_91073_);
                // A continue inside the try still runs the finally block, so skipped instances are
                // discarded too.
                if (!(e instanceof LivingEntity) || e instanceof Player) continue;
                boolean mandatory = isMandatoryDmzMaster(e, id);
                String name = e.m_5446_().getString();
                if (name == null || name.isBlank()) name = id.toString();
                all.add(new Entry(id, name, mandatory));
            } catch (Throwable ignored) {
                // Entities that cannot be constructed here are skipped rather than breaking the screen.
            } finally {
                if (e != null) e.m_146870_();
            }
        }
        // Names are compared case-insensitively, and equal names fall back to the full id, which
        // gives a stable order.
        all.sort(Comparator.comparing((Entry entry) -> entry.name.toLowerCase(Locale.ROOT)).thenComparing(entry -> entry.id.toString()));
        search = new EditBox(this.f_96547_, this.f_96543_ / 2 - 150, 38, 300, 20, Component.m_237113_("Search entities"));
        search.m_257771_(Component.m_237113_("Search name, mod, or entity id..."));
        // Any edit to the query jumps back to the first page.
        search.m_94151_(text -> { page = 0; rebuild(); });
        this.m_142416_(search);
        rebuild();
    }

    // DragonMineZ Master entities are always shown as blacklisted and cannot be toggled by operators.
    private static boolean isMandatoryDmzMaster(Entity e, ResourceLocation id) {
        // The namespace must be dragonminez, and then either the class name or the id path must
        // match; for example, a dragonminez id whose path contains "master" qualifies by its path
        // alone.
        String className = e.getClass().getName();
        return "dragonminez".equals(id.m_135827_())
                && (className.contains("AllMastersEntity$Master") || id.m_135815_().contains("master"));
    }

    private void rebuild() {
        // rebuild can be reached through serverStateChanged before m_7856_ has created the search
        // box.
        if (search == null) return;
        // This removes every widget, including the search box, so the box is added back right
        // after.
        this.m_169413_();
        this.m_142416_(search);
        filtered.clear();
        String query = search.m_94155_().trim().toLowerCase(Locale.ROOT);
        for (Entry e : all) {
            // An empty query keeps everything; otherwise the query must appear in the lower-cased
            // name or the full id, so typing a mod namespace also matches.
            if (!query.isEmpty()
                    && !e.name.toLowerCase(Locale.ROOT).contains(query)
                    && !e.id.toString().toLowerCase(Locale.ROOT).contains(query)) continue;
            filtered.add(e);
        }
        // Ceiling division with a minimum of one page: 17 matches give (17+7)/8 = 3 pages, and 0
        // matches still give 1 page.
        int pages = Math.max(1, (filtered.size() + PER_PAGE - 1) / PER_PAGE);
        // Clamps the page after the filter shrinks; for example, page 2 with only 5 matches falls
        // back to page 0.
        page = Math.max(0, Math.min(page, pages - 1));
        int y = 66, start = page * PER_PAGE;
        for (int i = start; i < Math.min(start + PER_PAGE, filtered.size()); i++) {
            Entry e = filtered.get(i);
            boolean checked = e.mandatory || CreationBlacklistClientState.contains(e.id.toString());
            String mark = checked ? "[X] " : "[ ] ";
            String label = mark + e.name + "  (" + e.id + ")" + (e.mandatory ? "  [KaiPath locked]" : "");
            // The click reads the client state when it happens, not the checked value shown in the
            // label, and sends the opposite of the current membership.
            AbstractWidget widget = KaiButton.create(Component.m_237113_(label), b -> {
                if (e.mandatory) return;
                KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetCreationBlacklistPacket(
                        e.id.toString(), !CreationBlacklistClientState.contains(e.id.toString())));
            }, this.f_96543_ / 2 - 190, y, 380, 20);
            // Mandatory rows are made inactive, in addition to the early return inside the click
            // handler.
            widget.f_93623_ = !e.mandatory;
            this.m_142416_(widget);
            // Rows start at y 66 and sit 23 pixels apart, so the eighth row starts at 66 + 7*23 =
            // 227.
            y += 23;
        }
        this.m_142416_(KaiButton.create(Component.m_237113_("<"), b -> { if (page > 0) { page--; rebuild(); } }, this.f_96543_ / 2 - 150, this.f_96544_ - 52, 40, 20));
        AbstractWidget count = this.m_142416_(KaiButton.create(Component.m_237113_("Page " + (page + 1) + " / " + pages), b -> {}, this.f_96543_ / 2 - 100, this.f_96544_ - 52, 200, 20));
        // The page counter only serves as a label, so it is made inactive and its action does
        // nothing.
        count.f_93623_ = false;
        this.m_142416_(KaiButton.create(Component.m_237113_(">"), b -> { if (page + 1 < pages) { page++; rebuild(); } }, this.f_96543_ / 2 + 110, this.f_96544_ - 52, 40, 20));
        this.m_142416_(KaiButton.create(Component.m_237113_("Close"), b -> this.m_7379_(), this.f_96543_ / 2 - 75, this.f_96544_ - 28, 150, 20));
    }

    // Keep clicked operator controls synchronized with the authoritative data sent by the server.
    public void serverStateChanged() { if (this.f_96541_ != null && this.f_96541_.f_91080_ == this) rebuild(); }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280137_(this.f_96547_, "Mob Creation Blacklist", this.f_96543_ / 2, 12, 0xFFFFA6C9);
        graphics.m_280137_(this.f_96547_, "Operator controls - selected entities cannot be created", this.f_96543_ / 2, 24, 0xFFB8C0D0);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * mandatory marks a DragonMineZ Master that is always shown as blacklisted and cannot be
     * toggled.
     */
    private record Entry(ResourceLocation id, String name, boolean mandatory) {}
}
