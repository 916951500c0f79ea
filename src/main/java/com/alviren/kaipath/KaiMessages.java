/*
 * Formats Kai Path chat lines as a pink bracketed name prefix followed by the message body. send
 * builds the line and delivers it to one player, while admin builds the same line for the caller
 * to deliver. error keeps the bold pink name but turns the brackets and body red. send and admin
 * choose the body colour through tone, which scans the text for keywords.
 */
package com.alviren.kaipath;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public final class KaiMessages {
    private KaiMessages() {}
    private static final ChatFormatting PINK = ChatFormatting.LIGHT_PURPLE;
    /** Dedicated Kai Path noticeboard: self-identifying pink prefix, body coloured by its tone. */
    public static void send(ServerPlayer player, String text) {
        ChatFormatting body = tone(text);
        // Built the same way as in admin, so a change to the prefix has to be made in both.
        MutableComponent line = Component.m_237113_("[ ").m_130940_(PINK)
                .m_7220_(Component.m_237113_("DMZ Noea: Kai Path").m_130944_(PINK, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" ] ").m_130940_(PINK))
                .m_7220_(Component.m_237113_(text).m_130940_(body));
        player.m_213846_(line);
    }
    /** Builds the branded notice without separately owning its delivery. */
    public static Component admin(String text) {
        return Component.m_237113_("[ ").m_130940_(PINK)
                .m_7220_(Component.m_237113_("DMZ Noea: Kai Path").m_130944_(PINK, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" ] ").m_130940_(PINK))
                .m_7220_(Component.m_237113_(text).m_130940_(tone(text)));
    }
    /** Keeps a failed request recognisably part of the Kai Path workflow. */
    public static Component error(String text) {
        return Component.m_237113_("[ ").m_130940_(ChatFormatting.RED)
                .m_7220_(Component.m_237113_("DMZ Noea: Kai Path").m_130944_(PINK, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" ] ").m_130940_(ChatFormatting.RED))
                .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.RED));
    }
    private static ChatFormatting tone(String text) {
        // Null text is read as empty and falls through to white; matching ignores case.
        String s = text == null ? "" : text.toLowerCase();
        // Checks run in order and the first match wins, so "Not enough creation energy" is red
        // rather than gold, and "Creation complete" is green rather than aqua.
        if (s.contains("cannot") || s.contains("must ") || s.contains("not enough") || s.contains("failed")
                || s.contains("already") || s.contains("too long") || s.contains("invalid") || s.contains("forbidden"))
            return ChatFormatting.RED;
        if (s.contains("succeeded") || s.contains("complete") || s.contains("created") || s.contains("formed")
                || s.contains("restored") || s.contains("appointed") || s.contains("entered the kai path") || s.contains("now a kai"))
            return ChatFormatting.GREEN;
        if (s.contains("creation energy") || s.contains("energy") || s.contains("cost") || s.contains("cooldown"))
            return ChatFormatting.GOLD;
        // Reached only when no earlier keyword matched, so a message that merely mentions the
        // Supreme Kai is aqua.
        if (s.contains("supreme kai") || s.contains("kai candidate") || s.contains("kai in training")
                || s.contains("balance") || s.contains("restoration") || s.contains("creation")) return ChatFormatting.AQUA;
        return ChatFormatting.WHITE;
    }
}
