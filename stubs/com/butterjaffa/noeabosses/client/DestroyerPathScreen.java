// Stand-in for Noea Bosses: DestroyerPathScreen, the Destroyer path menu: the synced state and a button per action.
package com.butterjaffa.noeabosses.client;

import com.butterjaffa.noeabosses.DestroyerAction;
import com.butterjaffa.noeabosses.DestroyerRank;
import com.butterjaffa.noeabosses.DestroyerRoleService;
import com.butterjaffa.noeabosses.DestroyerTrial;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class DestroyerPathScreen extends Screen {
    public DestroyerPathScreen() {
        super(Component.m_237113_("Destroyer Path"));
    }

    /** Keeps the synced state; opens this screen when asked, or rebuilds it when it is already open. */
    public static void receive(V095ClientDestroyerState.View view, boolean open) {
        V095ClientDestroyerState.set(view);
        Minecraft mc = Minecraft.m_91087_();
        if (open || mc.f_91080_ instanceof DestroyerPathScreen) mc.m_91152_(new DestroyerPathScreen());
    }

    @Override
    protected void m_7856_() {
        V095ClientDestroyerState.View view = V095ClientDestroyerState.current();
        DestroyerRank rank = view == null ? DestroyerRank.NONE : view.rank();
        boolean onPath = rank == DestroyerRank.CANDIDATE || rank == DestroyerRank.APPRENTICE;
        int x = f_96543_ / 2 - 100, y = f_96544_ / 2 - 10;
        action("Begin Candidacy", DestroyerAction.BEGIN_CANDIDACY, rank == DestroyerRank.NONE, x, y);
        action("Train with Whis", DestroyerAction.TRAIN_WITH_WHIS, onPath, x, y + 22);
        action("Attempt Next Trial", DestroyerAction.ATTEMPT_NEXT_TRIAL, onPath, x, y + 44);
        action("Accept Apprenticeship", DestroyerAction.ACCEPT_APPRENTICESHIP, rank == DestroyerRank.CANDIDATE, x, y + 66);
        action("Seek Appointment", DestroyerAction.SEEK_APPOINTMENT, rank == DestroyerRank.APPRENTICE, x, y + 88);
        action("Resign", DestroyerAction.RESIGN, rank != DestroyerRank.NONE, x, y + 110);
    }

    private void action(String label, DestroyerAction action, boolean active, int x, int y) {
        V095ClientDestroyerState.View view = V095ClientDestroyerState.current();
        int masterId = view == null ? -1 : view.masterId();
        Button button = Button.m_253074_(Component.m_237113_(label),
                b -> DestroyerRoleService.CHANNEL.sendToServer(new DestroyerRoleService.ActionPacket(action, masterId)))
                .m_252987_(x, y, 200, 20).m_253136_();
        button.f_93623_ = active;
        m_142416_(button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        V095ClientDestroyerState.View view = V095ClientDestroyerState.current();
        int x = f_96543_ / 2, y = f_96544_ / 2 - 90;
        g.m_280137_(f_96547_, f_96539_.getString(), x, y, 0xFFFFFFFF);
        if (view != null) {
            StringBuilder trials = new StringBuilder();
            for (DestroyerTrial trial : DestroyerTrial.values()) {
                if (trial.completed(view.trialsMask())) trials.append(trials.length() == 0 ? "" : ", ").append(trial.name());
            }
            g.m_280137_(f_96547_, "Rank: " + view.rank().name() + (view.poolId().isEmpty() ? "" : " (" + view.poolId() + ")"), x, y + 14, 0xFFD9E1EF);
            g.m_280137_(f_96547_, "Trials: " + (trials.length() == 0 ? "none" : trials) + "  Training: " + view.training(), x, y + 26, 0xFFD9E1EF);
            g.m_280137_(f_96547_, "Hakai energy cap: " + view.energyCap(), x, y + 38, 0xFFD9E1EF);
            if (!view.message().isEmpty()) g.m_280137_(f_96547_, view.message(), x, y + 54, 0xFFFFA6CF);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
