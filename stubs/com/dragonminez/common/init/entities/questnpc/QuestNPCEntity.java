// Stand-in for DragonMineZ: QuestNPCEntity, a quest-giving NPC named by its npc id.
package com.dragonminez.common.init.entities.questnpc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class QuestNPCEntity extends Mob {
    private String npcId = "";

    public QuestNPCEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public String getNpcId() { return npcId; }

    public void setNpcId(String npcId) { this.npcId = npcId == null ? "" : npcId; }
}
