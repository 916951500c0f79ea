// Stand-in for Noea Bosses: DeepSpaceLandmarksPacket, the galaxy bodies sent to a client's star map.
package com.butterjaffa.noeabosses;

import java.util.List;

public record DeepSpaceLandmarksPacket(List<Entry> entries) {
    /** type 0 is a body, 1 a treasure. */
    public record Entry(byte type, long id, long seed, double x, double y, double z, int bodyKind, int palette,
            int faction) {
    }
}
