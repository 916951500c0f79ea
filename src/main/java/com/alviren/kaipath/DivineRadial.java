/*
 * Lists, looks up and applies the divine forms a race can pick from a wheel. entries gives the
 * available definitions, which are empty until the config is loaded. resolve matches a key sent by
 * a client against those entries. active compares a form with the character's current main or
 * stack form. request ties them together for a server player: it messages the player when the key
 * does not resolve and otherwise hands the key to DivinePowerService.activate.
 */
package com.alviren.kaipath;

import com.dragonminez.common.stats.StatsData;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Divine form radial entries shared by packets and client actions. */
public final class DivineRadial {
    private DivineRadial() {
    }

    public static List<DivineForms.Definition> entries(String race) {
        // No config or no race means no entries, so resolve also finds nothing and request tells
        // the player the form is unavailable.
        if (!DivinePowerConfig.SPEC.isLoaded() || race == null || race.isEmpty()) {
            return List.of();
        }
        return DivineForms.definitions(race).stream()
                .filter(DivineForms::available)
                .toList();
    }

    public static DivineForms.Definition resolve(String race, String key) {
        // Keys longer than 192 characters are turned away before any search, so a 193-character
        // key ends up the same as an unknown one.
        if (key == null || key.length() > 192) {
            return null;
        }
        // If two definitions produce the same key, the first in definition order wins.
        return entries(race).stream()
                .filter(form -> form.key(race).equals(key))
                .findFirst()
                .orElse(null);
    }

    public static boolean active(DivineForms.Definition form, String race, String mainGroup,
            String mainForm, String stackGroup, String stackForm) {
        // A stack form is checked against the stack slot and any other form against the main slot,
        // and both the group and the id must match; because equals is called on the form's values,
        // a null character field just compares false.
        return form.groupFor(race).equals(form.stack() ? stackGroup : mainGroup)
                && form.id().equals(form.stack() ? stackForm : mainForm);
    }

    /** Handles one wheel selection; a non-toggle selection of an already active, authorized form is ignored. */
    public static void request(ServerPlayer player, String key, boolean toggle) {
        StatsData stats = DivinePowerService.stats(player);
        if (stats == null) {
            return;
        }
        String race = stats.getCharacter().getRace();
        DivineForms.Definition form = resolve(race, key);
        if (form == null) {
            KaiService.msg(player,
                    "Divine form unavailable. Reopen the wheel after refreshing server settings.");
            return;
        }
        var character = stats.getCharacter();
        // A toggle selection always goes on to activate. A non-toggle selection that is already
        // active and authorized stops here, while an active but unauthorized one is activated
        // again.
        if (!toggle && active(form, race, character.getActiveFormGroup(), character.getActiveForm(),
                character.getActiveStackFormGroup(), character.getActiveStackForm())) {
            if (DivinePowerService.authorized(player, stats)) {
                return;
            }
        }
        DivinePowerService.activate(player, form.key(race));
    }
}
