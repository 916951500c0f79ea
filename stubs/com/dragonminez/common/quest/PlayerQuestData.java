// Stand-in for DragonMineZ: PlayerQuestData, the quests a player has completed.
package com.dragonminez.common.quest;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerQuestData {
    private final Set<String> completed = new LinkedHashSet<>();

    /** Key of quest number n of a saga, e.g. "buu_saga:35". */
    public static String sagaQuestKey(String saga, int quest) {
        return saga + ":" + quest;
    }

    public boolean isQuestCompleted(String key) { return completed.contains(key); }

    public void completeQuest(String key) { completed.add(key); }
}
