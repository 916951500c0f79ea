/*
 * Lets operators grant per-player test unlocks and mastery for divine forms and reopen the testing
 * menu. Grants are boolean flags in a compound under DATA in the player's persistent data, keyed
 * "race/formKey", so unlocked() and contains() read what grant() writes. action() checks the
 * operator, the target and the form, applies one change, syncs the target and then calls open() to
 * send the admin a fresh menu snapshot. clone() copies the grant compound to the replacement
 * player entity so test unlocks carry over.
 */
package com.alviren.kaipath;

import com.dragonminez.common.stats.StatsData;

import java.util.Comparator;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** op-only per-player test unlocks for divine forms */
@Mod.EventBusSubscriber(modid = "kaipath")
public final class DivineFormTesting {
    /**
     * Key of the nested compound in persistent data; "clear" removes it whole and clone() copies
     * it whole.
     */
    static final String DATA = "KaiPathDivineTestUnlocks";

    /**
     * Every action name the server accepts from the menu; allowed() drops any other string before
     * any player or form lookup.
     */
    private static final Set<String> ACTIONS = Set.of(
            "menu", "unlock", "test", "master", "revoke", "unlock_all", "master_all", "clear"
    );

    private DivineFormTesting() {}

    /**
     * Prefixing the race keeps grants separate per race, e.g. one form key under two races gives
     * two distinct flags, which is why "clear" reports clearing other races too.
     */
    static String grantKey(String race, DivineForms.Definition form) {
        return race + "/" + form.key(race);
    }

    /**
     * False when the player has no stats or the form is null; otherwise checks against the
     * player's current race.
     */
    public static boolean unlocked(ServerPlayer player, DivineForms.Definition form) {
        StatsData stats = DivinePowerService.stats(player);
        return stats != null && form != null
                && contains(player.getPersistentData(), stats.getCharacter().getRace(), form);
    }

    static boolean contains(CompoundTag data, String race, DivineForms.Definition form) {
        // A stored flag only counts while the form still accepts that race; a missing compound or
        // key reads as false.
        return form.accepts(race) && data.m_128469_(DATA).m_128471_(grantKey(race, form));
    }

    static void grant(CompoundTag data, String race, DivineForms.Definition form, boolean granted) {
        // Edits the fetched compound and writes it back afterwards, so the change persists even
        // when DATA did not exist yet.
        CompoundTag grants = data.m_128469_(DATA);
        // Revoking removes the key instead of storing false, so the compound empties once the last
        // grant is gone.
        if (granted) grants.m_128379_(grantKey(race, form), true);
        else grants.m_128473_(grantKey(race, form));
        // An empty compound is removed entirely rather than left behind in persistent data.
        if (grants.m_128456_()) data.m_128473_(DATA);
        else data.m_128365_(DATA, grants);
    }

    static boolean allowed(boolean operator, String action) {
        return operator && ACTIONS.contains(action);
    }

    public static void action(ServerPlayer admin, UUID targetId, String action, String key) {
        // Permission level 2 is checked here on the server, whatever the client menu showed.
        if (!allowed(admin.m_20310_(2), action)) return;

        ServerPlayer target = admin.f_8924_.m_6846_().m_11259_(targetId);
        // A target who left since the menu was built gets the admin's own menu reopened with a
        // notice.
        if (target == null) {
            open(admin, admin, "That player is no longer online.");
            return;
        }

        StatsData stats = DivinePowerService.stats(target);
        if (stats == null || !stats.getStatus().isHasCreatedCharacter()) {
            open(admin, target, "The selected player must create a DMZ character first.");
            return;
        }

        String race = stats.getCharacter().getRace();
        DivineForms.Definition form = DivineForms.find(race, key);
        // These four actions act on one selected form; the others act on the whole race or change
        // nothing.
        boolean reviewed = Set.of("unlock", "test", "master", "revoke").contains(action);
        // Requiring the found form to give back exactly the sent key rejects a selection that no
        // longer names a form of the target's current race.
        if (reviewed && (form == null || !form.key(race).equals(key))) {
            open(admin, target, "The selected form changed. Refresh and select it again.");
            return;
        }

        String result = "";
        // Revoke is exempt so an unlock can still be removed after the form is disabled in
        // configuration.
        if (reviewed && !action.equals("revoke") && !DivineForms.available(form)) {
            open(admin, target, "This form is disabled in the server configuration.");
            return;
        }

        switch (action) {
            case "menu" -> {}
            case "unlock", "test" -> {
                grant(target.getPersistentData(), race, form, true);
                result = "Test unlock granted: progression and divine-form costs bypassed.";
                // "test" also activates the form right away, after the grant is written.
                if (action.equals("test")) DivinePowerService.activate(target, key);
            }
            case "master" -> {
                mastery(target, form);
                result = "Selected form mastery set to 100%.";
            }
            case "revoke" -> {
                grant(target.getPersistentData(), race, form, false);
                // Runs after the flag is removed, so validation sees the player without the test
                // unlock.
                DivinePowerService.validate(target);
                result = "Selected test unlock removed. Normal requirements apply; mastery is retained.";
            }
            case "unlock_all", "master_all" -> {
                int count = 0;
                // Disabled forms are skipped and not counted, so the message reports only changed
                // forms; e.g. five definitions with one disabled reports 4.
                for (DivineForms.Definition each : DivineForms.definitions(race)) {
                    if (!DivineForms.available(each)) continue;
                    if (action.equals("unlock_all")) grant(target.getPersistentData(), race, each, true);
                    else mastery(target, each);
                    count++;
                }
                result = action.equals("unlock_all")
                        ? "Test-unlocked " + count + " enabled forms for this race."
                        : "Mastered " + count + " enabled forms for this race.";
            }
            case "clear" -> {
                // Drops the whole compound, so grants stored under every race go at once.
                target.getPersistentData().m_128473_(DATA);
                DivinePowerService.validate(target);
                result = "All test unlocks cleared, including other races. Earned ranks and mastery retained.";
            }
            default -> {}
        }

        // "menu" only refreshes the view; every other action syncs the target and, when the admin
        // acts on someone else, tells that player who changed what.
        if (!action.equals("menu")) {
            DivinePowerService.sync(target);
            if (target != admin) KaiService.msg(target,
                    "Divine form testing: " + admin.m_36316_().getName() + " \u2014 " + result);
        }
        // The admin's menu is always reopened with the outcome; for "menu" the message is empty.
        open(admin, target, result);
    }

    private static void mastery(ServerPlayer target, DivineForms.Definition form) {
        // Assumes stats exist; action() has already checked this for the target.
        var character = DivinePowerService.stats(target).getCharacter();
        // Stack forms and regular forms keep mastery in separate stores.
        var store = form.stack()
                ? character.getStackFormMasteries()
                : character.getFormMasteries();
        // Both mastery values are set to 100 under the group chosen for the character's race.
        store.setMastery(form.groupFor(character.getRace()), form.id(), 100D, 100D);
    }

    public static void open(ServerPlayer admin, ServerPlayer target, String message) {
        // Checked again because open() is public and can be reached outside action().
        if (!admin.m_20310_(2)) return;

        // Starts from the target's normal divine-power snapshot and adds the testing fields,
        // flagged with TestingMenu.
        CompoundTag packet = DivinePowerService.snapshot(target);
        packet.m_128379_("TestingMenu", true);
        packet.m_128362_("Target", target.m_20148_());
        packet.m_128359_("TargetName", target.m_36316_().getName());
        packet.m_128359_("Message", message);

        ListTag players = new ListTag();
        // Every online player is listed, sorted by name ignoring case, so the admin can pick
        // another target.
        admin.f_8924_.m_6846_().m_11314_().stream()
                .sorted(Comparator.comparing(player -> player.m_36316_().getName(), String.CASE_INSENSITIVE_ORDER))
                .forEach(player -> {
                    CompoundTag entry = new CompoundTag();
                    entry.m_128362_("Id", player.m_20148_());
                    entry.m_128359_("Name", player.m_36316_().getName());
                    players.add(entry);
                });
        packet.m_128365_("Players", players);

        // Sent only to the admin, never to the target.
        KaiNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new KaiNetwork.OpenDivinePowerPacket(packet));
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Only a compound-typed DATA entry is copied, and a copy is stored so the old and new
        // entities do not share one tag.
        CompoundTag oldPersistent = event.getOriginal().getPersistentData();
        // 10 is the compound tag type id
        if (oldPersistent.m_128425_(DATA, 10)) {
            event.getEntity().getPersistentData().m_128365_(DATA,
                    oldPersistent.m_128469_(DATA).m_6426_());
        }
    }
}
