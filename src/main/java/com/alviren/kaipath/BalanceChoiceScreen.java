/*
 * Client screen for the Balance power that shows one of three menus: fixed presets for the
 * training rank, a body, tier and life builder for other ranks, and a restore list reachable when
 * restorationMask is non-zero. Each choice goes through rebuild, which clears the widgets and
 * builds them again from the shared body, tier, faction and restoreMenu fields. Creating or
 * restoring sends a packet to the server and closes the screen, and each of those buttons is
 * disabled while cooldownRemaining is positive.
 */
package com.alviren.kaipath;

import com.dmzultra.space.catalogue.CanonicalSolarSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BalanceChoiceScreen extends Screen {
	private final KaiRank rank;
	private final long cooldownRemaining;
	/**
	 * Bit flags of restorable bodies, tested against the RESTORE_ constants; zero hides every
	 * restore entry.
	 */
	private final int restorationMask;
	/**
	 * Default builder design: body 1 at tier 2 with no life.
	 */
	private int body = 1;
	private int tier = 2;
	private int faction = 0;
	/**
	 * When true, the restore list replaces whichever menu the rank would show.
	 */
	private boolean restoreMenu;

	public BalanceChoiceScreen(KaiRank rank, long cooldownRemaining, int restorationMask) {
		super(Component.m_237113_("Balance - Celestial Body Creation"));
		this.rank = rank;
		this.cooldownRemaining = cooldownRemaining;
		this.restorationMask = restorationMask;
	}

	@Override
	protected void m_7856_() {
		rebuild();
	}

	private void rebuild() {
		m_169413_();
		if (restoreMenu) {
			buildRestoreChoices();
		} else if (rank == KaiRank.TRAINING) {
			buildTrainingChoices();
		} else {
			rebuildSupreme();
		}
	}

	private void buildTrainingChoices() {
		int y = f_96544_ / 2 - 82;
		for (BalanceService.Design design : BalanceService.trainingPresets()) {
			// Each preset fills a 290-pixel row placed 23 pixels below the previous one.
			AbstractWidget button = KaiButton.create(Component.m_237113_(design.name() + " - " + design.cost() + " CE"), b -> send(design), f_96543_ / 2 - 145, y, 290, 20);
			button.f_93623_ = cooldownRemaining <= 0L;
			m_142416_(button);
			y += 23;
		}
		// When restoring is available, the restore button takes this slot and Cancel moves 24
		// pixels lower.
		if (restorationMask != 0) {
			m_142416_(KaiButton.create(Component.m_237113_("Restore a destroyed celestial body"), b -> {
				restoreMenu = true;
				rebuild();
			}, f_96543_ / 2 - 145, y, 290, 20));
		} else {
			m_142416_(KaiButton.create(Component.m_237113_("Cancel"), b -> m_7379_(), f_96543_ / 2 - 145, y, 290, 20));
		}
		if (restorationMask != 0) m_142416_(KaiButton.create(Component.m_237113_("Cancel"), b -> m_7379_(), f_96543_ / 2 - 145, y + 24, 290, 20));
	}

	private void rebuildSupreme() {
		int x = f_96543_ / 2 - 150, y = f_96544_ / 2 - 74;
		AbstractWidget bodyButton = KaiButton.create(Component.m_237113_("Body: " + BalanceService.bodyLabel(body)), b -> {
			body = nextBody(body);
			// Bodies that cannot hold life reset the faction to 0, so the design never carries
			// life its body cannot have.
			if (!BalanceService.canHaveLife(body)) faction = 0;
			rebuild();
		}, x, y, 145, 20);
		m_142416_(bodyButton);
		m_142416_(KaiButton.create(Component.m_237113_("Tier: T" + tier), b -> {
			// Cycles tiers 1 to 8; from tier 8, 8 % 8 + 1 gives 1.
			tier = tier % 8 + 1;
			rebuild();
		}, x + 155, y, 145, 20));
		y += 27;
		String life = faction == 0 ? "Uninhabited" : RestorationService.restorationLabel(faction);
		AbstractWidget lifeButton = KaiButton.create(Component.m_237113_("Life: " + life), b -> {
			faction = nextFaction(faction);
			rebuild();
		}, x, y, 300, 20);
		// The life button stays on screen but is inactive for bodies that cannot hold life.
		lifeButton.f_93623_ = BalanceService.canHaveLife(body);
		m_142416_(lifeButton);
		y += 32;
		AbstractWidget create = KaiButton.create(Component.m_237113_("Create - " + BalanceService.energyCost(body, tier) + " Creation Energy"),
				b -> send(new BalanceService.Design("T" + tier + " " + BalanceService.bodyLabel(body), body, tier, faction)),
				x, y, 300, 22);
		create.f_93623_ = cooldownRemaining <= 0L;
		m_142416_(create);
		if (restorationMask != 0) m_142416_(KaiButton.create(Component.m_237113_("Restore a destroyed celestial body"), b -> {
			restoreMenu = true;
			rebuild();
		}, x, y + 27, 300, 20));
		// Cancel sits 27 pixels below Create, or 52 pixels below when the restore button takes the
		// first slot.
		m_142416_(KaiButton.create(Component.m_237113_("Cancel"), b -> m_7379_(), x, y + (restorationMask != 0 ? 52 : 27), 300, 20));
	}

	private void buildRestoreChoices() {
		int y = f_96544_ / 2 - 40;
		// y advances by 24 only for moon and sun entries that are present; with only the moon and
		// sun flags set, the moon lands at the start row plus 24 and the sun at plus 48.
		if ((restorationMask & BalanceService.RESTORE_EARTH) != 0) addRestore("Earth", 4990360384047042373L, y += 0);
		if ((restorationMask & BalanceService.RESTORE_MOON) != 0) addRestore("Earth's Moon", 5570758461820454209L, y += 24);
		if ((restorationMask & BalanceService.RESTORE_SUN) != 0) addRestore("Sun", CanonicalSolarSystem.SUN_ID, y += 24);
		// Back sits 30 pixels below the last y reached and returns to the menu for the rank.
		m_142416_(KaiButton.create(Component.m_237113_("Back"), b -> {
			restoreMenu = false;
			rebuild();
		}, f_96543_ / 2 - 125, y + 30, 250, 20));
	}

	private void addRestore(String name, long id, int y) {
		AbstractWidget button = KaiButton.create(Component.m_237113_("Restore " + name), b -> {
			// Sends only the body id and closes the screen at once, without waiting for a reply.
			KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RestoreCelestialBodyPacket(id));
			m_7379_();
		}, f_96543_ / 2 - 125, y, 250, 20);
		button.f_93623_ = cooldownRemaining <= 0L;
		m_142416_(button);
	}

	// Cycles body kinds 0-3, skipping kind 4.
	private int nextBody(int current) {
		int next = current;
		do next = (next + 1) % 5; while (next == 4);
		return next;
	}

	private int nextFaction(int current) {
		// Cycles faction 0, 1, 2 and back to 0; any other value also returns 0.
		if (current == 0) return 1;
		if (current == 1) return 2;
		return 0;
	}

	private void send(BalanceService.Design design) {
		KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SelectBalanceDesignPacket(design.bodyKind(), design.tier(), design.faction()));
		m_7379_();
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(graphics);
		// The panel is 330 by 230 pixels, centred on the screen.
		int left = f_96543_ / 2 - 165, right = f_96543_ / 2 + 165, top = f_96544_ / 2 - 115, bottom = f_96544_ / 2 + 115;
		if (UltraCreationGui.enabled()) {
			UltraCreationGui.panel(graphics, left, top, right - left, bottom - top);
		} else {
			graphics.m_280509_(left, top, right, bottom, 0xF0121A2A);
			graphics.m_280509_(left, top, left + 4, bottom, 0xFFFF9FC5);
			graphics.m_280509_(left, top, right, top + 3, 0xFFFF9FC5);
		}
		// restoreMenu takes priority over rank when the title is chosen.
		String title = restoreMenu ? "Restore Celestial Body" : rank == KaiRank.TRAINING ? "Balance Presets" : "Planet Creation";
		graphics.m_280137_(f_96547_, title, f_96543_ / 2, top + 14, 0xFFFFD2E4);
		String subtitle = restoreMenu ? "Balance can revive destroyed home-system bodies." : "Choose a celestial body";
		graphics.m_280137_(f_96547_, subtitle, f_96543_ / 2, top + 30, 0xFFE9EDF5);
		if (cooldownRemaining > 0L) graphics.m_280137_(f_96547_, "Balance cooldown: " + BalanceService.formatDuration(cooldownRemaining), f_96543_ / 2, top + 45, 0xFFFFB0C8);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
