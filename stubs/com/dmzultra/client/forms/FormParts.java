// Stand-in for DMZ Ultra: FormParts, the extra body parts and colours a player's form shows.
package com.dmzultra.client.forms;

import java.util.List;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;

public final class FormParts {
    private FormParts() {}

    /** Meshes shown, their colours, front/back offsets and base parts hidden. */
    public record Design(Set<String> parts, int own, int trim, int horn, int light, float front, float back,
                         Set<String> hideBase) {}

    /** A full look: design, skin/second/hair colours, colour sets, hidden parts and model. */
    public record Look(Design design, int skin, int second, int hair, List<String> sets, Set<String> hidden,
                       String model) {}

    public static final Look BASE = new Look(new Design(Set.of(), 0xffffff, 0xe9c46a, 0xefe6cf, 0xffffff, 0f, 0f, Set.of()),
            0xffffff, 0xffffff, 0x202424, List.of(), Set.of(), "");

    /** The look of a player without an Ultra form: no extra parts, base colours. */
    public static Look of(AbstractClientPlayer player) { return BASE; }
}
