/*
 * Checks Angel features governed by DivinePowerConfig switches: the stat bonus AngelPowerService
 * applies from stage and career, the angel staff's damage modifier, melee bonus and guard, the
 * sparring TP multipliers, and the shared fate flag that reaches ClientSharedFateAbilityState. The
 * angel helper writes Angel path and career entries straight into PlayerPersisted, and Host ticks
 * the server so the services recompute from that data and from config. Tests that change config
 * save the old value first and restore it in finally, because the config values are shared by
 * every test.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.host.DestroyerHost;
import com.dragonminez.common.stats.StatsProvider;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Angel powers, staff and sparring as far as switched on, shared fate ability sync. */
class AngelSystemsTest {
    /**
     * Id of the attack damage modifier the held staff adds; the staff test looks the modifier up
     * by this id and expects none once the hand is empty.
     */
    private static final UUID STAFF_DAMAGE = UUID.fromString("42683849-a011-49a0-981f-e1af205a0051");

    /** Ultra's Angel path and career as Ultra stores them on the player. */
    private static void angel(ServerPlayer p, int stage, int career) {
        CompoundTag persisted = p.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag path = new CompoundTag();
        path.m_128405_("stage", stage);
        CompoundTag rank = new CompoundTag();
        rank.m_128405_("rank", career);
        persisted.m_128365_("dmzultra_angel_path", path);
        persisted.m_128365_("dmzultra_angel_career", rank);
        p.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    /**
     * Returns the value of the bonus entry named AngelPowerService.BONUS for the stat, or 0 when
     * there is none, which is what the tests expect when the bonus is switched off.
     */
    private static double bonus(ServerPlayer p, String stat) {
        return StatsProvider.of(p).getBonusStats().getBonuses(stat).stream()
                .filter(b -> b.name.equals(AngelPowerService.BONUS)).mapToDouble(b -> b.value).findFirst().orElse(0);
    }

    /** Ultra's angel staff item. */
    private static ItemStack staff() {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("dmzultra", "angel_staff")));
    }

    /**
     * Makes attacker the acting player, hurts the nearest entity of the target id and returns the
     * health it lost, for comparison with the raw 4 damage.
     */
    private static float hurt(ServerPlayer attacker, String target, float amount) {
        Host.HOST.switchTo(attacker);
        LivingEntity victim = Host.HOST.nearest(target);
        float before = victim.m_21223_();
        Host.HOST.hurt(target, amount);
        return before - victim.m_21223_();
    }

    @Test
    void angelStatBonusFollowsStageCareerAndConfig() {
        ServerPlayer p = Host.join("AngelSysStats", false);
        angel(p, 3, 1);
        double stage = DivinePowerConfig.ANGEL_STAGE.get();
        boolean enabled = DivinePowerConfig.ANGEL_ENABLED.get();
        boolean withForms = DivinePowerConfig.ANGEL_WITH_FORMS.get();
        DivinePowerConfig.ANGEL_ENABLED.set(true);
        try {
            // Posting a login event applies the bonus at once; the assertion runs before any tick.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
            assertEquals(1 + (3 * stage + DivinePowerConfig.ANGEL_CAREER.get()) / 100, bonus(p, "STR"), 1e-9);
            // Raising ANGEL_STAGE to 10 and ticking once recomputes the bonus, so stage 3 now
            // contributes 30 before career, and ENE follows the same formula as STR.
            DivinePowerConfig.ANGEL_STAGE.set(10.0);
            Host.HOST.tick(1);
            assertEquals(1 + (30 + DivinePowerConfig.ANGEL_CAREER.get()) / 100, bonus(p, "ENE"), 1e-9);

            // With a form active, ANGEL_WITH_FORMS decides whether the bonus applies: false
            // removes it, true brings it back above 1.
            StatsProvider.of(p).getCharacter().setActiveForm("saiyan", "ssj1");
            DivinePowerConfig.ANGEL_WITH_FORMS.set(false);
            Host.HOST.tick(1);
            assertEquals(0, bonus(p, "STR"));
            DivinePowerConfig.ANGEL_WITH_FORMS.set(true);
            Host.HOST.tick(1);
            assertTrue(bonus(p, "STR") > 1);

            // Switching Angel powers off removes the bonus on the next tick.
            DivinePowerConfig.ANGEL_ENABLED.set(false);
            Host.HOST.tick(1);
            assertEquals(0, bonus(p, "STR"));
        } finally {
            // ANGEL_CAREER is only read, so only the three changed values are restored.
            DivinePowerConfig.ANGEL_ENABLED.set(enabled);
            DivinePowerConfig.ANGEL_STAGE.set(stage);
            DivinePowerConfig.ANGEL_WITH_FORMS.set(withForms);
        }
    }

    @Test
    void heldStaffAddsWeaponModifiersMeleeBonusAndGuardAboveTheMinimumStage() {
        ServerPlayer angel = Host.join("AngelSysStaff", false);
        ServerPlayer foe = Host.join("AngelSysStaffFoe", false);
        angel(angel, 3, 0);
        angel.setItemSlot(EquipmentSlot.MAINHAND, staff());
        int minimum = DivinePowerConfig.STAFF_MIN_STAGE.get();
        boolean enabled = DivinePowerConfig.STAFF_ENABLED.get();
        DivinePowerConfig.STAFF_ENABLED.set(true);
        try {
            Host.HOST.tick(1);
            AttributeModifier damage = angel.m_21051_(Attributes.f_22281_).m_22111_(STAFF_DAMAGE);
            assertEquals(DivinePowerConfig.STAFF_DAMAGE.get(), damage.m_22218_(), 1e-9);

            Host.HOST.switchTo(angel);
            // A pig spawned while acting as the angel gives a plain target for the melee check.
            Host.HOST.spawn("minecraft:pig");
            double melee = 1 + 3 * DivinePowerConfig.STAFF_STAGE.get() / 100;
            assertEquals(4 * melee, hurt(angel, "minecraft:pig", 4F), 1e-4);
            double guard = 1 - 3 * DivinePowerConfig.STAFF_GUARD.get() / 100;
            // The foe hits the angel by its profile name, so this measures the guard cut on damage
            // taken.
            assertEquals(4 * guard, hurt(foe, angel.m_36316_().getName(), 4F), 1e-4);

            // A minimum of 4 puts stage 3 below it, so the melee hit falls back to the raw 4.
            DivinePowerConfig.STAFF_MIN_STAGE.set(4);
            assertEquals(4F, hurt(angel, "minecraft:pig", 4F), 1e-4);

            // Emptying the hand and ticking must leave no modifier with the STAFF_DAMAGE id.
            angel.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            Host.HOST.tick(1);
            assertNull(angel.m_21051_(Attributes.f_22281_).m_22111_(STAFF_DAMAGE));
        } finally {
            DivinePowerConfig.STAFF_ENABLED.set(enabled);
            DivinePowerConfig.STAFF_MIN_STAGE.set(minimum);
        }
    }

    /**
     * Minimal enums and records shaped like an Ultra match, holding only the constant or fields
     * the sparring test fills in.
     */
    enum Kind { PVP_1V1 }

    enum Phase { FIGHT }

    public record Who(boolean isPlayer, UUID playerId) {}

    public record Side(Who who, boolean alive) {}

    /** The shape of an Ultra 1v1 match as AngelSparring reads it. */
    public record Match(Kind kind, Phase phase, Side a, Side b) {}

    @Test
    void sparringStaysOffEvenForTwoQualifiedTeachersInALiveMatch() {
        ServerPlayer a = Host.join("AngelSysSparA", false);
        ServerPlayer b = Host.join("AngelSysSparB", false);
        angel(a, 7, 3);
        angel(b, 7, 3);
        Match match = new Match(Kind.PVP_1V1, Phase.FIGHT,
                new Side(new Who(true, a.m_20148_()), true), new Side(new Who(true, b.m_20148_()), true));
        AngelSparring.track(match, Host.HOST.server);
        assertFalse(AngelSparring.together(a, b));
        assertEquals(10.0, AngelSparring.multiplyExactHitTp(10.0, a, b));
        assertEquals(3F, AngelSparring.multiplyHitTp(3F, a, b));
        // Twenty ticks let the status reach the client, where it reads disabled by server.
        Host.HOST.tick(20);
        assertTrue(DivinePowerClient.angelStatus.contains("Angel sparring TP: disabled by server"),
                DivinePowerClient.angelStatus);
        // The Divine Powers screen shows the status under the energy line.
        Host.HOST.command("/divinepower");
        // Stage 7 and career 3 appear as 7/7 and 3/3, on the line after both energies at 0.
        assertTrue(Host.screen().contains("Creation 0 | Destruction 0\n  Angel stage 7/7, career 3/3"), Host.screen());
    }

    @Test
    void sharedFateAbilityFlagReachesTheClientOnLoginAndOnChange() {
        ServerPlayer kai = Host.join("AngelSysFateKai", false);
        ServerPlayer destroyer = Host.join("AngelSysFateDestroyer", false);
        KaiProfile k = KaiService.profile(kai);
        k.rank = KaiRank.SUPREME_KAI;
        k.pool = "universe_9";
        k.divineBond = 100;
        // Pool universe_9 and seat 9 match, which pairs the Kai with this Destroyer; assign must
        // succeed for the rest to mean anything.
        assertTrue(DestroyerPath.assign(destroyer, 9, DestroyerHost.Rank.DESTROYER));
        try {
            Host.HOST.tick(20);
            assertTrue(ClientSharedFateAbilityState.active());
            // The client logout event resets the client flag with no server change.
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            assertFalse(ClientSharedFateAbilityState.active());
            // Posting the Destroyer's login resends the flag immediately, without waiting for a
            // tick.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(destroyer));
            assertTrue(ClientSharedFateAbilityState.active());

            // One below the threshold is the largest bond that must not count.
            k.divineBond = KaiSavedData.get(kai.m_284548_()).sharedFateThreshold() - 1;
            Host.HOST.tick(20);
            assertFalse(ClientSharedFateAbilityState.active());
        } finally {
            DestroyerPath.assign(destroyer, 9, DestroyerHost.Rank.NONE);
        }
    }
}
