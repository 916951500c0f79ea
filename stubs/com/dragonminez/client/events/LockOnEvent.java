// Stand-in for DragonMineZ: LockOnEvent, the client's lock-on target.
package com.dragonminez.client.events;

import net.minecraft.world.entity.Entity;

public class LockOnEvent {
    /** The entity the local player is locked on to, or null. */
    public static Entity lockedTarget;
}
