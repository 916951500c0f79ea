/*
 * Holds no members and cannot be created; marked deprecated.
 */
package com.alviren.kaipath;

@Deprecated
public final class SupremeKaiUniformRenderer {
    private SupremeKaiUniformRenderer() {
    }
}
