/*
 * Tallies Kai profiles into one summary per universe, 1 through 13: the Supreme Kai names plus
 * counts of Kais in training and candidates. The saved-data overload supplies a server name lookup
 * to the generic collector, and tooltipLines renders one summary as four text lines.
 */
package com.alviren.kaipath;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;

public record KaiUniverseRoster(int universe, String supremeKai, int training, int candidates) {

    /**
     * Fills thirteen buckets by index, then builds all thirteen entries in order, so universes
     * with no profiles still appear with zero counts.
     */
    public static List<KaiUniverseRoster> collect(Iterable<KaiProfile> profiles, Function<UUID, String> names) {
        java.util.List<java.util.List<String>> supreme = new ArrayList<>();
        for (int i = 0; i < 13; i++) supreme.add(new ArrayList<>());
        int[] training = new int[13];
        int[] candidates = new int[13];
        for (KaiProfile profile : profiles) {
            String pool = DivineLinkService.universePool(profile.pool);
            // Profiles whose pool does not map to a universe pool are skipped entirely.
            if (pool == null) continue;
            // The universe number follows the first nine characters of the pool string; for
            // example, a suffix "7" lands at index 6.
            int index = Integer.parseInt(pool.substring(9)) - 1;
            switch (profile.rank) {
                case SUPREME_KAI -> {
                    String name = names.apply(profile.player);
                    // A null or blank display name falls back to the player's UUID text, so every
                    // Supreme Kai stays listed.
                    supreme.get(index).add(name == null || name.isBlank() ? profile.player.toString() : name);
                }
                case TRAINING -> training[index]++;
                case CANDIDATE -> candidates[index]++;
                default -> { }
            }
        }
        List<KaiUniverseRoster> result = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            supreme.get(i).sort(String.CASE_INSENSITIVE_ORDER);
            // Several Supreme Kais in one universe are sorted case-insensitively and joined with
            // ", ". An empty bucket shows "Unappointed".
            result.add(new KaiUniverseRoster(i + 1, supreme.get(i).isEmpty()
                    ? "Unappointed" : String.join(", ", supreme.get(i)), training[i], candidates[i]));
        }
        return List.copyOf(result);
    }

    public static List<KaiUniverseRoster> collect(KaiSavedData saved, MinecraftServer server) {
        return collect(saved.profiles(), id -> DivineCharacters.name(server, id));
    }

    public List<String> tooltipLines() {
        return List.of("Universe " + universe, "Supreme Kai: " + supremeKai,
                "Kais in Training: " + training, "Kai Candidates: " + candidates);
    }
}
