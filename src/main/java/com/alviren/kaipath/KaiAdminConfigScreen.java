/*
 * Shows a paged admin panel for the Kai server settings, built from one AdminConfigData snapshot.
 * The current page index is mapped through AdminConfigPages to a page id, and rebuild lays out
 * that id's buttons. The render method draws the panel, the titles, and either the wrapped help
 * text or, for id 19, the universe roster. No control edits the snapshot: each click sends a
 * SetAdminConfigPacket or a request packet to the server. Values read from data therefore stay as
 * shown until a screen is built from new data. Navigation buttons and in-page jumps change page
 * and call rebuild again.
 */
package com.alviren.kaipath;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-only screen. Two numbering schemes meet here: page is a position in the owner's page
 * list, while the switch cases in rebuild, title and help are page ids. Convert between them only
 * through pageId and pageIndex.
 */
@OnlyIn(Dist.CLIENT)
public final class KaiAdminConfigScreen extends Screen {
    /**
     * Never reassigned. Every label and every value a minus, plus or toggle button sends is
     * computed from this snapshot when rebuild runs.
     */
    private final KaiNetwork.AdminConfigData data;
    /**
     * Zero-based index into the owner's page list, not a page id. The constructor and both
     * navigation buttons keep it within 0 to pageCount() - 1.
     */
    private int page = 0;

    private static final int BASE_PAGES = 16;

    public KaiAdminConfigScreen(KaiNetwork.AdminConfigData data) {
        this(data, 0);
    }

    public KaiAdminConfigScreen(KaiNetwork.AdminConfigData data, int initialPage) {
        super(Component.m_237113_("Kai Server Configuration"));
        this.data = data;
        // Clamps the requested index into range. With 18 pages, 25 becomes 17 and -3 becomes 0. If
        // pageCount() were 0, min gives -1 and max lifts it back to 0.
        this.page = Math.max(0, Math.min(pageCount() - 1, initialPage));
    }

    /**
     * Returns the index, with the same meaning as the initialPage constructor argument.
     */
    public int currentPage() {
        return this.page;
    }

    /**
     * Page count, index lookup and reverse lookup all read the same ownerPages() list, so they
     * agree for any one snapshot.
     */
    private int pageCount() {
        return AdminConfigPages.count(data.ownerPages());
    }

    private int pageId() {
        return AdminConfigPages.idAt(data.ownerPages(), page);
    }

    private int pageIndex(int id) {
        return AdminConfigPages.indexOf(data.ownerPages(), id);
    }

    @Override
    protected void m_7856_() {
        // The whole layout comes from rebuild, which also runs on every page change.
        rebuild();
    }

    /**
     * Recomputes positions from the current width and height each time, so the controls stay
     * centred on the panel that render draws at the same offsets.
     */
    private void rebuild() {
        // Runs before any widget is added, because rebuild is called repeatedly on the same
        // screen.
        m_169413_();
        // The panel is 360 by 330 and centred. Controls are 300 wide, starting 150 left of centre.
        // The first control row sits 78 below the panel top, under the three header lines.
        int panelX = f_96543_ / 2 - 180;
        int panelY = f_96544_ / 2 - 165;
        int x = f_96543_ / 2 - 150,y = panelY + 78;
        // Dispatches on the page id, so the order of ownerPages decides which page appears at each
        // index.
        switch (pageId()) {
            case 0 -> {
                // Dense pages shift their start a few pixels upward and use 13-high compact rows,
                // so more rows fit above the help text.
                int yy = y - 8;
                compactRow(x, yy, "Candidate Energy", data.candidateEnergy(), "candidate_energy", 25);
                compactRow(x, yy + 18, "Training Energy", data.trainingEnergy(), "training_energy", 50);
                compactRow(x, yy + 36, "Supreme Energy", data.supremeEnergy(), "supreme_energy", 100);
                compactRow(x, yy + 54, "Max Kai Candidates", data.maxCandidates(), "max_candidates", 1);
                compactToggle(x, yy + 72, "Kai Rank Nameplates", data.kaiRankNameplates(), "kai_rank_nameplates");
                compactToggle(x, yy + 90, "Creation TP Rewards", data.creationTpRewards(), "creation_tp_rewards");
                // The multiplier row only exists while TP rewards are on. Turning the toggle on
                // does not add the row until the screen is built from updated data.
                if (data.creationTpRewards()) compactRow(x, yy + 108, "Creation TP / Energy", data.creationTpMultiplier(), "creation_tp_multiplier", 25);
            }
            case 1 -> {
                row(x, y, "Creation Requirement", data.candidateCreation(), "candidate_creation", 1);
                row(x, y + 25, "Restoration Requirement", data.candidateRestoration(), "candidate_restoration", 1);
                row(x, y + 50, "Balance Requirement", data.candidateBalance(), "candidate_balance", 1);
            }
            case 2 -> {
                row(x, y, "Creation Mastery I HP", data.hp1(), "mastery_hp1", 5);
                row(x, y + 25, "Creation Mastery II HP", data.hp2(), "mastery_hp2", 5);
                row(x, y + 50, "Creation Mastery III HP", data.hp3(), "mastery_hp3", 5);
            }
            case 3 -> {
                // All three toggles share one key, and each sends the whole mask. Starting from a
                // snapshot mask of 5, clicking Saibaman (bit 2) sends 7, and clicking Peaceful
                // (bit 1) sends 4.
                toggle(x, y, "Peaceful Restoration", data.restorationMasteryMask(), 1, "restoration_mastery_mask");
                toggle(x, y + 25, "Saibaman Restoration", data.restorationMasteryMask(), 2, "restoration_mastery_mask");
                toggle(x, y + 50, "Frieza Restoration", data.restorationMasteryMask(), 4, "restoration_mastery_mask");
            }
            case 4 -> {
                toggle(x, y, "Moon Mastery", data.balanceMasteryMask(), 1, "balance_mastery_mask");
                toggle(x, y + 25, "Planet Mastery", data.balanceMasteryMask(), 2, "balance_mastery_mask");
                toggle(x, y + 50, "Gas Giant Mastery", data.balanceMasteryMask(), 4, "balance_mastery_mask");
            }
            case 5 -> {
                row(x, y, "Candidate Regen / tick", data.candidateRegen(), "candidate_regen", 1);
                row(x, y + 25, "Training Regen / tick", data.trainingRegen(), "training_regen", 1);
                row(x, y + 50, "Supreme Regen / tick", data.supremeRegen(), "supreme_regen", 1);
                row(x, y + 75, "Regen Interval (seconds)", data.regenInterval(), "regen_interval", 5);
                // The blacklist button reuses the config packet as an action, sending the key with
                // value 0.
                m_142416_(KaiButton.create(Component.m_237113_("Open Creation Blacklist"), button -> set("open_blacklist", 0), x, y + 104, 300, 20));
            }
            case 6 -> {
                row(x, y, "Restoration Energy Cost", data.restorationCost(), "restoration_cost", 5);
                row(x, y + 25, "Balance Tier Unit Cost", data.balanceTierUnit(), "balance_tier_unit", 5);
                row(x, y + 50, "Planet/Gas Multiplier", data.balancePlanetMult(), "balance_planet_mult", 1);
            }
            case 7 -> {
                // Cooldown is stored in milliseconds and edited in minutes
                row(x, y, "Balance Cooldown (minutes)", (int) (data.balanceCooldown() / 60000L), "balance_cooldown_minutes", 5);
                // Boolean settings go over the wire as ints: the button sends 0 when the snapshot
                // flag is on and 1 when it is off.
                m_142416_(KaiButton.create(Component.m_237113_("1st Kai In Training to speak with Old Kai gets promoted: " + (data.oldKaiFirstSupreme() ? "ON" : "OFF")), button -> set("old_kai_first_supreme", data.oldKaiFirstSupreme() ? 0 : 1), x, y + 25, 300, 20));
            }
            case 8 -> {
                int yy = y - 4;
                m_142416_(KaiButton.create(Component.m_237113_("Supreme Duties: " + (data.supremeDutiesEnabled() ? "ON" : "OFF")), button -> set("supreme_duties_enabled", data.supremeDutiesEnabled() ? 0 : 1), x, yy, 300, 20));
                row(x, yy + 22, "Duty Cycle (hours)", data.supremeDutyHours(), "supreme_duty_hours", 1);
                row(x, yy + 44, "Create Lifeforms", data.supremeDutyCreation(), "supreme_duty_creation", 1);
                row(x, yy + 66, "Restore Planets", data.supremeDutyRestoration(), "supreme_duty_restoration", 1);
                row(x, yy + 88, "Balance Bodies", data.supremeDutyBalance(), "supreme_duty_balance", 1);
                m_142416_(KaiButton.create(Component.m_237113_("Kai / Destroyer Path Lock: " + (data.kaiDestroyerExclusivity() ? "ON" : "OFF")), button -> set("kai_destroyer_exclusivity", data.kaiDestroyerExclusivity() ? 0 : 1), x, yy + 110, 300, 20));
            }
            case 9 -> {
                int yy = y - 10;
                compactToggle(x, yy, "Divine Link", data.divineLinkEnabled(), "divine_link_enabled");
                compactToggle(x, yy + 14, "Life Link Death", data.lifeLinkEnabled(), "life_link_enabled");
                compactToggle(x, yy + 28, "Shared Fate Demotion", data.sharedFateDemotion(), "shared_fate_demotion");
                compactToggle(x, yy + 42, "Shared Fate Boosts", data.sharedFateBoosts(), "shared_fate_boosts");
                compactRow(x, yy + 56, "Bond Radius", data.divineBondRadius(), "divine_bond_radius", 4);
                compactRow(x, yy + 70, "Shared Fate Threshold", data.sharedFateThreshold(), "shared_fate_threshold", 5);
                compactRow(x, yy + 84, "Creation Bond", data.bondCreation(), "bond_creation", 1);
                compactRow(x, yy + 98, "Restoration Bond", data.bondRestoration(), "bond_restoration", 1);
                compactRow(x, yy + 112, "Balance Bond", data.bondBalance(), "bond_balance", 1);
                compactRow(x, yy + 126, "Any Hakai Bond", data.bondDestroyerHakai(), "bond_destroyer_hakai", 1);
                compactRow(x, yy + 140, "Energy Recovery Boost %", data.sharedEnergyRegenPercent(), "shared_energy_regen_percent", 5);
                compactRow(x, yy + 154, "Energy Pool Boost %", data.sharedEnergyPoolPercent(), "shared_energy_pool_percent", 5);
            }
            case 10 -> {
                int yy = y - 8;
                compactToggle(x, yy, "Kai Kai", data.kaiKaiEnabled(), "kai_kai_enabled");
            // Hidden when Kai Kai is off, which leaves only the toggle on this page.
            if (data.kaiKaiEnabled()) compactRow(x, yy + 20, "Range per Level", data.kaiKaiRangePerLevel(), "kai_kai_range", 1000);
            }
            case 11 -> {
            int yy = y - 8;
            compactToggle(x, yy, "XYZ Teleportation", data.kaiKaiXyzEnabled(), "kai_kai_xyz_enabled");
            compactRow(x, yy + 20, "XYZ Cooldown (seconds)", data.kaiKaiXyzCooldownSeconds(), "kai_kai_xyz_cooldown", 10);
            compactRow(x, yy + 42, "XYZ Max Range (blocks)", data.kaiKaiXyzMaxRange(), "kai_kai_xyz_max_range", 50);
            compactToggle(x, yy + 62, "Player Teleportation", data.kaiKaiPlayerEnabled(), "kai_kai_player_enabled");
            compactToggle(x, yy + 82, "Saved Locations", data.kaiKaiSavedEnabled(), "kai_kai_saved_enabled");
            compactToggle(x, yy + 102, "Group Kai Kai Allowed", data.kaiKaiGroupEnabled(), "kai_kai_group_enabled");
            compactRow(x, yy + 122, "Group Radius (blocks)", data.kaiKaiGroupRadius(), "kai_kai_group_radius", 1);
        }
            case 12 -> {
                int yy = y - 8;
                compactToggle(x, yy, "Divine Potential", data.divinePotentialEnabled(), "divine_potential_enabled");
                compactRow(x, yy + 20, "Energy Drain / second", data.divinePotentialDrainPerSecond(), "divine_potential_drain", 1);
                compactToggle(x, yy + 42, "Block Energy Regeneration", data.divinePotentialBlockRegen(), "divine_potential_block_regen");
                compactToggle(x, yy + 62, "Require Potential Unleashed", data.divinePotentialRequiresPU(), "divine_potential_requires_pu");
                compactRow(x, yy + 82, "Potential Damage %", data.divinePotentialDamage(), "divine_potential_damage", 5);
                compactRow(x, yy + 102, "Potential Reduction %", data.divinePotentialReduction(), "divine_potential_reduction", 5);
                compactRow(x, yy + 122, "Unbound Damage %", data.unboundDamage(), "unbound_damage", 5);
                compactRow(x, yy + 142, "Unbound Reduction %", data.unboundReduction(), "unbound_reduction", 5);
            }
            case 13 -> {
                m_142416_(KaiButton.create(Component.m_237113_("Open DMZ Ultra Compatibility Settings"),
                        button -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestUltraConfigPacket()), x, y + 25, 300, 22));
                m_142416_(KaiButton.create(Component.m_237113_("Living World Meditation Teaching"),
                        button -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestMeditationConfigPacket()), x, y + 55, 300, 22));
                // Jumps to whatever index the owner's page list gives id 14 and rebuilds, without
                // going through the arrow buttons.
                m_142416_(KaiButton.create(Component.m_237113_("Kai & Destroyer Forms"), button -> { page = pageIndex(14); rebuild(); }, x, y + 85, 300, 22));
            }
            case 14 -> {
                int yy = y - 5;
                // Unlike other pages, these toggles read the live DivinePowerConfig values at
                // rebuild time, not the snapshot.
                featureToggle(x, yy, "All Divine Forms", DivinePowerConfig.FEATURES_ENABLED.get(), "features.enabled");
                featureToggle(x, yy + 27, "Kai Forms", DivinePowerConfig.KAI_ENABLED.get(), "kai.enabled");
                featureToggle(x, yy + 54, "Destroyer Forms", DivinePowerConfig.DESTROYER_ENABLED.get(), "destroyer.hakaishinEnabled");
                m_142416_(KaiButton.create(Component.m_237113_("Edit Forms & Detailed Settings"), button -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineEditorRequestPacket(-1, "")), x, y + 88, 300, 22));
            }
            case 15 -> {
            int yy = y - 8;
            compactToggle(x, yy, "Divine Healing", data.divineHealEnabled(), "divine_heal_enabled");
            compactRow(x, yy + 20, "Energy Cost", data.divineHealCost(), "divine_heal_cost", 25);
            compactRow(x, yy + 40, "Cooldown (seconds)", data.divineHealCooldownSeconds(), "divine_heal_cooldown_seconds", 30);
            compactRow(x, yy + 60, "Heal % of Max HP", data.divineHealPercent(), "divine_heal_percent", 5);
            compactRow(x, yy + 80, "Regeneration (seconds)", data.divineHealRegenSeconds(), "divine_heal_regen_seconds", 1);
        }
        case 16 -> {
            int yy = y - 8;
            compactToggle(x, yy, "Glind Kai Affinity", data.glindEnabled(), "glind.enabled");
            compactRow(x, yy + 22, "Capacity Bonus %", data.glindCapacity(), "glind.capacity", 25);
            compactRow(x, yy + 44, "Regeneration Bonus %", data.glindRegen(), "glind.regen", 25);
            compactRow(x, yy + 66, "Creation Success Points", data.glindSuccess(), "glind.success", 5);
        }
            case 17 -> {
                int yy = y - 8;
                compactRow(x, yy, "Hakai Aura Attack %", data.hakaiAttack(), "hakai_aura.attack", 25);
                compactRow(x, yy + 22, "Hakai Aura Defense %", data.hakaiDefense(), "hakai_aura.defense", 25);
            }
            case 18 -> {
                int yy = y - 8;
                compactToggle(x, yy, "Instant Candidate Trials", data.ownerInstantTrials(), "owner.instant_trials");
                compactToggle(x, yy + 20, "Free Creation", data.ownerFreeCreation(), "owner.free_creation");
                compactToggle(x, yy + 40, "No Divine Healing Cooldown", data.ownerNoHealCooldown(), "owner.no_heal_cooldown");
                compactToggle(x, yy + 60, "Charge Ki While Meditating", data.ownerMeditationChargeKi(), "owner.meditation_charge_ki");
            }
            // No controls here. The roster text is drawn by the render method, and the bottom
            // button becomes an inert label.
            case 19 -> {}
        }
        int topNavY = panelY + 8;
        // Adding pageCount() before subtracting keeps the left operand non-negative, so with 18
        // pages, index 0 wraps to 17. The right arrow wraps 17 back to 0.
        m_142416_(KaiButton.create(Component.m_237113_("<"), button -> { page = (page + pageCount() - 1) % pageCount(); rebuild(); }, panelX + 12, topNavY, 36, 20));
        m_142416_(KaiButton.create(Component.m_237113_(">"), button -> { page = (page + 1) % pageCount(); rebuild(); }, panelX + 312, topNavY, 36, 20));
        // Bottom buttons sit 272 and 299 below the panel top, so the Close button ends at 319,
        // inside the 330-high panel.
        int bottom = panelY + 272;
        if (pageId() == 19) {
            m_142416_(KaiButton.create(Component.m_237113_("Read-only roster"), button -> {}, x, bottom, 300, 20));
        } else {
        // Page 14 sends "divine.reset". Every other page sends the same "reset" key, both with
        // value 0. pageId() is evaluated at click time, which matches the page that built the
        // button because any page change rebuilds.
        m_142416_(KaiButton.create(Component.m_237113_(pageId() == 14 ? "Disable All Divine Forms" : "Reset Defaults"), button -> set(pageId() == 14 ? "divine.reset" : "reset", 0), x, bottom, 300, 20));
        }
        m_142416_(KaiButton.create(Component.m_237113_("Close"), button -> m_7379_(), x, bottom + 27, 300, 20));
    }

    /**
     * Full-height row: a 32-wide minus button, a 224-wide label that does nothing when clicked,
     * and a 32-wide plus button, spanning exactly 300. Minus clamps at 0: value 3 with step 5
     * sends 0. Plus has no upper bound here.
     */
    private void row(int x, int y, String name, int value, String key, int step) {
        m_142416_(KaiButton.create(Component.m_237113_("-"), button -> set(key, Math.max(0, value - step)), x, y, 32, 20));
m_142416_(KaiButton.create(Component.m_237113_(name + ": " + value), button -> {}, x + 38, y, 224, 20));
        m_142416_(KaiButton.create(Component.m_237113_("+"), button -> set(key, value + step), x + 268, y, 32, 20));
    }

    /**
     * Same three-part row, 13 high, with 28-wide buttons and a 236-wide label, still spanning 300
     * with 4-pixel gaps. It follows the same rules: clamp at zero on minus, no cap on plus.
     */
    private void compactRow(int x, int y, String name, int value, String key, int step) {
        m_142416_(KaiButton.create(Component.m_237113_("-"), button -> set(key, Math.max(0, value - step)), x, y, 28, 13));
        m_142416_(KaiButton.create(Component.m_237113_(name + ": " + value), button -> {}, x + 32, y, 236, 13));
        m_142416_(KaiButton.create(Component.m_237113_("+"), button -> set(key, value + step), x + 272, y, 28, 13));
    }

    /**
     * Single button that sends the opposite of the snapshot flag as 0 or 1 under the given key.
     */
    private void compactToggle(int x, int y, String name, boolean on, String key) {
        m_142416_(KaiButton.create(Component.m_237113_(name + ": " + (on ? "ON" : "OFF")), button -> set(key, on ? 0 : 1), x, y, 300, 13));
    }

    /**
     * Prefixes the key with "divine.", so "kai.enabled" is sent as "divine.kai.enabled".
     */
    private void featureToggle(int x, int y, String name, boolean on, String key) {
        m_142416_(KaiButton.create(Component.m_237113_(name + ": " + (on ? "ON" : "OFF")), button -> set("divine." + key, on ? 0 : 1), x, y, 300, 20));
    }

    /**
     * Tests one bit of the shared mask. Clicking clears the bit if set or sets it if clear, and
     * sends the resulting full mask, built from the snapshot value.
     */
    private void toggle(int x, int y, String name, int mask, int bit, String key) {
        boolean on = (mask & bit) != 0;
        m_142416_(KaiButton.create(Component.m_237113_((on ? "[X] " : "[ ] ") + name), button -> set(key, on ? mask & ~bit : mask | bit), x, y, 300, 20));
    }

    /**
     * The single outbound path for setting changes. Nothing is applied locally.
     */
    private void set(String key, int value) {
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetAdminConfigPacket(key, value));
    }

    /**
     * Ids without a case, including any id the page list might add, fall back to the generic
     * screen title.
     */
    private String title() {
        return switch (pageId()) {
            case 0 -> "Ranks & Creation Energy";
            case 1 -> "Candidate Trials";
            case 2 -> "Creation Mastery";
            case 3 -> "Restoration Mastery";
            case 4 -> "Balance Mastery";
            case 5 -> "Creation & Regeneration";
            case 6 -> "Restoration & Balance Costs";
            case 7 -> "Balance Cooldown & Promotion";
            case 8 -> "Supreme Kai Duties & Destroyer Path";
            case 9 -> "Divine Link & Shared Fate";
            case 10 -> "Kai Abilities";
            case 11 -> "Kai Kai Teleport Settings";
            case 12 -> "Divine Potential";
            case 13 -> "DMZ Ultra Compatibility";
            case 14 -> "Kai & Destroyer Forms";
            case 15 -> "Divine Healing";
            case 16 -> "Glind Kai Affinity";
            case 17 -> "Hakai Aura";
            case 18 -> "Owner Custom Features";
            case 19 -> "Live Universe Roster";
            default -> "Kai Server Configuration";
        };
    }

    /**
     * There is no case 13, so id 13 and any unknown id get the default Ultra compatibility lines.
     * Case 19 is defined, but the render method does not draw help for id 19.
     */
    private String[] help() {
        return switch (pageId()) {
            case 0 -> new String[]{"Maximum Creation Energy for each Kai rank.", "Kai Rank Nameplates controls the visible rank prefix above Kai players.", "Successful Creation awards TP = energy spent x TP / Energy. Failed attempts award no TP."};
            case 1 -> new String[]{"Work a Candidate must finish before Old Kai can promote them.", "Creation counts lifeforms; Restoration counts worlds; Balance counts bodies."};
            case 2 -> new String[]{"Minimum max-HP milestones for Kai in Training Creation Mastery.", "Each threshold requires a separate successful creation."};
            case 3 -> new String[]{"Choose which Restoration outcomes are required for Training mastery.", "Unchecked outcomes are optional and do not block Supreme Kai eligibility."};
            case 4 -> new String[]{"Choose which Balance body presets are required for Training mastery.", "These requirements are checked when Old Kai considers promotion."};
            case 5 -> new String[]{"Controls Creation Energy recovery for each rank and how often it ticks.", "The blacklist button controls which mobs Creation can never make."};
            case 6 -> new String[]{"Restoration cost is paid when the rite begins.", "Balance uses tier unit cost x body multiplier to calculate creation cost."};
            case 7 -> new String[]{"Cooldown limits how often each player may successfully use Balance.", "Old Kai First Supreme controls whether he may appoint the first Supreme Kai."};
            case 8 -> new String[]{"Supreme Kais must complete their duties before each cycle ends.", "Failure permanently disqualifies them from the Kai Path."};
            case 9 -> new String[]{"Controls Universe 7 Divine Link, Life Link, Shared Fate, bond gains, energy recovery and energy pool boosts."};
            case 10 -> new String[]{"Controls Kai Kai availability and teleportation range.", "All values are server-authoritative."};
            case 11 -> new String[]{"XYZ cooldown: 0 to 600 seconds (0 disables cooldown).", "Teleport options are enabled by default."};
            case 12 -> new String[]{"Drain per second: 0 to 1000 CE; 0 means no drain.", "At zero energy, Divine Potential turns off automatically."};
            case 14 -> new String[]{"Kai forms are enabled by default; Destroyer forms are optional.", "The master switch pauses both form paths."};
            case 15 -> new String[]{"Kai and higher ranks can press the Divine Healing key (default H) to restore their target.",
                    "Heals themselves or a friendly lock-on target using Creation Energy, then applies Regeneration."};
            case 16 -> new String[]{"Owner-only controls for Glind Kai bonuses.", "Changes are saved to the Glind Kai Affinity server config."};
            case 17 -> new String[]{"Owner-only Hakai Aura combat percentages.", "The server syncs updated attack and defense boosts immediately."};
            case 18 -> new String[]{"Owner-only global server features.", "Ki charging while meditating defaults to ON; when OFF, meditation blocks ki charging until meditation ends."};
            case 19 -> new String[]{"Owner-only snapshot of Kai offices across all twelve universes.",
                    "This roster includes offline office holders and is read-only."};
            default -> new String[]{"Open the dedicated six-section Ultra compatibility menu.", "DMZ Ultra remains an optional dependency."};
        };
    }

    /**
     * Draws the panel and text first and the widgets last, using the same panel origin as rebuild.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int x = f_96543_ / 2 - 180;
        int y = f_96544_ / 2 - 165;
        // When UltraCreationGui reports itself enabled, it draws the panel. Otherwise a plain
        // filled rectangle of the same size is used.
        if (UltraCreationGui.enabled()) {
            UltraCreationGui.panel(graphics, x, y, 360, 330);
        } else {
            graphics.m_280509_(x, y, x + 360, y + 330, 0xF20F1726);
        }
        // The page number shown is one-based: index 0 displays as "Page 1 / n".
        graphics.m_280137_(f_96547_, "Page " + (page + 1) + " / " + pageCount(), f_96543_ / 2, y + 14, 0xFFFFD7E7); graphics.m_280137_(f_96547_, "Kai Server Configuration", f_96543_ / 2, y + 38, 0xFFFFA6C9);
        graphics.m_280137_(f_96547_, title(), f_96543_ / 2, y + 56, 0xFFFFFFFF);
        int id = pageId();
        if (id == 19) {
            int rowY = y + 73;
            // One centred line per universe entry, 10 pixels apart, starting just under the page
            // title.
            for (KaiUniverseRoster r : data.universes()) {
                String roster = "U" + r.universe() + "  Supreme Kai: " + r.supremeKai() + "  |  Training: " + r.training() + "  |  Candidates: " + r.candidates();
                graphics.m_280653_(f_96547_, Component.m_237113_(roster), f_96543_ / 2, rowY, 0xFFFFFFFF);
                rowY += 10;
            }
        } else {
            // Help text starts below the lowest control of the current page
            int helpTop = y + (id == 0 ? 194 : id == 9 || id == 14 ? 232 : id == 10 ? 224 : id == 12 ? 232 : id == 13 ? 202 : id == 18 ? 194 : 216);
            graphics.m_280509_(x + 14, helpTop, x + 346, helpTop + 1, 0x557A8499);
            int lineY = helpTop + 10;
            for (String text : help()) {
                // Each help string is wrapped to 320 pixels and drawn centred, 11 pixels per line,
                // starting 10 below the divider line.
                for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(text), 320)) {
                    graphics.m_280364_(f_96547_, line, f_96543_ / 2, lineY, 0xFFB8C0D0);
                    lineY += 11;
                }
            }
        }
        // Called last so the buttons are drawn over the panel and text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }
}
