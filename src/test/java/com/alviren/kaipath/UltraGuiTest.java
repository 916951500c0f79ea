/*
 * Drives the Ultra GUI partner plumbing end to end through the Host harness and checks what comes
 * out. Tests build wire bytes with the helpers below (an encoded GuiOpenPacket, an optional
 * gzipped layout, a leading frame index) and push them through UltraGuiConsumerRegistry or a
 * client event channel. They then read back the Host.screen() text, the lists filled by partner
 * callbacks, or the last payload on the client connection. Each test joins its own player and uses
 * its own partner id. The last two tests compare UltraUiAccess with Ultra UI present and with its
 * classes hidden behind a separate class loader.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alviren.kaipath.ultra.UltraUiAccess;
import com.alviren.kaipath.ultra.consumers.UltraGuiConsumerRegistry;
import com.alviren.kaipath.ultra.consumers.UltraGuiPartners;
import com.alviren.kaipath.ultra.consumers.legacymechanics.BodyPartPreview;
import com.alviren.kaipath.ultra.consumers.legacymechanics.GuiModelSyncPacket;
import com.alviren.kaipath.ultra.consumers.legacymechanics.GuiOpenPacket;
import com.dragonminez.common.stats.StatsProvider;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** Ultra GUI partner channels and UltraUiAccess widgets. */
class UltraGuiTest {
    /**
     * One button whose id is "go" and whose label is "Go"; tests click by the label, and the
     * action reported to the partner carries the id, as in "menu go {}".
     */
    private static final String GO_BUTTON = "[{\"id\":\"go\",\"label\":\"Go\"}]";

    /**
     * Encodes a GuiOpenPacket in which only the screen id, title and layout vary, and returns the
     * encoded bytes, the body form that both sendOpenBytes and raw frames take.
     */
    private static byte[] openBody(String screenId, String title, String layout) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        GuiOpenPacket.encode(new GuiOpenPacket(screenId, title, "main", "[]", "", "[]", GO_BUTTON, 0, 0, layout), buf);
        // Sized from readableBytes before the read, so the array holds exactly the encoded packet
        // with no trailing space.
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    /** The Combined Tools layout format: prefix plus Base64 of gzipped JSON. */
    private static String combinedLayout(String json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try-with-resources closes the gzip stream before toByteArray runs, and closing
        // writes the gzip trailer; reading the buffer inside the block would yield an incomplete
        // stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The layout string is the fixed prefix followed directly by the Base64 text, with the
        // colon as the only separator.
        return "combined.forms.v1:" + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * A raw partner frame is one index byte followed by the body; writeByte keeps only the low
     * eight bits, so the indexes 0 and 9 used below go out as the single bytes 0x00 and 0x09.
     */
    private static FriendlyByteBuf frame(int index, byte[] body) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(index);
        buf.writeBytes(body);
        return buf;
    }

    /**
     * Gives null when the client has sent nothing yet, and otherwise the most recent payload, so a
     * test reads what its own last step sent.
     */
    private static ServerboundCustomPayloadPacket lastPayload() {
        ClientPacketListener connection = Host.HOST.client.connection;
        return connection.sentPayloads.isEmpty() ? null : connection.sentPayloads.get(connection.sentPayloads.size() - 1);
    }

    @Test
    void linkedPartnerOpensScreenAndGetsActionsAndFeatures() {
        ServerPlayer p = Host.join("UgtPartnerUser", false);
        List<String> actions = new ArrayList<>();
        List<String> features = new ArrayList<>();
        // The id is passed with spaces and capitals, yet the registration check right after finds
        // "ugtpartner:gui", so linkServer trims and lowercases the id before forming the channel.
        assertTrue(UltraGuiConsumerRegistry.linkServer(" UgtPartner ",
                (sender, a) -> actions.add(((ServerPlayer) sender).m_36316_().getName() + " " + String.join(" ", a)),
                (sender, f) -> features.add(f)));
        assertTrue(UltraGuiConsumerRegistry.isRegistered("ugtpartner:gui"));
        UltraGuiConsumerRegistry.acceptAnnounced("ugtpartner");
        // acceptAnnounced must make the feature callback run exactly once, with the advertised
        // feature JSON.
        assertEquals(List.of(UltraGuiConsumerRegistry.ADVERTISED_FEATURES_JSON), features);

        assertTrue(UltraGuiConsumerRegistry.sendOpenBytes("ugtpartner", p, openBody("menu", "Partner Menu", "")));
        String screen = Host.screen();
        assertTrue(screen.startsWith("Screen LmDynamicScreen: Partner Menu") && screen.contains("[Go]"), screen);
        // Clicking the label runs the action callback, which puts the sender's name before the
        // joined arguments; here those are the screen id "menu", the button id "go" and "{}".
        Host.HOST.click("Go");
        assertEquals(List.of("UgtPartnerUser menu go {}"), actions);

        // Each of these must be refused: an id that was never linked, a target that is a String
        // rather than a player, and an id that starts with a digit.
        assertFalse(UltraGuiConsumerRegistry.sendOpenBytes("ugtunknown", p, openBody("menu", "X", "")));
        assertFalse(UltraGuiConsumerRegistry.sendOpenBytes("ugtpartner", "not a player", openBody("menu", "X", "")));
        assertFalse(UltraGuiConsumerRegistry.linkServer("1bad", (s, a) -> {}, (s, f) -> {}));
    }

    @Test
    void combinedFormLayoutOpensAndClosesItsOwnScreen() throws IOException {
        ServerPlayer p = Host.join("UgtCombinedUser", false);
        // Only the client channel is registered here, with no server callbacks, and that is enough
        // for sendOpenBytes to open a screen.
        UltraGuiConsumerRegistry.registerClientChannel("ugtcombined");
        assertTrue(UltraGuiConsumerRegistry.sendOpenBytes("ugtcombined", p,
                openBody("fusion", "", combinedLayout("{\"title\":\"Fusion Forms\"}"))));
        assertTrue(Host.screen().startsWith("Screen CombinedFormScreen: Fusion Forms"), Host.screen());
        // A close request for another screen id is dropped; one for this screen closes it.
        UltraGuiConsumerRegistry.sendOpenBytes("ugtcombined", p, openBody("other", "", combinedLayout("{\"close\":true}")));
        assertTrue(Host.screen().startsWith("Screen CombinedFormScreen"), Host.screen());
        UltraGuiConsumerRegistry.sendOpenBytes("ugtcombined", p, openBody("fusion", "", combinedLayout("{\"close\":true}")));
        assertEquals("No screen open.", Host.screen());
    }

    @Test
    void announcedPartnerIsSpokenToWithRawFrames() {
        Host.join("UgtRawUser", false);
        FriendlyByteBuf announce = new FriendlyByteBuf(Unpooled.buffer());
        // The announce names the partner in mixed case, and the partner is then found as
        // "ugtrawpartner", so the name is lowercased when it is received.
        announce.m_130070_("UgtRawPartner");
        NetworkRegistry.eventChannel(new ResourceLocation("kaipath", "partners")).receiveOnClient(announce);
        assertTrue(UltraGuiConsumerRegistry.isRawPartner("ugtrawpartner", "gui"));
        // Receiving the announce must itself send a handshake on the partner's gui channel, and
        // the handshake's first unsigned byte is 2.
        ServerboundCustomPayloadPacket handshake = lastPayload();
        assertNotNull(handshake);
        assertEquals(new ResourceLocation("ugtrawpartner", "gui"), handshake.identifier());
        assertEquals(2, handshake.data().readUnsignedByte());

        ResourceLocation gui = new ResourceLocation("ugtrawpartner", "gui");
        // Frame index 0 carries an open body and must show the Raw Menu screen.
        NetworkRegistry.eventChannel(gui).receiveOnClient(frame(0, openBody("raw", "Raw Menu", "")));
        assertTrue(Host.screen().startsWith("Screen LmDynamicScreen: Raw Menu"), Host.screen());
        // Broken and unknown frames leave the screen as it is.
        NetworkRegistry.eventChannel(gui).receiveOnClient(frame(0, new byte[]{(byte) 0x7f, 1}));
        NetworkRegistry.eventChannel(gui).receiveOnClient(frame(9, openBody("raw", "Other", "")));
        assertTrue(Host.screen().startsWith("Screen LmDynamicScreen: Raw Menu"), Host.screen());

        Host.HOST.click("Go");
        // Pressing Go on a raw partner's screen sends on the same gui channel with first byte 1,
        // instead of calling a server callback.
        ServerboundCustomPayloadPacket action = lastPayload();
        assertEquals(gui, action.identifier());
        assertEquals(1, action.data().readUnsignedByte());
        // The count is taken first so the test can show that acceptAnnounced, for a partner that
        // already got its handshake, adds no payload.
        int sent = Host.HOST.client.connection.sentPayloads.size();
        UltraGuiConsumerRegistry.acceptAnnounced("ugtrawpartner");
        assertEquals(sent, Host.HOST.client.connection.sentPayloads.size(), "the raw handshake goes out once per session");
    }

    @Test
    void modelSyncSuppressesTheRaceTailOfTheLocalPlayer() {
        ServerPlayer p = Host.join("UgtTailUser", false);
        StatsProvider.of(p).getCharacter().setRace("saiyan");
        StatsProvider.of(p).getCharacter().setHasSaiyanTail(true);
        UltraGuiConsumerRegistry.registerClientChannel("ugtmodel");
        // Before any model sync, the player has race saiyan and a tail, and the tail is not
        // suppressed.
        assertFalse(BodyPartPreview.suppressesRaceTail(p));
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The sync JSON sets suppressNaturalTail, with an empty bodyParts list, for the "equip"
        // context.
        GuiModelSyncPacket.encode(new GuiModelSyncPacket("{\"bodyParts\":[],\"suppressNaturalTail\":true}", "equip"), buf);
        byte[] wire = new byte[buf.readableBytes()];
        buf.readBytes(wire);
        assertTrue(UltraGuiConsumerRegistry.sendModelSyncBytes("ugtmodel", p, wire));
        assertTrue(BodyPartPreview.suppressesRaceTail(p), "the tail hook hides the natural tail");
        // Suppression needs the tail as well as the sync: once the player has no tail, the check
        // is false again.
        StatsProvider.of(p).getCharacter().setHasSaiyanTail(false);
        assertFalse(BodyPartPreview.suppressesRaceTail(p));
    }

    @Test
    void localPartnersRegisterAtClientLogin() throws IOException {
        Path config = FMLPaths.CONFIGDIR.get().resolve(UltraGuiPartners.CONFIG_FILE_NAME);
        // The config is removed in finally, so a failed assertion does not leave the file behind
        // for later tests.
        try {
            // The file holds one partner with a trailing # comment, one bare id and one id
            // starting with a digit. The assertions show that the comment is dropped, that the
            // digit-led id is skipped, and that legacymechanics is returned although the file does
            // not list it.
            Files.writeString(config, "noeabosses # loaded here\nugtconfigpartner\n1invalid\n");
            List<String> ids = UltraGuiPartners.discoverAndRegister();
            assertTrue(ids.containsAll(List.of("legacymechanics", "noeabosses", "ugtconfigpartner")), ids.toString());
            assertFalse(ids.contains("1invalid"));
            // The partner listed only in the config is registered at discovery, while noeabosses
            // becomes registered only once a player joins.
            assertTrue(UltraGuiConsumerRegistry.isRegistered("ugtconfigpartner:gui"));
            assertFalse(UltraGuiConsumerRegistry.isRegistered("noeabosses:gui"), "local partners wait for login");
            Host.join("UgtLocalUser", false);
            assertTrue(UltraGuiConsumerRegistry.isRegistered("noeabosses:gui"));
        } finally {
            Files.deleteIfExists(config);
        }
    }

    @Test
    void themedWidgetsWithUltraUi() {
        assertTrue(UltraUiAccess.isAvailable());
        assertEquals(0xe01a1a24, UltraUiAccess.backgroundColor(UltraUiAccess.forgeTheme()));
        assertEquals(0xe01b1030, UltraUiAccess.backgroundColor(UltraUiAccess.kaiTheme()));
        int[] pressed = {0};
        // The widget is built with the kai theme, the DANGER style and a final int of 2.
        AbstractWidget button = (AbstractWidget) UltraUiAccess.button(10, 10, 80, 20, "Go", () -> pressed[0]++,
                UltraUiAccess.kaiTheme(), UltraUiAccess.ButtonStyle.DANGER, 2);
        assertFalse(button instanceof Button, "a themed wrapper around Ultra's button");
        // (15, 15) lies inside the 80 by 20 button placed at (10, 10); the call must return true
        // and run the press callback exactly once.
        assertTrue(button.m_6375_(15, 15, 0));
        assertEquals(1, pressed[0]);
        GuiGraphics g = new GuiGraphics();
        // Rendering must put the label into the text recorded by GuiGraphics.
        button.m_88315_(g, 0, 0, 0F);
        assertTrue(g.text.contains("Go"), g.text.toString());
        // With Ultra UI present, list returns a widget and panel returns true.
        assertNotNull(UltraUiAccess.list(0, 0, 100, 50, List.of("row"), UltraUiAccess.forgeTheme()));
        assertTrue(UltraUiAccess.panel(new GuiGraphics(), UltraUiAccess.kaiTheme(), 0, 0, 10, 10));
    }

    @Test
    void vanillaFallbacksWithoutUltraUi() throws Exception {
        // Host.hiding is given the Ultra UI package prefix and a filter for this mod's ultra
        // classes. The next assertion checks that the UltraUiAccess loaded here is a different
        // Class from the one this test links against, so every call on it goes through reflection.
        try (URLClassLoader hiding = Host.hiding("com.dmzultra.client.ui.", name -> name.startsWith("com.alviren.kaipath.ultra."))) {
            Class<?> access = hiding.loadClass("com.alviren.kaipath.ultra.UltraUiAccess");
            assertNotEquals(UltraUiAccess.class, access);
            assertEquals(false, access.getMethod("isAvailable").invoke(null));
            assertNull(access.getMethod("forgeTheme").invoke(null));
            // Without Ultra UI the theme is null, and backgroundColor of null must give its own
            // fixed fallback color.
            assertEquals(0xf0101018, access.getMethod("backgroundColor", Object.class).invoke(null, (Object) null));
            int[] pressed = {0};
            Runnable press = () -> pressed[0]++;
            Object plain = access.getMethod("button", int.class, int.class, int.class, int.class, String.class, Runnable.class)
                    .invoke(null, 10, 10, 80, 20, "Go", press);
            // The six-argument button must be exactly the Button class and must still run the
            // press callback.
            assertSame(Button.class, plain.getClass());
            assertTrue(((Button) plain).m_6375_(15, 15, 0));
            assertEquals(1, pressed[0]);

            // The enum is loaded through the same loader because the styled method's signature
            // uses that loader's ButtonStyle, not the one this test links against.
            Class<?> styleType = hiding.loadClass("com.alviren.kaipath.ultra.UltraUiAccess$ButtonStyle");
            Method styled = access.getMethod("button", int.class, int.class, int.class, int.class, String.class,
                    Runnable.class, Object.class, styleType);
            // The style passed is the constant at ordinal 2, together with a null theme.
            Object danger = styled.invoke(null, 10, 10, 80, 20, "Go", press, null, styleType.getEnumConstants()[2]);
            // Without Ultra UI a styled button is a Button subclass rather than Button itself, and
            // it must still draw its label.
            assertTrue(danger instanceof Button && danger.getClass() != Button.class);
            GuiGraphics g = new GuiGraphics();
            ((Button) danger).m_88315_(g, 0, 0, 0F);
            assertTrue(g.text.contains("Go"), g.text.toString());
            // Without Ultra UI, list gives null and panel returns false.
            assertNull(access.getMethod("list", int.class, int.class, int.class, int.class, List.class)
                    .invoke(null, 0, 0, 100, 50, List.of("row")));
            assertEquals(false, access.getMethod("panel", GuiGraphics.class, Object.class, int.class, int.class, int.class, int.class)
                    .invoke(null, new GuiGraphics(), null, 0, 0, 10, 10));
        }
    }
}
