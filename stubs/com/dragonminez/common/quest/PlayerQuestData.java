// Stand-in for DragonMineZ: PlayerQuestData, the quests a player has completed.
package com.dragonminez.common.quest;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PlayerQuestData {
    /** The number of quests of each saga this stand-in knows (the Buu Saga ends with quest 35). */
    private static final Map<String, Integer> SAGA_QUESTS = Map.of("buu_saga", 35);

    private final Set<String> completed = new LinkedHashSet<>();

    /** Key of quest number n of a saga, e.g. "buu_saga:35". */
    public static String sagaQuestKey(String saga, int quest) {
        return saga + ":" + quest;
    }

    public boolean isQuestCompleted(String key) { return completed.contains(key); }

    public void completeQuest(String key) { completed.add(key); }

    /** Completes every quest of a saga in order; returns how many it has (0 for a saga this stand-in does not know). */
    public int completeSaga(String saga) {
        int quests = SAGA_QUESTS.getOrDefault(saga, 0);
        for (int quest = 1; quest <= quests; quest++) completeQuest(sagaQuestKey(saga, quest));
        return quests;
    }
}
