/*
 * Shows a KaiLedgerSnapshot as five tabs. The rows of the current tab appear as a paged list of
 * buttons on the left, and the selected row's wrapped detail text scrolls on the right. The fields
 * tab, selected, page and detailScroll persist between m_7856_ passes. Each button updates them
 * and calls m_232761_, and m_7856_ then refilters entries and places the buttons again from those
 * fields. Refresh and the universe arrows only send a RequestKaiLedgerPacket; the displayed
 * snapshot changes only when receive is given a new one.
 */
package com.alviren.kaipath;

import com.alviren.kaipath.ultra.internal.UltraWidgetReflect;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class KaiLedgerScreen extends Screen {
    private static final String[] TABS = {"Universe", "Worlds", "Appeals", "Kai Roster", "History"};
    /**
     * tab matches Row.tab. selected indexes entries, not snapshot.rows. page is always recomputed
     * from selected, so navigation moves selected to the first row of the target page.
     */
    private KaiLedgerSnapshot snapshot; private final Screen parent; private int tab; private int selected; private int page; private int detailScroll; private KaiLedgerLayout layout;
    private List<KaiLedgerSnapshot.Row> entries = List.of();
    public KaiLedgerScreen(KaiLedgerSnapshot snapshot, Screen parent) { super(Component.m_237113_("Kai Ledger")); this.snapshot = snapshot; this.parent = parent; }
    public static void receive(KaiLedgerSnapshot snapshot) {
        Minecraft mc = Minecraft.m_91087_();
        // Reusing an open ledger keeps its tab, selection and scroll, and its original parent.
        if (mc.f_91080_ instanceof KaiLedgerScreen ledger) { ledger.snapshot = snapshot; ledger.m_232761_(); }
        else mc.m_91152_(new KaiLedgerScreen(snapshot, mc.f_91080_));
    }

    @Override protected void m_7856_() {
        m_169413_(); layout = KaiLedgerLayout.fit(f_96543_,f_96544_); int left = layout.left(); int rows = layout.rowsPerPage();
        // If entries is empty, min gives -1 and max lifts it to 0, which is why later code checks
        // isEmpty before get. If a new snapshot has fewer rows, a selection of 9 with 4 entries
        // becomes 3.
        entries = snapshot.rows().stream().filter(r -> r.tab() == tab).toList(); selected = Math.max(0, Math.min(selected,entries.size()-1));
        // With 4 rows per page, selected 9 gives page 2, so the list shows indices 8 to 11.
        page = selected / rows;
        for (int i=0;i<TABS.length;i++) { int t=i; button((tab==i?"> ":"")+TABS[i], left+10+i*layout.tabWidth(), layout.tabsY(), layout.tabWidth()-4, 18, () -> { tab=t; detailScroll=0; page=0; selected=0; m_232761_(); }); }
        // The y offset uses i%rows, so the first row of every page sits at bodyY.
        for (int i=page*rows;i<Math.min(entries.size(),page*rows+rows);i++) { int index=i; var row=entries.get(i); button((selected==i?"> ":"")+row.title(), left+10, layout.bodyY()+(i%rows)*20, layout.listWidth(), 18, () -> { selected=index; detailScroll=0; m_232761_(); }); }
        button("<", left+10, layout.navigationY(), 24, 18, () -> { if (page>0) { selected=(page-1)*rows; detailScroll=0; m_232761_(); } });
        // A next page exists only if (page+1)*rows<size. With 4 rows and 8 entries on page 1, 8<8
        // is false, so the button does nothing.
        button(">", left+layout.listWidth()-14, layout.navigationY(), 24, 18, () -> { if ((page+1)*rows<entries.size()) { selected=(page+1)*rows; detailScroll=0; m_232761_(); } });
        // Only an appealable selected row gets this button. Its lambda reads the selected row
        // again at click time.
        if (!entries.isEmpty() && entries.get(selected).appealable()) button("Submit appeal ("+snapshot.appealCost()+" CE)", layout.detailX(), layout.navigationY(), layout.detailWidth(), 18, () -> { var row=entries.get(selected); f_96541_.m_91152_(new AppealConfirm(this,row)); });
        // The footer splits into equal slots: Refresh takes the first slot and Back the last,
        // while operators also get the universe arrows in between. At width 407, each of 4 slots
        // is 96 px and each button is 90 px.
        int slots = snapshot.operator() ? 4 : 2;
        int slotWidth = (layout.width() - 20) / slots;
        button("Refresh", left + 10, layout.footerY(), slotWidth - 6, 18, () -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestKaiLedgerPacket(snapshot.universe())));
        button("Back", left + 10 + (slots - 1) * slotWidth, layout.footerY(), slotWidth - 6, 18, this::m_7379_);
        if (snapshot.operator()) {
            button("U <", left + 10 + slotWidth, layout.footerY(), slotWidth - 6, 18, () -> changeUniverse(-1));
            button("U >", left + 10 + 2 * slotWidth, layout.footerY(), slotWidth - 6, 18, () -> changeUniverse(1));
        }
    }

    /**
     * Wraps across 1..12; for example, universe 1 with delta -1 gives floorMod(-1,12)=11, then 12.
     */
    private void changeUniverse(int delta) {
        // Universes are numbered 1..12 and wrap around
        int next = Math.floorMod(snapshot.universe() - 1 + delta, 12) + 1;
        // The view state is reset before the request, so the next snapshot given to receive starts
        // on its first row and page.
        detailScroll = 0;
        selected = 0;
        page = 0;
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestKaiLedgerPacket(next));
    }
    /**
     * Shortens the label to fit w-12 px, using at least 1 px. When the text had to be cut, the
     * full text is attached as a tooltip.
     */
    private void button(String text,int x,int y,int w,int h,Runnable run){String label=UltraWidgetReflect.fitLabel(f_96547_,text,Math.max(1,w-12));AbstractWidget widget=KaiButton.create(Component.m_237113_(label),b->run.run(),x,y,w,h);m_142416_(widget);if(!label.equals(text)){widget.m_257544_(Tooltip.m_257550_(Component.m_237113_(text)));}}

    @Override public void m_88315_(GuiGraphics g,int mouseX,int mouseY,float tick) {
        m_280273_(g); int left=layout.left(), top=layout.top(), rows=layout.rowsPerPage();
        UltraCreationGui.panel(g,left,top,layout.width(),layout.height());
        g.m_280137_(f_96547_,"Kai Ledger - Universe "+snapshot.universe(),left+layout.width()/2,top+10,0xFFFFA6C9);
        // Locale.ROOT keeps a '.' decimal separator, so a balance of 37.5 shows as "Balance 37.50
        // / 100 | ...".
        String summary = String.format(Locale.ROOT, "Balance %.2f / 100 | %s", snapshot.balance(), snapshot.balanceSource());
        g.m_280137_(f_96547_, UltraWidgetReflect.fitLabel(f_96547_, summary, layout.width() - 20), left + layout.width() / 2, top + 26, 0xFFD9C4E5);
        g.m_280509_(layout.detailX()-12,layout.bodyY()-4,layout.detailX()-10,layout.navigationY()+20,0xFF705779);
        // Ceiling division gives the page count: 9 entries at 4 per page gives (9+3)/4=3. No
        // entries still shows 1/1.
        g.m_280137_(f_96547_,""+(page+1)+"/"+Math.max(1,(entries.size()+rows-1)/rows),left+10+layout.listWidth()/2,layout.navigationY()+5,0xFFB8C0D0);
        if (entries.isEmpty()) g.m_280056_(f_96547_,"No records yet.",layout.detailX(),layout.bodyY()+4,0xFFB8C0D0,false);
        else { var row=entries.get(selected); g.m_280056_(f_96547_, UltraWidgetReflect.fitLabel(f_96547_,row.title(),layout.detailWidth()),layout.detailX(),layout.bodyY(),0xFFFFD7E7,false); int bodyTop=layout.detailTop(); g.m_280588_(layout.detailX(),bodyTop,layout.detailX()+layout.detailWidth(),layout.detailBottom()); try { List<FormattedCharSequence> lines=f_96547_.m_92923_(Component.m_237113_(row.detail()),layout.detailWidth()-4); int max=Math.max(0,lines.size()*12-(layout.detailBottom()-bodyTop)); detailScroll=Math.max(0,Math.min(detailScroll,max)); int y=bodyTop-detailScroll; for(var line:lines){g.m_280648_(f_96547_,line,layout.detailX(),y,0xFFE9EDF5);y+=12;} } finally { g.m_280618_(); } }
        super.m_88315_(g,mouseX,mouseY,tick);
    }
    /**
     * One wheel notch of delta 1 scrolls up by 24 px. The upper limit is applied at the next
     * render.
     */
    @Override public boolean m_6050_(double x,double y,double delta){ if (layout.detailContains(x,y)) { detailScroll=Math.max(0,detailScroll-(int)(delta*24)); return true; } return super.m_6050_(x,y,delta); }
    /**
     * Returning to a KaiStatusScreen also asks the server for fresh status.
     */
    @Override public void m_7379_(){ f_96541_.m_91152_(parent); if (parent instanceof KaiStatusScreen) KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestKaiStatusPacket()); }
    @Override public boolean m_7043_(){ return false; }

    /**
     * Confirmation step for an appeal. Submit returns to the ledger and then sends the row's
     * planet and decreeAt, while Cancel returns without sending. The cost shown is read from the
     * parent's current snapshot each frame.
     */
    private static final class AppealConfirm extends Screen {
        private final KaiLedgerScreen parent; private final KaiLedgerSnapshot.Row row;
        AppealConfirm(KaiLedgerScreen parent, KaiLedgerSnapshot.Row row){ super(Component.m_237113_("Confirm destruction appeal")); this.parent=parent; this.row=row; }
        @Override protected void m_7856_(){ m_142416_(KaiButton.create(Component.m_237113_("Submit appeal"),b -> { f_96541_.m_91152_(parent); KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SubmitKaiAppealPacket(row.planet(),row.decreeAt())); }, f_96543_/2-100,f_96544_/2+22,200,20)); m_142416_(KaiButton.create(Component.m_237113_("Cancel"),b -> m_7379_(), f_96543_/2-100,f_96544_/2+47,200,20)); }
        @Override public void m_88315_(GuiGraphics g,int x,int y,float t){ m_280273_(g); int textWidth=Math.min(360,f_96543_-24); int textX=(f_96543_-textWidth)/2; g.m_280554_(f_96547_,Component.m_237113_("Appeal this destruction decree?"),textX,f_96544_/2-50,textWidth,0xFFFFA6C9); g.m_280554_(f_96547_,Component.m_237113_("Cost: "+parent.snapshot.appealCost()+" Creation Energy."),textX,f_96544_/2-28,textWidth,0xFFE9EDF5); g.m_280554_(f_96547_,Component.m_237113_("The deadline remains active until the Destroyer approves."),textX,f_96544_/2-6,textWidth,0xFFB8C0D0); super.m_88315_(g,x,y,t); }
        @Override public void m_7379_(){ f_96541_.m_91152_(parent); } @Override public boolean m_7043_(){ return false; }
    }
}
