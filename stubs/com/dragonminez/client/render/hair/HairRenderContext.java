// Stand-in for DragonMineZ: HairRenderContext, whether hair is drawn for a menu preview.
package com.dragonminez.client.render.hair;

public class HairRenderContext {
    private static final ThreadLocal<Boolean> MENU_PREVIEW = ThreadLocal.withInitial(() -> false);

    /** Restores the previous preview state when closed. */
    public static final class Scope implements AutoCloseable {
        private final boolean previous;

        private Scope(boolean previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            MENU_PREVIEW.set(previous);
        }
    }

    public static Scope menuPreview() {
        Scope scope = new Scope(MENU_PREVIEW.get());
        MENU_PREVIEW.set(true);
        return scope;
    }
}
