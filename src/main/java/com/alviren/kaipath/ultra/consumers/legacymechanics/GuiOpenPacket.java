/*
 * Describes a server-driven GUI screen as strings, mostly JSON, plus a panel size, and carries it
 * over the network. The canonical constructor replaces nulls and non-positive sizes with defaults,
 * so every accessor returns non-null. encode and decode walk the fields in the same fixed order
 * through the shared length-checked UTF-8 helpers. handle queues the screen opening through
 * LmScreens. Decoding tolerates a buffer that ends early by giving the remaining fields their
 * defaults.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record GuiOpenPacket(
        String screenId,
        String title,
        String pageId,
        String tabsJson,
        String activeTab,
        String linesJson,
        String buttonsJson,
        int panelWidth,
        int panelHeight,
        String layoutJson,
        String inputsJson
) {

    public static final int DEFAULT_PANEL_W = 350;
    public static final int DEFAULT_PANEL_H = 300;
    public static final int DEFAULT_MARGIN = 10;

    public GuiOpenPacket {
        screenId    = screenId   == null ? "hub"  : screenId;
        title       = title      == null ? ""     : title;
        pageId      = pageId     == null ? "main" : pageId;
        tabsJson    = tabsJson   == null ? "[]"   : tabsJson;
        activeTab   = activeTab  == null ? ""     : activeTab;
        linesJson   = linesJson  == null ? "[]"   : linesJson;
        buttonsJson = buttonsJson== null ? "[]"   : buttonsJson;
        // A width or height of 0 or less becomes 350 or 300.
        panelWidth  = panelWidth  > 0 ? panelWidth  : DEFAULT_PANEL_W;
        panelHeight = panelHeight > 0 ? panelHeight : DEFAULT_PANEL_H;
        layoutJson = layoutJson == null ? "" : layoutJson;
        inputsJson = inputsJson == null ? "[]" : inputsJson;
    }

    public GuiOpenPacket(String screenId, String title, String pageId, String tabsJson,
                         String activeTab, String linesJson, String buttonsJson,
                         int panelWidth, int panelHeight, String layoutJson) {
        // Older callers that pass no inputs get an empty JSON array.
        this(screenId, title, pageId, tabsJson, activeTab, linesJson, buttonsJson,
                panelWidth, panelHeight, layoutJson, "[]");
    }

    public GuiOpenPacket(String screenId) {
        this(screenId, "", "main", "[]", "", "[]", "[]",
                DEFAULT_PANEL_W, DEFAULT_PANEL_H, "");
    }

    /**
     * Default hub layout JSON: centered, with a margin of 10 and a centered title.
     */
    public static GuiOpenPacket emptyHub() {
        return new GuiOpenPacket("hub", "Legacy Mechanics", "main", "[]", "", "[]", "[]",
                DEFAULT_PANEL_W, DEFAULT_PANEL_H,
                "{\"center\":true,\"margin\":" + DEFAULT_MARGIN + ",\"titleAlign\":\"center\"}");
    }

    /**
     * The write order must match decode exactly, because fields carry no tags.
     */
    public static void encode(GuiOpenPacket packet, FriendlyByteBuf buffer) {
        writeUtf8(buffer, packet.screenId);
        writeUtf8(buffer, packet.title);
        writeUtf8(buffer, packet.pageId);
        writeUtf8(buffer, packet.tabsJson);
        writeUtf8(buffer, packet.activeTab);
        writeUtf8(buffer, packet.linesJson);
        writeUtf8(buffer, packet.buttonsJson);
        buffer.m_130130_(packet.panelWidth);
        buffer.m_130130_(packet.panelHeight);
        writeUtf8(buffer, packet.layoutJson);
        writeUtf8(buffer, packet.inputsJson);
    }

    /**
     * Each read first checks for remaining bytes. If the buffer ends after buttonsJson, for
     * example, the result has a 350x300 panel, an empty layoutJson and inputsJson "[]".
     */
    public static GuiOpenPacket decode(FriendlyByteBuf buffer) {
        return new GuiOpenPacket(
                readUtf(buffer, "hub"), readUtf(buffer, ""), readUtf(buffer, "main"),
                readUtf(buffer, "[]"), readUtf(buffer, ""), readUtf(buffer, "[]"),
                readUtf(buffer, "[]"),
                buffer.isReadable() ? buffer.m_130242_() : DEFAULT_PANEL_W,
                buffer.isReadable() ? buffer.m_130242_() : DEFAULT_PANEL_H,
                readUtf(buffer, ""),
                readUtf(buffer, "[]"));
    }

    private static String readUtf(FriendlyByteBuf b, String dflt) {
        return b.isReadable() ? readUtf8(b) : dflt;
    }

    /**
     * The limits are 32767 characters and 98301 bytes (3 × 32767, the worst case for 3-byte
     * characters). Either breach throws before anything is written, so the buffer is never left
     * holding half a string. The byte count is written first, then the bytes.
     */
    public static void writeUtf8(FriendlyByteBuf buffer, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (value.length() > 32767 || bytes.length > 98301) {
            throw new EncoderException("Ultra GUI string exceeds maximum length");
        }
        buffer.m_130130_(bytes.length);
        buffer.writeBytes(bytes);
    }

    static String readUtf8(FriendlyByteBuf buffer) {
        int length = buffer.m_130242_();
        // Validating the declared length against the remaining bytes turns a truncated or corrupt
        // buffer into a DecoderException before any read.
        if (length < 0 || length > 98301 || length > buffer.readableBytes()) {
            throw new DecoderException("Invalid Ultra GUI UTF-8 byte length: " + length);
        }
        // Netty's indexed toString leaves the reader index alone, so skipBytes must advance it
        // past the string.
        String value = buffer.toString(buffer.readerIndex(), length, StandardCharsets.UTF_8);
        buffer.skipBytes(length);
        // Applies the same character limit on receipt as writeUtf8 does on send.
        if (value.length() > 32767) {
            throw new DecoderException("Ultra GUI string exceeds maximum length");
        }
        return value;
    }

    public static void handle(GuiOpenPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Queued through enqueueWork, so the screen is opened by Forge's main-thread work queue
        // rather than on the network thread.
        ctx.enqueueWork(() -> LmScreens.open(packet));
        ctx.setPacketHandled(true);
    }
}
