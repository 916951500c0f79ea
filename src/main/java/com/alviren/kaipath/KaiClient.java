/*
 * Static entry points that build the mod's screens from packet data and pass each one to m_91152_.
 * Several first check the screen held in f_91080_, so a rebuilt screen keeps its page, scroll or
 * selection. requestAdminPage and openAdminConfig share requestedConfigPage: the first stores a
 * page and sends RequestAdminConfigPacket, and the second reads and resets that page when the
 * snapshot arrives. syncUltraConfig compares two ClientUltraCompatState flags before and after a
 * sync and calls m_6574_ on an affected open screen. ModBus registers two key mappings, and
 * ForgeBus turns presses of those keys into server requests and clears client state on logout.
 */
package com.alviren.kaipath;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side screen opening, key mappings and key handling.
 */
public final class KaiClient {

  private KaiClient() {}

  /** Reopening keeps the original parent screen and the current page. */
  public static void openAngelUniverses(AngelUniverseService.View view) {
    Minecraft mc = Minecraft.m_91087_();
    // The previous screen is kept only when it is already an AngelUniverseScreen. Otherwise old is
    // null, the current f_91080_ becomes the parent and the page starts at 0.
    AngelUniverseScreen old = mc.f_91080_ instanceof AngelUniverseScreen s ? s : null;
    mc.m_91152_(new AngelUniverseScreen(old == null ? mc.f_91080_ : old.parent(), view,
        old == null ? 0 : old.page()));
  }

  public static void openAngelBond() {
    Minecraft mc = Minecraft.m_91087_();
    mc.m_91152_(new AngelBondScreen(mc.f_91080_));
  }

  public static void openMeditationConfig(KaiNetwork.OpenMeditationConfigPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        // An open MeditationTrainingConfigScreen keeps its own page, an open
        // MeditationGodFormsScreen maps to page 1, and anything else, including no screen, maps to
        // page 0.
        int reopenPage = mc.f_91080_ instanceof MeditationTrainingConfigScreen screen
                ? screen.page()
                : mc.f_91080_ instanceof MeditationGodFormsScreen ? 1 : 0;
        mc.m_91152_(new MeditationTrainingConfigScreen(p, reopenPage));
    }

  public static void openMeditationGodForms(KaiNetwork.OpenMeditationGodFormsPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        // The catalogue is always reloaded from the packet. Only the selected race and the two
        // page indexes carry over, and they default to an empty race and pages 0 when no
        // MeditationGodFormsScreen is open.
        MeditationGodFormsScreen old = mc.f_91080_ instanceof MeditationGodFormsScreen s ? s : null;
        mc.m_91152_(new MeditationGodFormsScreen(MeditationGodForms.Catalogue.load(p.catalogue()),
                old == null ? "" : old.selectedRace(), old == null ? 0 : old.page(),
                old == null ? 0 : old.racePage()));
    }

  public static void openKaiKai(KaiNetwork.OpenKaiKaiMenuPacket data){
    Minecraft.m_91087_().m_91152_(new KaiKaiScreen(data));
  }



  public static void openOffer(KaiNetwork.OpenKaiOfferPacket offer) {
    Minecraft.m_91087_().m_91152_(new KaiOfferScreen(offer));
  }

  public static void openMentor(KaiNetwork.OpenKaiMentorPacket data) {
    Minecraft.m_91087_().m_91152_(new KaiMentorScreen(data));
  }


  public static void openUltraConfig(KaiNetwork.OpenUltraConfigPacket data) {
    Minecraft mc = Minecraft.m_91087_();
    UltraCompatConfigScreen old = mc.f_91080_ instanceof UltraCompatConfigScreen s ? s : null;
    // Without an earlier UltraCompatConfigScreen the defaults are page 0, universe 1 and scroll 0.
    mc.m_91152_(new UltraCompatConfigScreen(data, old == null ? 0 : old.page(), old == null ? 1 : old.universe(), old == null ? 0 : old.scroll()));
  }

  /**
   * Page asked for by requestAdminPage, or -1 when none is pending; openAdminConfig consumes it.
   */
  private static int requestedConfigPage = -1;
  /** Remembers the page to open and asks the server for the admin config snapshot. */
  public static void requestAdminPage(int page) {
    requestedConfigPage = page;
    KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestAdminConfigPacket());
  }

  /**
   * Applies synced Ultra compat settings and re-initialises an open screen whose layout depends
   * on a setting that changed.
   */
  public static void syncUltraConfig(CompoundTag data) {
    // Both flags are captured before sync overwrites them, so a change can be detected afterwards.
    boolean themeBefore = ClientUltraCompatState.theme();
    boolean partnershipBefore = ClientUltraCompatState.partnership();
    ClientUltraCompatState.sync(data);
    Minecraft mc = Minecraft.m_91087_();
    // With no screen set, the synced state is already stored and nothing needs re-initialising.
    if (mc.f_91080_ == null) {
      return;
    }
    boolean kaiScreen = mc.f_91080_ instanceof KaiStatusScreen
        || mc.f_91080_ instanceof KaiAdminConfigScreen;
    // The class is matched by name, so no compile-time reference to it is needed; if that class is
    // absent, this never matches.
    boolean destroyerScreen = mc.f_91080_.getClass().getName()
        .equals("com.dmzultra.client.divine.DestroyerPathUltraScreen");
    if ((kaiScreen && themeBefore != ClientUltraCompatState.theme())
        || (destroyerScreen && partnershipBefore != ClientUltraCompatState.partnership())) {
      // Re-initialisation happens only when the flag that screen depends on actually changed. For
      // example, a theme change while KaiStatusScreen is open re-runs m_6574_ with the window size
      // from m_91268_, but a partnership change does not.
      mc.f_91080_.m_6574_(mc, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
    }
  }

  public static void openStatus(KaiNetwork.KaiStatusData data) {
        Minecraft.m_91087_().m_91152_(new KaiStatusScreen(data));
    }

  public static void openCreationBlacklist() {
        Minecraft.m_91087_().m_91152_(new CreationBlacklistScreen());
    }

  public static void openRestorationChoice() {
        Minecraft.m_91087_().m_91152_(new RestorationChoiceScreen());
    }


  public static void openBalanceChoice(KaiRank rank, long remaining, int restoration) {
        Minecraft.m_91087_().m_91152_(new BalanceChoiceScreen(rank, remaining, restoration));
    }

  /**
   * Opens the admin config screen from the server snapshot. A locally requested page wins, then
   * the packet's page, then the page of an already open config screen.
   */
  public static void openAdminConfig(KaiNetwork.AdminConfigData data, int requestedPage) {
        Minecraft mc = Minecraft.m_91087_();
        // requestedConfigPage is translated through AdminConfigPages.indexOf against
        // data.ownerPages() rather than used directly. A requestedPage of 0 or below does not
        // count. For example, with requestedConfigPage -1 and requestedPage 3 the page is 3, and
        // with requestedPage 0 it is the open screen's currentPage.
        int page = requestedConfigPage >= 0 ? AdminConfigPages.indexOf(data.ownerPages(), requestedConfigPage) : requestedPage > 0
                ? requestedPage
                : mc.f_91080_ instanceof KaiAdminConfigScreen screen ? screen.currentPage() : 0;
        // The reset stops a later snapshot that requestAdminPage did not trigger from reusing a
        // stale page.
        requestedConfigPage = -1;
        mc.m_91152_(new KaiAdminConfigScreen(data, page));
    }

  /**
   * Client events on the Forge bus: logout cleanup and key presses.
   */
  @Mod.EventBusSubscriber(
      modid = "kaipath",
      bus = Mod.EventBusSubscriber.Bus.FORGE,
      value = Dist.CLIENT)
  public static final class ForgeBus {
        @SubscribeEvent
        public static void logout(
                ClientPlayerNetworkEvent.LoggingOut event) {
            // Client-side state is cleared on each logout so it is not carried into the next
            // connection.
            ClientDivineRadialState.clear();
            ClientMeditationChargeState.clear();
        }

        @SubscribeEvent
        public static void key(InputEvent.Key e) {
            Minecraft mc = Minecraft.m_91087_();
            // Presses are ignored while any screen is set, and repeats and releases are ignored
            // too; only GLFW_PRESS counts.
            if (mc.f_91080_ != null || e.getAction() != GLFW.GLFW_PRESS) {
                return;
            }
            // The two checks are independent, so one key bound to both mappings sends both
            // packets.
            if (ModBus.OPEN_KAI.m_90832_(e.getKey(), e.getScanCode())) {
                KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestKaiStatusPacket());
            }
            if (ModBus.HEAL.m_90832_(e.getKey(), e.getScanCode())) {
                // The id is sent even when it is -1, meaning no target was found.
                KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestDivineHealPacket(lockOnTargetId()));
            }
        }

        // Entity id of DragonMineZ's lock-on target, or -1 when there is none or the mod is absent.
        private static int lockOnTargetId() {
            // Reflection lets this run without DragonMineZ loaded. A missing class, missing field
            // or denied access all fall into the catch.
            try {
                Object target = Class.forName("com.dragonminez.client.events.LockOnEvent")
                        .getField("lockedTarget").get(null);
                // Only a target that is an Entity and passes m_6084_ yields its m_19879_ id.
                return target instanceof Entity entity
                        && entity.m_6084_()
                        ? entity.m_19879_()
                        : -1;
            } catch (Throwable ignored) {
                return -1;
            }
        }
    }

  /**
   * Key mapping registration on the mod bus.
   */
  @Mod.EventBusSubscriber(
      modid = "kaipath",
      bus = Mod.EventBusSubscriber.Bus.MOD,
      value = Dist.CLIENT)
  public static final class ModBus {
        // Requests the Kai status screen.
        public static final KeyMapping OPEN_KAI = new KeyMapping(
                "key.kaipath.open_status", InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_K, "key.categories.kaipath");

        // Requests a divine heal on the locked-on target.
        public static final KeyMapping HEAL = new KeyMapping(
                "key.kaipath.divine_heal", InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_H, "key.categories.kaipath");

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent e) {
            // ForgeBus.key matches presses against these two mappings, so both must be registered
            // here.
            e.register(OPEN_KAI);
            e.register(HEAL);
        }
    }

}
