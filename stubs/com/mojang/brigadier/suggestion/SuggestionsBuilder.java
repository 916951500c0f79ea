// Stand-in for brigadier: SuggestionsBuilder, the type the mod's suggestion providers fill; this dispatcher never
// runs them, as it offers no tab completion.
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    public SuggestionsBuilder suggest(String text) {
        return this;
    }

    public SuggestionsBuilder suggest(int value) {
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions());
    }
}
