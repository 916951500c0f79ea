/*
 * Matches a saved office pool against a requested value, treating pools that normalize to the same
 * universe pool as one office.
 */
package com.alviren.kaipath;

import java.util.Objects;

public final class DestroyerOfficePools {
    private DestroyerOfficePools() {}

    /** Compares pools directly, then after normalizing both to a universe pool. */
    public static boolean sameOffice(String savedPool, Object requestedPool) {
        if (!(requestedPool instanceof String requested)) {
            return false;
        }
        if (Objects.equals(savedPool, requested)) {
            return true;
        }
        String saved = DivineLinkService.universePool(savedPool);
        String requestedNormalized = DivineLinkService.universePool(requested);
        // Two values that both normalize to null do not match, so two unrecognized pools are the
        // same office only when they are equal as strings.
        return saved != null && saved.equals(requestedNormalized);
    }
}
