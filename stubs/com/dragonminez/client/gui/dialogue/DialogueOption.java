// Stand-in for DragonMineZ: DialogueOption, one choice of an NPC dialogue.
package com.dragonminez.client.gui.dialogue;

import net.minecraft.network.chat.Component;

public record DialogueOption(String id, Component label, Runnable action) {
    public static DialogueOption of(String id, Component label, Runnable action) {
        return new DialogueOption(id, label, action);
    }
}
