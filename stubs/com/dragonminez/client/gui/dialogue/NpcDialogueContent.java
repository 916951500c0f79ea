// Stand-in for DragonMineZ: NpcDialogueContent, the options an NPC dialogue starts with.
package com.dragonminez.client.gui.dialogue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class NpcDialogueContent {
    private final String npcId;

    public NpcDialogueContent(String npcId) {
        this.npcId = npcId;
    }

    /** Every NPC offers a way out of the conversation. */
    public List<DialogueOption> rootOptions() {
        return List.of(DialogueOption.of("dragonminez:goodbye", Component.m_237113_("Goodbye"),
                () -> Minecraft.m_91087_().m_91152_(null)));
    }
}
