// Stand-in for DMZ Ultra: AngelStaffItem, an Angel's staff.
package com.dmzultra.item;

import net.minecraft.world.item.Item;

public class AngelStaffItem extends Item {
    public AngelStaffItem(Properties properties) { super(properties); }
}
