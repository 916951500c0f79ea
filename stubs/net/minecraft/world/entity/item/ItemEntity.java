// Stand-in for Minecraft 1.20.1: ItemEntity, a dropped stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE = EntityType.Builder.<ItemEntity>createNothing(MobCategory.MISC)
            .m_20699_(0.25F, 0.25F).m_20712_("minecraft:item");

    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(TYPE, level);
        this.item = item;
        // The game also gives a new item a small random push; this stub leaves it at rest.
        m_6034_(x, y, z);
    }

    public ItemStack getItem() { return item; }

    @Override
    public String toString() { return "ItemEntity[" + item + " at " + m_20185_() + ", " + m_20186_() + ", " + m_20189_() + "]"; }
}
