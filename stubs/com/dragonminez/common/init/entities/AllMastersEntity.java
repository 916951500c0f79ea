// Stand-in for DragonMineZ: AllMastersEntity, the training masters; each master is a nested subclass.
package com.dragonminez.common.init.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class AllMastersEntity extends Mob {
    public AllMastersEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public static class MasterOldKai extends AllMastersEntity {
        public MasterOldKai(EntityType<? extends Mob> type, Level level) { super(type, level); }
    }

    public static class MasterBeerus extends AllMastersEntity {
        public MasterBeerus(EntityType<? extends Mob> type, Level level) { super(type, level); }
    }

    public static class MasterWhis extends AllMastersEntity {
        public MasterWhis(EntityType<? extends Mob> type, Level level) { super(type, level); }
    }
}
