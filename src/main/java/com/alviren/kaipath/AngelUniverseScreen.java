/*
 * Client menu that lists the Angel universes from a server-built View as a paged grid of
 * three-column buttons, with Previous, Next and Back in the footer. Clicking an enabled universe
 * sends its number to the server in a packet. Paging changes the page field and rebuilds the
 * widgets, so init clamps the page again. Closing the screen returns to the parent screen.
 */
package com.alviren.kaipath;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AngelUniverseScreen extends KaiMenuScreen {
	private final Screen parent;
	private final AngelUniverseService.View view;
	/**
	 * Requested page; init clamps it to the pages that exist, so callers may pass any value.
	 */
	private int page;

	public AngelUniverseScreen(Screen parent, AngelUniverseService.View view, int page) {
		super(Component.m_237113_("Angel Universes"));
		this.parent = parent;
		this.view = view;
		this.page = page;
	}

	public Screen parent() {
		return parent;
	}

	public int page() {
		return page;
	}

	@Override
	protected void m_7856_() {
		layout = KaiMenuLayout.panel(f_96543_, f_96544_, 420, 330, 70, 32);
		// Rows are held between 1 and 4, with three cells per row; with two rows perPage is 6, so
		// page 1 shows offices 6 to 11.
		int rows = Math.max(1, Math.min(4, layout.rows())), perPage = rows * 3;
		int pages = KaiMenuLayout.pageCount(view.offices().size(), perPage);
		// If pageCount gives 0, min(-1, page) followed by max(0, …) still leaves page at 0.
		page = Math.max(0, Math.min(pages - 1, page));
		for (int index = page * perPage; index < Math.min(view.offices().size(), (page + 1) * perPage); index++) {
			AngelUniverseService.Office office = view.offices().get(index);
			// Cell 4 on a page lands in row 1 (4 / 3), column 1 (4 % 3).
			int cell = index - page * perPage;
			String label
					= "U" + office.universe() + (office.universe() == view.current() ? " (yours)" : " " + office.trainer());
			AbstractWidget control = button(KaiMenuLayout.column(layout.row(cell / 3), cell % 3, 3, 6), label,
					() -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.AngelUniversePacket(office.universe())));
			// Disabled for the player's own universe, for any universe the server sent a refusal
			// for, and whenever the view marks selection unavailable.
			control.f_93623_ = view.available() && office.refusal().isEmpty() && office.universe() != view.current();
			control.m_257544_(Tooltip.m_257550_(Component.m_237113_("Universe " + office.universe() + " — " + office.trainer()
					+ "\nOccupied: " + office.occupied() + "/"
					+ (office.limit() == 0 ? "unlimited" : office.limit())
					+ "\n" + (office.refusal().isEmpty()
					? (view.stage() > 0 ? "Transfer while keeping earned progression." : "Take the Angel oath for this universe.")
					: office.refusal()))));
		}
		var footer = layout.footer();
		var row = new KaiMenuLayout.Rect(footer.x(), footer.y(), footer.width(), 20);
		button(KaiMenuLayout.column(row, 0, 3, 6), "Previous", () -> {
			page--;
			m_232761_();
		}).f_93623_ = page > 0;
		button(KaiMenuLayout.column(row, 1, 3, 6), "Next", () -> {
			page++;
			m_232761_();
		}).f_93623_ = page + 1 < pages;
		button(KaiMenuLayout.column(row, 2, 3, 6), "Back", this::m_7379_);
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float tick) {
		frame(g);
		int top = layout.frame().y();
		centered(g, "Angel Universes", top + 14, 0xFFFFA6C9);
		// A current value of 0 means the player holds no Angel office.
		centered(g, (view.current() == 0 ? "No Angel office" : "Universe " + view.current()) + " | Stage " + view.stage()
				+ " | Career " + view.career(), top + 32, 0xFFF8DFED);
		centered(g, view.message(), top + 48, 0xFFB8C0D0);
		super.m_88315_(g, mouseX, mouseY, tick);
	}

	@Override
	public void m_7379_() {
		f_96541_.m_91152_(parent);
	}
}
