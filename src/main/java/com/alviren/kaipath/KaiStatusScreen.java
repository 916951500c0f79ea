/*
 * Client-only status screen for the Kai path that shows one immutable KaiNetwork.KaiStatusData
 * snapshot and offers rank-dependent actions. m_7856_ and m_88315_ each pick one of two layouts
 * from UltraCreationGui.enabled(): a card layout built by initUltra/renderUltra, or a single
 * centred panel whose geometry comes from panelLeft/Right/Top/Bottom. Buttons either send a packet
 * over KaiNetwork.CHANNEL or open a sub-screen that receives this screen as its parent. On short
 * screens m_7856_ enlarges f_96543_/f_96544_ and stores layoutScale; rendering then scales the
 * pose stack by it, and every mouse handler divides its coordinates by it so hit tests match what
 * is drawn. Clicking and dragging over the uniform preview sets draggingPreview and
 * previewRotation, which the render methods use as the model's turn angle.
 */
package com.alviren.kaipath;

import com.alviren.kaipath.ultra.UltraUiAccess;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class KaiStatusScreen extends Screen {
    /**
     * Vertical offsets in pixels, measured down from the top of the profile card (y + 55 in
     * renderUltra), for the emblem, text lines and uniform preview.
     */
    record ProfileLayout(int emblemY, int emblemRadius, int headingY, int subtitleY,
                             int detailsY, int previewTitleY, int previewBaseY, int previewHintY) {}

    /**
     * Used when the Ultra add-on is installed: it leaves room at the top of the card for the
     * universe emblem.
     */
    static final ProfileLayout PROFILE = new ProfileLayout(36, 25, 69, 83, 100, 195, 245, 254);
    /**
     * Used without the add-on: emblem values are zero, since the emblem is only drawn when
     * ultraInstalled is true, and the text starts higher.
     */
    private static final ProfileLayout STANDALONE_PROFILE = new ProfileLayout(0, 0, 18, 34, 58, 159, 245, 254);
    /**
     * Colours are ARGB; the F2 alpha gives the panel fill slight transparency, while the other
     * constants are fully opaque.
     */
    private static final int PANEL = 0xF20F1726;
    private static final int PANEL_2 = 0xFF182235;
    private static final int PINK = 0xFFFFA6C9;
    private static final int PALE_PINK = 0xFFFFD7E7;
    private static final int MUTED = 0xFFB8C0D0;
    private static final int GOOD = 0xFFFFC5DC;
    /**
     * Source of every displayed value and every choice of which buttons exist; it is read in
     * m_7856_ and again on each frame.
     */
    private final KaiNetwork.KaiStatusData data;
    private final boolean ultraInstalled;
    /**
     * True from a left click inside the preview area until any mouse release; while true the
     * preview uses previewRotation instead of following the cursor.
     */
    private boolean draggingPreview;
    /**
     * Adds up horizontal drag distance times two and is only applied while dragging, so on release
     * the model returns to following the mouse.
     */
    private float previewRotation;
    /**
     * Universe seat (1 to 12) under the cursor in the current frame, or 0; renderUltra sets it and
     * m_88315_ reads it afterwards to draw the tooltip.
     */
    private int hoveredUniverse;
    /**
     * Factor at most 1.0 by which the layout is drawn; stays 1.0 unless m_7856_ finds a short
     * screen.
     */
    private double layoutScale = 1.0;

    /**
     * Reads whether the Ultra add-on is installed from UltraCompatConfig; the package-level
     * constructor lets the flag be passed directly.
     */
    public KaiStatusScreen(KaiNetwork.KaiStatusData data) {
        this(data, UltraCompatConfig.installed());
    }

    KaiStatusScreen(KaiNetwork.KaiStatusData data, boolean ultraInstalled) {
        super(Component.m_237113_("DMZ Ultra: Kai Path"));
        this.data = data;
        this.ultraInstalled = ultraInstalled;
    }

    /**
     * Sizes the layout and adds the buttons, either through initUltra or through the classic stack
     * anchored to panelBottom().
     */
    @Override
    protected void m_7856_() {
        // On short screens, enlarge the virtual screen size so the layout is drawn scaled down
        layoutScale = f_96544_ < 310 ? Math.min(1.0, f_96544_ / 350.0) : 1.0;
        // Dividing both extents by the scale makes the layout plan for a larger virtual screen.
        // With scale 0.8, f_96544_ 280 becomes 350 and f_96543_ 480 becomes 600; the pose scale in
        // m_88315_ then shrinks this back to fit.
        if (layoutScale < 1.0) {
            f_96543_ = (int) Math.floor(f_96543_ / layoutScale);
            f_96544_ = (int) Math.floor(f_96544_ / layoutScale);
        }
        // The Ultra layout places its own buttons, so returning here stops the classic buttons
        // from being added as well.
        if (UltraCreationGui.enabled()) {
            initUltra();
            return;
        }
        // Classic buttons span the panel with a 22-pixel margin on each side and are stacked
        // upward from the panel bottom in 26-pixel steps (34, 60, 86 … 190 above it).
        int left = panelLeft(), right = panelRight(), bottom = panelBottom();
        int buttonX = left + 22, buttonW = right - left - 44;
        // Complete Training and the appointment button share the slot 112 above the bottom; they
        // don't overlap because one needs CANDIDATE and addAppointmentButton returns unless the
        // rank is TRAINING.
        if (data.rank() == KaiRank.CANDIDATE) {
            m_142416_(KaiButton.create(Component.m_237113_("Complete Training"), b -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestTrainingPromotionPacket()), buttonX, bottom - 112, buttonW, 20));
        }
        addAppointmentButton(buttonX, bottom - 112, buttonW, 20);
        addDivineButtons(buttonX, bottom - 190, buttonW, 20);
        // Tier 2 is labelled "Unbound"; any positive tier adds the toggle, which sends a packet
        // and leaves the label's ON/OFF to the next snapshot.
        if (data.divinePotentialTier() > 0) m_142416_(KaiButton.create(Component.m_237113_((data.divinePotentialTier() == 2 ? "Divine Potential Unbound" : "Divine Potential") + ": " + (data.divinePotentialActive() ? "ON" : "OFF")), b -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.ToggleDivinePotentialPacket()), buttonX, bottom - 164, buttonW, 20));
        if (KaiOutfit.canWear(data.rank(), data.corruptKai())) addOutfitAndGravityButtons(buttonX, bottom - 138, buttonW, 20);
        // The lifeform and resign buttons need a rank other than NONE and DISQUALIFIED, and both
        // open screens that get this screen as parent.
        if (data.rank() != KaiRank.NONE && data.rank() != KaiRank.DISQUALIFIED) m_142416_(KaiButton.create(Component.m_237113_("Select Creation Lifeform"), b -> f_96541_.m_91152_(new CreationSelectScreen(this)), buttonX, bottom - 86, buttonW, 20));
        if (data.rank() != KaiRank.NONE && data.rank() != KaiRank.DISQUALIFIED) m_142416_(KaiButton.create(Component.m_237113_("Resign Kai Path"), b -> f_96541_.m_91152_(new ResignConfirmScreen(this)), buttonX, bottom - 60, buttonW, 20));
        m_142416_(KaiButton.create(Component.m_237113_("Close"), b -> this.m_7379_(), buttonX, bottom - 34, buttonW, 20));
    }

    /**
     * Draws either the Ultra layout or the classic panel inside a pose push/pop scaled by
     * layoutScale, converting the mouse into layout coordinates first.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // hoveredUniverse is cleared before renderUltra so a seat is only highlighted when the
        // cursor is over it in this frame.
        if (UltraCreationGui.enabled()) {
            hoveredUniverse = 0;
            g.m_280168_().m_85836_();
            g.m_280168_().m_85841_((float) layoutScale, (float) layoutScale, 1.0F);
            renderUltra(g, scaledMouse(mouseX), scaledMouse(mouseY), partialTick);
            g.m_280168_().m_85849_();
            // The tooltip is drawn after the pop and with the unscaled mouse, so it appears at the
            // real cursor at normal size.
            if (hoveredUniverse > 0) {
                g.m_280666_(f_96547_, universeTooltip(hoveredUniverse), mouseX, mouseY);
            }
            return;
        }
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_((float) layoutScale, (float) layoutScale, 1.0F);
        mouseX = scaledMouse(mouseX);
        mouseY = scaledMouse(mouseY);
        // Drawn first so that the panel fills that follow are layered on top.
        this.m_280273_(g);
        int left = panelLeft(), right = panelRight(), top = panelTop(), bottom = panelBottom();
        if (UltraCreationGui.enabled()) {
            UltraCreationGui.panel(g, left, top, right - left, bottom - top);
        } else {
            g.m_280509_(left, top, right, bottom, PANEL);
            g.m_280509_(left, top, left + 5, bottom, PINK);
            g.m_280509_(left, top, right, top + 5, PINK);
            g.m_280509_(right - 2, top, right, bottom, 0xFF536078);
            g.m_280509_(left, bottom - 2, right, bottom, 0xFF536078);
        }
        int cx = (left + right) / 2;
        UltraCreationGui.header(g, left + 14, top + 11, right - left - 28);
        g.m_280137_(f_96547_, "DMZ Ultra: Kai Path", cx, top + 23, 0xFFFFFFFF);
        // The universe emblem sits near the top-right corner and only appears when the Ultra
        // add-on is installed.
        if (ultraInstalled) KaiUniverseEmblem.draw(g, f_96547_, right - 42, top + 35, 24, data.officeUniverse());
        g.m_280509_(left + 16, top + 66, right - 16, top + 70, 0xFFB76E8D);

        // DISQUALIFIED shows only a message: corrupt Kai get an outfit hint, others get the
        // revocation text, and no stats are shown.
        if (data.rank() == KaiRank.DISQUALIFIED) {
            g.m_280137_(f_96547_, data.corruptKai() ? "Corrupt Kai" : "Disqualified from the Kai Path", cx, top + 112, PINK);
            g.m_280509_(left + 52, top + 145, right - 52, top + 147, 0xFF6F4259);
            if (data.corruptKai()) {
                g.m_280137_(f_96547_, "Your Kai office is revoked, but your Corrupt Kai path remains.", cx, top + 190, 0xFFE9EDF5);
                g.m_280137_(f_96547_, "Customize and wear your Kai uniform from the outfit button.", cx, top + 225, 0xFFD9E1EF);
            } else {
                g.m_280137_(f_96547_, "Your Supreme Kai office has been revoked.", cx, top + 190, 0xFFE9EDF5);
                g.m_280137_(f_96547_, "You failed to uphold the responsibilities entrusted to you as a Supreme Kai", cx, top + 225, 0xFFD9E1EF);
                g.m_280137_(f_96547_, "and can no longer walk the path of the Kais.", cx, top + 243, 0xFFD9E1EF);
                g.m_280137_(f_96547_, "Old Kai will no longer accept you as a candidate.", cx, top + 290, MUTED);
            }
            // The early return still calls super and pops the pose stack; skipping either would
            // leave the widgets undrawn or the stack unbalanced.
            super.m_88315_(g, mouseX, mouseY, partialTick);
            g.m_280168_().m_85849_();
            return;
        }

        g.m_280056_(f_96547_, "Rank: " + displayRank(), left + 22, top + 87, 0xFFE9EDF5, false);
        g.m_280056_(f_96547_, "Divine office: " + officeText(), left + 22, top + 108, 0xFFD9E1EF, false);
        if (data.rank() == KaiRank.SUPREME_KAI) {
            g.m_280056_(f_96547_, "God of Destruction: " + data.destroyerName(), left + 22, top + 129, 0xFFD9E1EF, false);
            g.m_280056_(f_96547_, "Divine Bond: " + data.divineBond() + "/100    Life Link: " + (data.lifeLinkActive() ? "Active" : "Inactive") + "    Shared Fate: " + (data.sharedFateActive() ? "Active" : "Not yet established"), left + 22, top + 148, 0xFFD9E1EF, false);
        } else {
            g.m_280056_(f_96547_, "Candidates: " + data.candidateCount() + "/" + data.candidateMax() + "    Appointments: " + data.supremeCount() + "/1    Kai in Training: " + data.trainingCount() + "/4", left + 22, top + 129, 0xFFD9E1EF, false);
        }

        // Supreme Kai show two more text lines, so their bar starts at 180 instead of 161;
        // candidates get no bar, and their trial boxes move up to barY.
        int barL = left + 22, barR = right - 22, barY = top + (data.rank() == KaiRank.SUPREME_KAI ? 180 : 161);
        if (data.rank() != KaiRank.CANDIDATE) {
            g.m_280509_(barL, barY, barR, barY + 28, 0xFF211B29);
            // The fill width scales with the percentage: on a 700-wide bar, 77 percent fills 700 *
            // 77 / 100 = 539 pixels.
            int training = trainingPercent();
            if (training > 0) {
                g.m_280509_(barL, barY, barL + (barR - barL) * training / 100, barY + 28, 0xFF6F4259);
            }
            g.m_280137_(f_96547_, "Training " + training + "/100", cx, barY + 10, 0xFFFFFFFF);
            barY += 44;
        }

        // The three boxes use the same x positions. With a 750-wide panel, (750 - 52) / 3 = 232,
        // so they start at left + 22, left + 254 and right - 254, each 224 wide.
        if (data.rank() == KaiRank.TRAINING) {
            // Creation mastery counts the set bits among the low three of the mask against a fixed
            // 3: a mask of 0b1101 gives 0b101, so 2.
            drawTrialBox(g, left + 22, barY, "Creation Mastery", Integer.bitCount(data.creationMasteryMask() & 7), 3);
            drawTrialBox(g, left + 22 + (right - left - 52) / 3, barY, "Restoration Mastery", data.promotion().restorationDone(data.restorationMasteryMask()), data.promotion().restorationTotal());
            drawTrialBox(g, right - 22 - (right - left - 52) / 3, barY, "Balance Mastery", data.promotion().balanceDone(data.balanceMasteryMask()), data.promotion().balanceTotal());
        } else if (data.rank() == KaiRank.SUPREME_KAI) {
            drawTrialBox(g, left + 22, barY, "Creation Duty", data.dutyCreation(), data.dutyCreationRequired());
            drawTrialBox(g, left + 22 + (right - left - 52) / 3, barY, "Restoration Duty", data.dutyRestoration(), data.dutyRestorationRequired());
            drawTrialBox(g, right - 22 - (right - left - 52) / 3, barY, "Balance Duty", data.dutyBalance(), data.dutyBalanceRequired());
        } else if (data.rank() != KaiRank.NONE) {
            drawTrialBox(g, left + 22, barY, "Creation", data.creationTrial(), data.promotion().creationTrialRequired());
            drawTrialBox(g, left + 22 + (right - left - 52) / 3, barY, "Restoration", data.restorationTrial(), data.promotion().restorationTrialRequired());
            drawTrialBox(g, right - 22 - (right - left - 52) / 3, barY, "Balance", data.balanceTrial(), data.promotion().balanceTrialRequired());
        }

        // The energy box and the two text lines below it are placed relative to barY, so they move
        // up or down with the rank-specific sections above.
        int energyY = barY + 52;
        g.m_280509_(left + 22, energyY, right - 22, energyY + 29, 0xFF211B29);
        g.m_280137_(f_96547_, "Creation Energy " + data.creationEnergy() + "/" + data.creationCap(), cx, energyY + 7, PALE_PINK);
        if (data.rank() != KaiRank.NONE) g.m_280137_(f_96547_, "Creation target: " + data.selectedCreation(), cx, energyY + 18, MUTED);

        // Two guidance lines chosen by rank; a rank not matched above, such as SUPREME_KAI, falls
        // to the duties branch.
        String line1, line2;
        if (data.rank() == KaiRank.NONE) {
            if (!data.buuSagaComplete()) {
                line1 = "REQUIREMENT: Complete the Buu Saga.";
                line2 = "Kai mentors will not begin divine training until your mortal trials are finished.";
            } else {
                line1 = "You have completed the Buu Saga and may be considered for Kai training.";
                line2 = "Speak with a Kai mentor if you wish to undertake the trials.";
            }
        } else if (data.rank() == KaiRank.CANDIDATE) {
            line1 = "Creation: " + data.creationTrial() + "/" + data.promotion().creationTrialRequired() + "  |  Restoration: " + data.restorationTrial() + "/" + data.promotion().restorationTrialRequired();
            line2 = "When all three are complete, return to a Kai mentor for formal training.";
        } else if (data.rank() == KaiRank.TRAINING) {
            line1 = "Creation Mastery: " + creationHpText() + " HP lifeforms. Required outcomes are shown above.";
            line2 = appointmentHint();
        } else if (data.supremeDutiesEnabled()) {
            // Duties count as complete only when all three counts reach their required values;
            // this also switches the timer label to the next cycle.
            boolean complete = data.dutyCreation() >= data.dutyCreationRequired() && data.dutyRestoration() >= data.dutyRestorationRequired() && data.dutyBalance() >= data.dutyBalanceRequired();
            line1 = complete ? "DIVINE DUTIES COMPLETE" : "Divine Duties Active";
            line2 = (complete ? "Next cycle: " : "Time remaining: ") + formatDutyTime(data.dutyRemainingTicks());
        } else {
            line1 = "Divine Duties Disabled";
            line2 = "";
        }
        g.m_280056_(f_96547_, line1, left + 22, energyY + 49, 0xFFE7EAF0, false);
        g.m_280056_(f_96547_, line2, left + 22, energyY + 68, MUTED, false);
        // The preview box goes right of the panel, 124 above and 24 below its centre, the same
        // area m_6375_ tests for clicks.
        if (showUniformPreview()) {
            int x = previewCenterX(), y = previewCenterY(), w = previewWidth();
            g.m_280509_(x - w / 2, y - 124, x + w / 2, y + 24, PANEL);
            g.m_280509_(x - w / 2, y - 124, x + w / 2, y - 122, PINK);
            g.m_280137_(f_96547_, "Uniform Preview", x, y - 115, PALE_PINK);
            if (f_96541_ != null && f_96541_.f_91074_ != null) {
                // While dragging, the turn angle is the accumulated rotation; otherwise it is the
                // horizontal cursor offset times 0.18, and the vertical angle uses an offset of 65
                // above the centre times 0.15.
                InventoryScreen.m_274545_(g, x, y, 48, draggingPreview ? previewRotation : (float) (x - mouseX) * .18F, (float) (y - 65 - mouseY) * .15F, f_96541_.f_91074_);
            }
            g.m_280137_(f_96547_, "Drag to rotate", x, y + 8, MUTED);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280168_().m_85849_();
    }

    /**
     * Floors after dividing. At scale 0.8, a mouse x of 100 becomes 125.
     */
    private int scaledMouse(double coordinate) {
        return (int) Math.floor(coordinate / layoutScale);
    }

    /**
     * The Ultra frame is at most 660 by 340 and keeps 8 pixels at each edge: with f_96543_ 600 it
     * is 584 wide, and ultraX is 8.
     */
    private int ultraW() { return Math.min(660, f_96543_ - 16); }
    private int ultraH() { return Math.min(340, f_96544_ - 16); }
    private int ultraX() { return (f_96543_ - ultraW()) / 2; }
    private int ultraY() { return (f_96544_ - ultraH()) / 2; }
    /**
     * Chooses which offsets renderUltra and previewCenterY use.
     */
    private ProfileLayout profileLayout() { return ultraInstalled ? PROFILE : STANDALONE_PROFILE; }
    /**
     * Without the emblem the preview can be drawn larger.
     */
    private int uniformPreviewScale() { return ultraInstalled ? 20 : 34; }
    /**
     * Builds the Ultra buttons in a column on the right two-thirds, starting with Close at the
     * bottom and moving bottom up by row + gap after each row.
     */
    private void initUltra() {
        int x = ultraX(), y = ultraY(), w = ultraW(), h = ultraH(), controlsX = x + w / 3 + 2, controlsW = w * 2 / 3 - 16, gap = ultraInstalled ? 2 : 3, bottom = y + h - (ultraInstalled ? 43 : 13);
        boolean active = data.rank() != KaiRank.NONE && data.rank() != KaiRank.DISQUALIFIED;
        // Reserves one row for whichever single rank-specific button applies: Complete Training
        // (candidate), appointment (training) or Divine Potential (supreme with a tier).
        boolean extra = data.rank() == KaiRank.CANDIDATE || data.rank() == KaiRank.TRAINING || (data.rank() == KaiRank.SUPREME_KAI && data.divinePotentialTier() > 0);
        int rows = 2 + (active ? 2 : 0) + (KaiOutfit.canWear(data.rank(), data.corruptKai()) ? 1 : 0) + (extra ? 1 : 0);
        // Without the add-on the row height fills the free space, clamped to 17..28. For TRAINING
        // with 6 rows and h 340: (340 - 13 - 198 - 3*5) / 6 = 19.
        int controlsTop = data.rank() == KaiRank.TRAINING ? 198 : 185, row = ultraInstalled ? 17 : Math.max(17, Math.min(28, (h - 13 - controlsTop - gap * (rows - 1)) / rows));
        m_142416_(KaiButton.create(Component.m_237113_("Close"), b -> m_7379_(), controlsX, bottom - row, controlsW, row)); bottom -= row + gap;
        if (active) {
            m_142416_(KaiButton.create(Component.m_237113_("Resign Kai Path"), b -> f_96541_.m_91152_(new ResignConfirmScreen(this)), controlsX, bottom - row, controlsW, row)); bottom -= row + gap;
            m_142416_(KaiButton.create(Component.m_237113_("Select Creation Lifeform"), b -> f_96541_.m_91152_(new CreationSelectScreen(this)), controlsX, bottom - row, controlsW, row)); bottom -= row + gap;
        }
        // The divine buttons row is added for every rank.
        addDivineButtons(controlsX, bottom - row, controlsW, row); bottom -= row + gap;
        if (KaiOutfit.canWear(data.rank(), data.corruptKai())) { addOutfitAndGravityButtons(controlsX, bottom - row, controlsW, row); bottom -= row + gap; }
        if (data.rank() == KaiRank.SUPREME_KAI && data.divinePotentialTier() > 0) {
            m_142416_(KaiButton.create(Component.m_237113_((data.divinePotentialTier() == 2 ? "Divine Potential Unbound" : "Divine Potential") + ": " + (data.divinePotentialActive() ? "ON" : "OFF")), b -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.ToggleDivinePotentialPacket()), controlsX, bottom - row, controlsW, row));
        }
        // The candidate button, the potential toggle and the appointment button all take the final
        // slot, which works because their rank conditions exclude each other.
        if (data.rank() == KaiRank.CANDIDATE) m_142416_(KaiButton.create(Component.m_237113_("Complete Training"), b -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestTrainingPromotionPacket()), controlsX, bottom - row, controlsW, row));
        addAppointmentButton(controlsX, bottom - row, controlsW, row);
    }

    /**
     * Only TRAINING gets this button. Its tooltip repeats the hint and the three mastery counts
     * worked out as in progressDone.
     */
    private void addAppointmentButton(int x, int y, int width, int height) {
        if (data.rank() != KaiRank.TRAINING) return;
        AbstractWidget button = KaiButton.create(Component.m_237113_("Seek Supreme Kai appointment"), b -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestSupremePromotionPacket()), x, y, width, height);
        button.m_257544_(Tooltip.m_257550_(Component.m_237113_(appointmentHint() + "\nCreation: " + Integer.bitCount(data.creationMasteryMask() & 7) + "/3 | Restoration: " + data.promotion().restorationDone(data.restorationMasteryMask()) + "/" + data.promotion().restorationTotal() + " | Balance: " + data.promotion().balanceDone(data.balanceMasteryMask()) + "/" + data.promotion().balanceTotal())));
        m_142416_(button);
    }

    /**
     * With the add-on the row is split in two halves with a 4-pixel gap; the Ledger needs a
     * non-corrupt Kai, while Divine Powers takes the right half whenever the add-on is installed.
     */
    private void addDivineButtons(int x, int y, int width, int height) {
        boolean ultra = ultraInstalled;
        if (ultra && !data.corruptKai()) m_142416_(KaiButton.create(Component.m_237113_("Kai Ledger"), b -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestKaiLedgerPacket(0)), x, y, width / 2 - 2, height));
        m_142416_(KaiButton.create(Component.m_237113_("Divine Powers"), b -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivinePowerActionPacket("menu")), ultra ? x + width / 2 + 2 : x, y, ultra ? width / 2 - 2 : width, height));
    }

    private void addOutfitAndGravityButtons(int x, int y, int width, int height) {
        // When gravity can't be changed, the outfit button takes the whole width.
        boolean gravity = PlanetGravityService.mayChange(data.rank());
        m_142416_(KaiButton.create(Component.m_237113_("Customize Kai Outfit"), b -> f_96541_.m_91152_(new KaiOutfitScreen(this)), x, y, gravity ? width / 2 - 2 : width, height));
        if (gravity) {
            m_142416_(KaiButton.create(Component.m_237113_("Planet Gravity"), b -> f_96541_.m_91152_(new PlanetGravityScreen(this)), x + width / 2 + 2, y, width / 2 - 2, height));
        }
    }

    private String creationHpText() { return data.promotion().creationHp1() + " / " + data.promotion().creationHp2() + " / " + data.promotion().creationHp3(); }

    /**
     * Checked in order, so a server with appointments disabled shows that message even if mastery
     * is done.
     */
    private String appointmentHint() {
        if (!data.promotion().appointmentsEnabled()) return "Supreme Kai appointments are disabled by the server.";
        if (!data.masteryComplete()) return "Complete the required Mastery trials, then return to a Kai mentor.";
        if (data.supremeCount() > 0) return "Your universe already has a Supreme Kai.";
        return "Mastery complete. Return to a Kai mentor for your appointment.";
    }

    /**
     * If UltraUiAccess.plate draws the card and returns true, that is used; otherwise three nested
     * rounded rectangles are drawn: the rim, the body and a header strip at most 12 high.
     */
    private void ultraCard(GuiGraphics g, int x, int y, int w, int h, int rim) {
        if (UltraUiAccess.plate(g, UltraUiAccess.kaiTheme(), x, y, w, h)) return;
        UltraCreationGui.rounded(g, x, y, w, h, 9, rim);
        UltraCreationGui.rounded(g, x + 2, y + 2, w - 4, h - 4, 8, 0xFF101426);
        UltraCreationGui.rounded(g, x + 4, y + 4, w - 8, Math.min(12, h - 8), 6, 0xFF242039);
    }

    private void ultraBar(GuiGraphics g, int x, int y, int w, int h, long amount, long max) {
        // The fraction passed to the themed bar is clamped to 0..1 and guards a zero maximum: 150
        // of 100 becomes 1.0, and max 0 divides by 1.
        if (UltraUiAccess.bar(g, UltraUiAccess.kaiTheme(), x, y, w, h, (float) Math.max(0, Math.min(1, (double) amount / Math.max(1, max))), 0xFFEB76BA)) return;
        UltraCreationGui.rounded(g, x, y, w, h, Math.min(6, h / 2), 0xFF9C5A8D);
        UltraCreationGui.rounded(g, x + 2, y + 2, w - 4, h - 4, Math.min(5, (h - 4) / 2), 0xFF0B1122);
        // Fallback fill width, in long arithmetic: w = 200, amount 50, max 100 gives 194 * 50 /
        // 100 = 97. An amount over max is capped first.
        int filled = (int) ((w - 6) * Math.max(0, Math.min(amount, max)) / Math.max(1, max));
        if (filled > 0) UltraCreationGui.rounded(g, x + 3, y + 3, filled, h - 6, Math.min(4, (h - 6) / 2), 0xFFEB76BA);
    }

    private void ultraText(GuiGraphics g, String value, int x, int y, int color) {
        g.m_280056_(f_96547_, value, x, y, color, false);
    }

    /**
     * Draws the Ultra layout: a profile card on the left third, progress and energy cards on the
     * right, then the preview and the universe strip.
     */
    private void renderUltra(GuiGraphics g, int mouseX, int mouseY, float tick) {
        this.m_280273_(g);
        int x = ultraX(), y = ultraY(), w = ultraW(), h = ultraH();
        UltraCreationGui.panel(g, x, y, w, h);
        UltraCreationGui.header(g, x + 12, y + 8, w - 24);
        g.m_280137_(f_96547_, "Supreme Kai Path", x + w / 2, y + 15, 0xFFFFB3D6);
        g.m_280137_(f_96547_, "DMZ Ultra: Kai Path", x + w / 2, y + 37, 0xFFDAD0EC);
        int top = y + 55;
        int profileX = x + 12, profileW = w / 3 - 20, midX = x + w / 3 + 2, midW = w * 2 / 3 - 16;
        int previewX = profileX, previewW = profileW;
        ProfileLayout profile = profileLayout();
        int previewH = Math.max(120, Math.min(145, h - 195));
        ultraCard(g, profileX, top, profileW, h - 68, 0xFFB967A2);
        // Uninitiated players and non-corrupt disqualified players get a single info card and an
        // early return; corrupt Kai go on to the full profile.
        if (data.rank() == KaiRank.NONE || (data.rank() == KaiRank.DISQUALIFIED && !data.corruptKai())) {
            ultraCard(g, midX, top, midW, 115, 0xFFB967A2);
            g.m_280137_(f_96547_, data.rank() == KaiRank.NONE ? "Begin the Supreme Kai Path" : "Kai Path Unavailable", midX + midW / 2, top + 17, 0xFFFFD7E7);
            g.m_280137_(f_96547_, data.rank() == KaiRank.NONE ? "Train with a Kai mentor to become a candidate." : "Your Kai office has been revoked.", midX + midW / 2, top + 48, 0xFFD9C4E5);
            g.m_280137_(f_96547_, data.rank() == KaiRank.NONE ? "Kai abilities unlock as you advance." : "Kai abilities are no longer available.", midX + midW / 2, top + 68, 0xFFB8AFCB);
            super.m_88315_(g, mouseX, mouseY, tick);
            return;
        }
        int cardH = 58;
        ultraCard(g, midX, top, midW, cardH, 0xFFB967A2);
        ultraCard(g, midX, top + cardH + 6, midW, cardH, 0xFFB967A2);
        // The emblem and the text lines below it are positioned by the ProfileLayout offsets, so
        // the standalone layout starts higher.
        if (ultraInstalled) KaiUniverseEmblem.draw(g, f_96547_, profileX + profileW / 2, top + profile.emblemY(), profile.emblemRadius(), data.officeUniverse());
        g.m_280137_(f_96547_, data.corruptKai() ? "CORRUPT KAI" : "SUPREME KAI", profileX + profileW / 2, top + profile.headingY(), 0xFFFFA6C9);
        // The Glind affinity subtitle needs f_96541_ to be non-null and GlindKaiAffinity.active to
        // accept f_96541_.f_91074_ for this rank.
        boolean glindAffinity = f_96541_ != null && GlindKaiAffinity.active(f_96541_.f_91074_, data.rank());
        g.m_280137_(f_96547_, glindAffinity ? "Glind Kai Affinity" : "Creation", profileX + profileW / 2, top + profile.subtitleY(), 0xFFD9C4E5);
        int tx = profileX + 7, ty = top + profile.detailsY();
        ultraText(g, "Rank: " + displayRank(), tx, ty, 0xFFECE7F3);
        ultraText(g, "Office: " + officeText(), tx, ty + 15, 0xFFFFB7D6);
        if (data.rank() == KaiRank.SUPREME_KAI) {
            ultraText(g, "Destroyer: " + data.destroyerName(), tx, ty + 30, 0xFFECE7F3);
            ultraText(g, "Bond: " + data.divineBond() + "/100", tx, ty + 45, 0xFFECE7F3);
            ultraText(g, "Life Link: " + (data.lifeLinkActive() ? "Active" : "Inactive"), tx, ty + 60, 0xFF8EE1DB);
            ultraText(g, "Shared Fate: " + (data.sharedFateActive() ? "Active" : "Pending"), tx, ty + 75, 0xFFD9C4E5);
        } else ultraText(g, "Kai training", tx, ty + 30, 0xFFD9C4E5);

        int dutyY = top;
        ultraText(g, data.rank() == KaiRank.TRAINING ? "Kai Mastery" : data.rank() == KaiRank.CANDIDATE ? "Candidate Trials" : "Kai Duties", midX + 11, dutyY + 7, 0xFFFFD7E7);
        int tileY = dutyY + 20, tileW = (midW - 30) / 3;
        String[] names = {"Creation", "Restoration", "Balance"};
        // Both arrays hold Creation, Restoration and Balance in that order, to match names[i] and
        // the tile colours.
        int[] done = progressDone(), total = progressRequired();
        for (int i = 0; i < 3; i++) {
            int xx = midX + 9 + i * (tileW + 6);
            UltraCreationGui.rounded(g, xx, tileY, tileW, Math.max(13, cardH - 27), 5, i == 0 ? 0xFF5D294F : i == 1 ? 0xFF1A3A5C : 0xFF413263);
            g.m_280509_(xx + 4, tileY + 5, xx + 6, tileY + 7, i == 0 ? 0xFFFFA6C9 : i == 1 ? 0xFF81C9FA : 0xFFC3A7F7);
            g.m_280137_(f_96547_, names[i], xx + tileW / 2, tileY + 2, 0xFFE8D7F1);
            if (cardH >= 49) g.m_280137_(f_96547_, done[i] + "/" + total[i], xx + tileW / 2, tileY + 14, 0xFFFFFFFF);
        }
        int energyY = top + cardH + 6;
        ultraText(g, "Creation Energy", midX + 11, energyY + 8, 0xFFFFD7E7);
        g.m_280056_(f_96547_, data.creationEnergy() + "/" + data.creationCap(), midX + midW - 75, energyY + 8, 0xFFECE7F3, false);
        ultraBar(g, midX + 12, energyY + 23, midW - 24, 12, data.creationEnergy(), data.creationCap());
        g.m_280137_(f_96547_, "Target: " + data.selectedCreation(), midX + midW / 2, energyY + 40, 0xFFC7B8D7);

        if (data.rank() == KaiRank.TRAINING) {
            g.m_280137_(f_96547_, "Mastery Requirements", previewX + previewW / 2, top + 155, 0xFFFFD7E7);
            g.m_280137_(f_96547_, creationHpText() + " HP", previewX + previewW / 2, top + 173, 0xFFB8AFCB);
            // The appointment hint is fitted to midW - 22 through f_96547_.m_92834_ and drawn just
            // below the energy card.
            ultraText(g, f_96547_.m_92834_(appointmentHint(), midW - 22), midX + 11, energyY + cardH + 8, 0xFFFFD7E7);
        } else if (data.rank() == KaiRank.SUPREME_KAI) {
            g.m_280137_(f_96547_, "Uniform Preview", previewX + previewW / 2, top + profile.previewTitleY(), 0xFFFFD7E7);
        }
        if (showUniformPreview()) {
            int px = previewX + previewW / 2, py = top + profile.previewBaseY();
            // showUniformPreview has already checked that f_96541_ and f_96541_.f_91074_ are
            // non-null before it is dereferenced here.
            InventoryScreen.m_274545_(g, px, py, uniformPreviewScale(), (draggingPreview ? previewRotation : (float) (px - mouseX) * .18F), (float) (py - 50 - mouseY) * .15F, f_96541_.f_91074_);
        }
        if (showUniformPreview()) g.m_280137_(f_96547_, "Drag to rotate", previewX + previewW / 2, top + profile.previewHintY(), 0xFFB8AFCB);

        // Each seat is both drawn and hit-tested with universeSeat, so the hover area matches the
        // chip; the themed chip replaces the rounded fallback when UltraUiAccess.chip returns
        // true.
        if (ultraInstalled) {
            int stripY = y + h - 35;
            ultraText(g, "Universes", midX + 5, stripY + 8, 0xFFD9C4E5);
            int selectedUniverse = data.officeUniverse();
            for (int n = 1; n <= 12; n++) {
                var seat = universeSeat(n);
                int xx = seat.x(), seatW = seat.width(), rim = n == selectedUniverse ? 0xFFF4A5D7 : 0xFF705779;
                if (!UltraUiAccess.chip(g, UltraUiAccess.kaiTheme(), xx, stripY + 3, seatW, 21, n == selectedUniverse)) {
                    UltraCreationGui.rounded(g, xx, stripY + 3, seatW, 21, 4, rim);
                    UltraCreationGui.rounded(g, xx + 2, stripY + 5, seatW - 4, 17, 3, n == selectedUniverse ? 0xFF805B9C : 0xFF171729);
                }
                g.m_280137_(f_96547_, Integer.toString(n), xx + seatW / 2, stripY + 9, n == selectedUniverse ? 0xFFFFFFFF : 0xFFCEB7D8);
                // Seats don't overlap, so at most one seat sets hoveredUniverse in a frame.
                if (seat.contains(mouseX, mouseY)) hoveredUniverse = n;
            }
        }
        super.m_88315_(g, mouseX, mouseY, tick);
    }

    /**
     * Repeats renderUltra's midX/midW formulas. y is ultraY + ultraH - 32, which equals stripY +
     * 3. With ultraW 660, seatsW = 424 - 84 = 340 and seatW = (340 - 22) / 12 = 26, so seat n
     * starts at seatsX + (n - 1) * 28.
     */
    private com.alviren.kaipath.KaiMenuLayout.Rect universeSeat(int universe) {
        int midX = ultraX() + ultraW() / 3 + 2, midW = ultraW() * 2 / 3 - 16;
        int seatsX = midX + 79, seatsW = midW - 84, gap = 2, seatW = Math.max(8, (seatsW - gap * 11) / 12);
        return new com.alviren.kaipath.KaiMenuLayout.Rect(seatsX + (universe - 1) * (seatW + gap), ultraY() + ultraH() - 32, seatW, 21);
    }

    private List<Component> universeTooltip(int universe) {
        // Uses the first roster entry for the universe; if the server sent none, two fallback
        // lines are shown instead.
        Optional<KaiUniverseRoster> roster = data.universes().stream().filter(entry -> entry.universe() == universe).findFirst();
        List<String> lines = roster.map(KaiUniverseRoster::tooltipLines).orElseGet(() -> List.of("Universe " + universe, "Roster unavailable from this server."));
        // The cast widens the stream so toList yields List<Component> for the tooltip call.
        return lines.stream().map(Component::m_237113_).map(Component.class::cast).toList();
    }

    /**
     * Progress for the three tiles: mastery counts for TRAINING, duty counts for SUPREME_KAI, and
     * trial counts for every other rank.
     */
    private int[] progressDone() {
        if (data.rank() == KaiRank.TRAINING) return new int[]{Integer.bitCount(data.creationMasteryMask() & 7), data.promotion().restorationDone(data.restorationMasteryMask()), data.promotion().balanceDone(data.balanceMasteryMask())};
        if (data.rank() == KaiRank.SUPREME_KAI) return new int[]{data.dutyCreation(), data.dutyRestoration(), data.dutyBalance()};
        return new int[]{data.creationTrial(), data.restorationTrial(), data.balanceTrial()};
    }

    /**
     * Totals to match progressDone; TRAINING creation is fixed at 3, the number of mask bits
     * counted.
     */
    private int[] progressRequired() {
        if (data.rank() == KaiRank.TRAINING) return new int[]{3, data.promotion().restorationTotal(), data.promotion().balanceTotal()};
        if (data.rank() == KaiRank.SUPREME_KAI) return new int[]{data.dutyCreationRequired(), data.dutyRestorationRequired(), data.dutyBalanceRequired()};
        return new int[]{data.promotion().creationTrialRequired(), data.promotion().restorationTrialRequired(), data.promotion().balanceTrialRequired()};
    }

    /**
     * The preview needs a Supreme Kai who has the uniform and a non-null f_96541_ and
     * f_96541_.f_91074_; every preview draw and the click test depend on this check.
     */
    private boolean showUniformPreview() { return data.rank() == KaiRank.SUPREME_KAI && data.supremeUniform() && f_96541_ != null && f_96541_.f_91074_ != null; }
    /**
     * In the Ultra layout the width follows the profile column, at least 50; otherwise it is
     * f_96543_ / 7 clamped to 100..158.
     */
    private int previewWidth() { if (UltraCreationGui.enabled()) return Math.max(50, ultraW() / 3 - 30); return Math.min(158, Math.max(100, f_96543_ / 7)); }
    private int unusedPreviewWidth() { return Math.min(158, Math.max(100, f_96543_ / 7)); }
    /**
     * In the classic layout the preview is centred in the space right of the panel, which
     * panelLeft widens by moving left while the preview is shown.
     */
    private int previewCenterX() { if (UltraCreationGui.enabled()) return ultraX() + 12 + previewWidth() / 2; return panelRight() + (f_96543_ - panelRight()) / 2; }
    /**
     * In the Ultra layout this matches py in renderUltra: ultraY + 55 plus the profile's
     * previewBaseY.
     */
    private int previewCenterY() { if (UltraCreationGui.enabled()) return ultraY() + 55 + profileLayout().previewBaseY(); return f_96544_ / 2 + 50; }
    /**
     * A left click inside the preview starts dragging and is consumed. The area reaches up 124 in
     * the classic layout, or in the Ultra layout 2.2 times the preview scale (44 or 74), and 24
     * below the centre.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { mouseX /= layoutScale; mouseY /= layoutScale; if (button == 0 && showUniformPreview() && mouseX >= previewCenterX() - previewWidth()/2 && mouseX <= previewCenterX() + previewWidth()/2 && mouseY >= previewCenterY() - (UltraCreationGui.enabled() ? (int) (uniformPreviewScale() * 2.2) : 124) && mouseY <= previewCenterY() + 24) { draggingPreview = true; return true; } return super.m_6375_(mouseX, mouseY, button); }
    /**
     * Drags are passed on with scaled coordinates unless a preview drag is active, in which case
     * each scaled pixel of dragX turns the model 2 units.
     */
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { mouseX /= layoutScale; mouseY /= layoutScale; dragX /= layoutScale; dragY /= layoutScale; if (draggingPreview && button == 0) { previewRotation += (float) dragX * 2.0F; return true; } return super.m_7979_(mouseX, mouseY, button, dragX, dragY); }
    /**
     * Any button release ends a preview drag before the event is passed on.
     */
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { mouseX /= layoutScale; mouseY /= layoutScale; draggingPreview = false; return super.m_6348_(mouseX, mouseY, button); }
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) { return super.m_6050_(mouseX / layoutScale, mouseY / layoutScale, delta); }

    /**
     * Box width comes from the classic panel width, not from x, so the three boxes line up with
     * the offsets used in m_88315_; done is capped at required in the text.
     */
    private void drawTrialBox(GuiGraphics g, int x, int y, String label, int done, int required) {
        int w = (panelRight() - panelLeft() - 52) / 3 - 8;
        boolean complete = done >= required;
        g.m_280509_(x, y, x + w, y + 30, complete ? 0xFF4A3440 : PANEL_2);
        String text = label + " " + Math.min(done, required) + "/" + required + (complete ? " - COMPLETE" : "");
        g.m_280137_(f_96547_, text, x + w / 2, y + 11, complete ? GOOD : 0xFFD3D8E2);
    }

    /**
     * Candidates go from 0 to 60, trainees from 60 to 100, and every other rank except NONE shows
     * 100.
     */
    private int trainingPercent() {
        if (data.rank() == KaiRank.NONE) return 0;
        // Creation gives up to 40 (25 trials), restoration 15 (3 trials) and balance 5; example
        // 10, 1, 0 gives 16 + 5 + 0 = 21, and the sum is capped at 60.
        if (data.rank() == KaiRank.CANDIDATE) return (int) Math.min(60, (long) data.creationTrial() * 40 / 25 + (long) data.restorationTrial() * 15 / 3 + (data.balanceTrial() > 0 ? 5 : 0));
        if (data.rank() == KaiRank.TRAINING) {
            int done = Integer.bitCount(data.creationMasteryMask() & 7) + data.promotion().restorationDone(data.restorationMasteryMask()) + data.promotion().balanceDone(data.balanceMasteryMask());
            // With totals of 3 + 2 + 2 and 3 done, 60 + 120 / 7 = 77; all done gives 100.
            return 60 + done * 40 / (3 + data.promotion().restorationTotal() + data.promotion().balanceTotal());
        }
        return 100;
    }

    /**
     * Assumes 20 ticks per second and shows two units at most: 75000 ticks is 3750 s, shown as "1h
     * 2m"; 1300 ticks shows "1m 5s"; negative ticks show "0s".
     */
    private String formatDutyTime(long ticks) { long seconds = Math.max(0, ticks / 20); long hours = seconds / 3600; long minutes = (seconds % 3600) / 60; long secs = seconds % 60; if (hours > 0) return hours + "h " + minutes + "m"; if (minutes > 0) return minutes + "m " + secs + "s"; return secs + "s"; }
    /**
     * Corrupt status takes priority over the rank name.
     */
    private String displayRank() { return data.corruptKai() ? "Corrupt Kai" : data.rank() == KaiRank.NONE ? "Uninitiated" : data.rankName(); }
    /**
     * Only 1..12 count as an office; 0 or any other value shows "Unappointed".
     */
    private String officeText() { return data.officeUniverse() >= 1 && data.officeUniverse() <= 12 ? "Universe " + data.officeUniverse() : "Unappointed"; }
    /**
     * Centres a panel up to 750 wide and shifts it left by up to 90 for the preview. With f_96543_
     * 1000: 500 - 375 = 125, or 125 - 90 = 35 with the preview shown.
     */
    private int panelLeft() { return Math.max(16, f_96543_ / 2 - Math.min(375, f_96543_ / 2 - 20) - (showUniformPreview() ? Math.min(90, Math.max(0, (f_96543_ - 820) / 2)) : 0)); }
    /**
     * The right edge is kept 16 from the screen edge: f_96543_ 400 gives left 20 and right
     * min(384, 20 + 360) = 380.
     */
    private int panelRight() { return Math.min(f_96543_ - 16, panelLeft() + Math.min(750, f_96543_ - 40)); }
    /**
     * The panel is at most 730 tall with at least 10 above it; f_96544_ 350 gives top 10 and,
     * through panelBottom, bottom 340.
     */
    private int panelTop() { return Math.max(10, f_96544_ / 2 - Math.min(365, f_96544_ / 2 - 10)); }
    private int panelBottom() { return f_96544_ - panelTop(); }
    @Override public boolean m_7043_() { return false; }
}
