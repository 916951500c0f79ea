package com.alviren.kaipath.ultra.consumers;

import com.alviren.kaipath.ultra.UltraUiBridge;
import com.alviren.kaipath.ultra.consumers.legacymechanics.BodyPartPreview;
import com.alviren.kaipath.ultra.consumers.legacymechanics.GuiActionPacket;
import com.alviren.kaipath.ultra.consumers.legacymechanics.GuiFeaturesPacket;
import com.alviren.kaipath.ultra.consumers.legacymechanics.GuiModelSyncPacket;
import com.alviren.kaipath.ultra.consumers.legacymechanics.GuiOpenPacket;
import com.alviren.kaipath.ultra.consumers.legacymechanics.LmScreens;

import io.netty.buffer.Unpooled;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Registers the {@code <modid>:gui} channels of Ultra GUI partner mods and carries
 * open, action, features and model-sync packets over them. Partners announced by
 * the server without a registered channel are spoken to with raw custom payloads.
 */
@Mod.EventBusSubscriber(modid = "kaipath", value = Dist.CLIENT)
public final class UltraGuiConsumerRegistry {

    public static final String CHANNEL_PATH = "gui";
    public static final String PROTOCOL_VERSION = "1";
    public static final String ADVERTISED_FEATURES_JSON = "[\"style\",\"activeTab\",\"titleAlign\",\"playerModel\",\"textInput\",\"headerBottom\",\"accent\",\"palette\",\"sound\",\"buttonSkin\",\"frame\",\"pagedBook\",\"portraitFrame\",\"fixedFooter\",\"combined.forms.v1\",\"icon\",\"bodyParts\",\"bodyPartsSync\"]";

    /** Channel id -> its SimpleChannel. */
    private static final Map<String, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    /** Announced partner namespaces that are read and written raw. */
    private static final Set<String> RAW = ConcurrentHashMap.newKeySet();

    private UltraGuiConsumerRegistry() {
    }

    /**
     * Registers {@code <modId>:gui} with the default protocol version. Does nothing
     * if the channel is already registered.
     *
     * @param modId consumer mod id
     */
    public static void registerClientChannel(String modId) {
        registerClientChannel(modId, PROTOCOL_VERSION);
    }

    /**
     * Versioned overload; a null or blank version falls back to {@link #PROTOCOL_VERSION}.
     */
    public static synchronized void registerClientChannel(String modId, String protocolVersion) {
        if (modId == null || modId.isBlank()) throw new IllegalArgumentException("modId required");
        // The id is trimmed and lowercased, so " Foo " and "foo" share the key "foo:gui".
        ResourceLocation rl = new ResourceLocation(modId.trim().toLowerCase(Locale.ROOT), CHANNEL_PATH);
        String key = rl.toString();
        // This check and the put below run under the class lock, so a channel is never registered
        // twice.
        if (CHANNELS.containsKey(key)) return;
        // Peers without the channel are accepted; present peers must match the version.
        String proto = (protocolVersion == null || protocolVersion.isBlank()) ? PROTOCOL_VERSION : protocolVersion;

        final SimpleChannel ch;
        try {
            ch = NetworkRegistry.newSimpleChannel(
                    rl,
                    () -> proto,
                    NetworkRegistry.acceptMissingOr(proto),
                    NetworkRegistry.acceptMissingOr(proto)
            );
        } catch (RuntimeException alreadyRegistered) {
            // Another mod already owns this channel id; leave it to them.
            UltraUiBridge.LOGGER.warn(
                    "[kaipath] Ultra GUI channel {} already registered by another mod ({}); "
                            + "the partner should link its server side instead when KaiPath is installed",
                    key, alreadyRegistered.getMessage());
            return;
        }

        ch.messageBuilder(GuiOpenPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(GuiOpenPacket::encode)
                .decoder(GuiOpenPacket::decode)
                .consumerMainThread((pkt, ctx) -> {
                    // Advertise the rendered features, then open the screen.
                    advertiseFeatures(key, ADVERTISED_FEATURES_JSON);
                    LmScreens.open(pkt, key);
                    ctx.get().setPacketHandled(true);
                })
                .add();

        // Client -> server actions, handed to the server link installed via linkServer().
        ch.messageBuilder(GuiActionPacket.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(GuiActionPacket::encode)
                .decoder(GuiActionPacket::decode)
                .consumerMainThread((pkt, ctx) -> {
                    NetworkEvent.Context context = ctx.get();
                    // Handlers exist on both sides, but links are only called where the server
                    // receives. The packet is marked handled either way, even with no link.
                    if (context.getDirection().getReceptionSide().isServer()) {
                        // LINKS is read when the packet arrives, so a linkServer call made after
                        // the channel was registered still takes effect.
                        ServerLink link = LINKS.get(key);
                        if (link != null && link.onAction() != null) {
                            link.onAction().accept(context.getSender(), new String[]{
                                    pkt.screenId(), pkt.actionId(), pkt.argsJson()});
                        }
                    }
                    // Marked handled even when no link or action handler is installed.
                    context.setPacketHandled(true);
                })
                .add();

        // Client features advertisement, handed to the server link.
        ch.messageBuilder(GuiFeaturesPacket.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder(GuiFeaturesPacket::encode)
                .decoder(GuiFeaturesPacket::decode)
                .consumerMainThread((pkt, ctx) -> {
                    NetworkEvent.Context context = ctx.get();
                    if (context.getDirection().getReceptionSide().isServer()) {
                        ServerLink link = LINKS.get(key);
                        if (link != null && link.onFeatures() != null) {
                            link.onFeatures().accept(context.getSender(), pkt.featuresJson());
                        }
                    }
                    context.setPacketHandled(true);
                })
                .add();

        // Server -> client body-part model sync for the preview.
        ch.messageBuilder(GuiModelSyncPacket.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(GuiModelSyncPacket::encode)
                .decoder(GuiModelSyncPacket::decode)
                .consumerMainThread((pkt, ctx) -> {
                    BodyPartPreview.applySync(
                            key,
                            pkt.partsJson(),
                            pkt.reason()
                    );
                    ctx.get().setPacketHandled(true);
                })
                .add();

        // The channel is stored only after all four message types are added, so isRegistered never
        // reports a half-built channel.
        CHANNELS.put(key, ch);
        UltraUiBridge.LOGGER.info("[kaipath] Ultra GUI consumer registered {} protocol={}", key, proto);

        // Advertise eagerly if already connected (otherwise login or the open packet triggers it).
        advertiseFeatures(key, ADVERTISED_FEATURES_JSON);
    }

    /** Whether this channel has been registered. */
    public static boolean isRegistered(String channelId) {
        return channelId != null && CHANNELS.containsKey(channelId);
    }

    /** Clears stale body-part sync and re-advertises features on login. */
    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // Sync from the previous server is dropped before features are advertised to the new one.
        BodyPartPreview.clearSync();
        UltraGuiPartners.registerLocalPartners();
        advertiseAll();
    }

    /** Forgets raw partners and body-part sync on logout. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing RAW lets the next server's announcement mark partners again and resend the raw
        // handshake.
        RAW.clear();
        BodyPartPreview.clearSync();
    }

    /** Re-advertises client features on every registered channel. */
    public static void advertiseAll() {
        CHANNELS.keySet().forEach(k -> advertiseFeatures(k, ADVERTISED_FEATURES_JSON));
    }

    /** Sends a features handshake on one channel when the server has it. */
    public static void advertiseFeatures(String channelId, String featuresJson) {
        SimpleChannel ch = channelId == null ? null : CHANNELS.get(channelId);
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        // Sends only when the server has this channel. The peers are built with acceptMissingOr,
        // so a server without the channel still connects and simply gets no handshake.
        if (ch != null && conn != null && ch.isRemotePresent(conn.m_104910_())) {
            ch.sendToServer(new GuiFeaturesPacket(featuresJson));
        }
    }

    /**
     * Sends a client action for a screen to the server; raw when the partner was
     * announced but has no registered channel.
     */
    public static void sendAction(String channelId, String screenId, String actionId, String argsJson) {
        SimpleChannel ch = channelId == null ? null : CHANNELS.get(channelId);
        String ns = rawNamespace(channelId);
        // The raw path applies only while no channel is registered for the partner. A later
        // registration takes over because isRawPartner also checks CHANNELS.
        if (ch == null && ns != null) {
            UltraUiBridge.LOGGER.info("[kaipath] GuiActionPacket (raw) -> channel={} screenId={} actionId={}",
                    channelId, screenId, actionId);
            sendRaw(ns, 1, b -> GuiActionPacket.encode(
                    new GuiActionPacket(screenId, actionId, argsJson), b));
            return;
        }
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        // Without a connection, or when the server lacks the channel, the action is silently
        // dropped.
        if (ch != null && conn != null && ch.isRemotePresent(conn.m_104910_())) {
            ch.sendToServer(new GuiActionPacket(screenId, actionId, argsJson));
        }
    }

    // ---- Server side: per-channel handlers installed by linkServer ----

    /** Server link for one channel: action + features handlers. */
    private record ServerLink(BiConsumer<Object, String[]> onAction, BiConsumer<Object, String> onFeatures) {}

    private static final Map<String, ServerLink> LINKS = new ConcurrentHashMap<>();

    /** True on the client dist, where this class registers the partner channels. */
    public static boolean ownsPartnerChannels() {
        try {
            // Any failure reading the dist counts as not the client.
            return FMLEnvironment.dist.isClient();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Links a partner's server-side handlers to its {@code <modId>:gui} channel. Returns false
     * for an invalid id, off the client dist, or when the channel could not be registered.
     */
    public static boolean linkServer(String modId, BiConsumer<Object, String[]> onAction, BiConsumer<Object, String> onFeatures) {
        String ns = UltraGuiPartners.sanitizeModId(modId);
        // A link is only possible on the client dist, because only there does this class register
        // partner channels.
        if (ns.isEmpty() || !ownsPartnerChannels()) return false;
        registerClientChannel(ns);
        String key = ns + ":" + CHANNEL_PATH;
        // Registration returns quietly when another mod owns the id, so the map is checked again
        // before linking.
        if (!CHANNELS.containsKey(key)) return false;
        LINKS.put(key, new ServerLink(onAction, onFeatures));
        UltraUiBridge.LOGGER.info("[kaipath] Ultra GUI partner {} linked its server side to {}", ns, key);
        return true;
    }

    /**
     * Decodes a partner's serialized open packet and sends it to the player. Returns false
     * when the channel is not registered, the player is not a server player, or the bytes are null.
     */
    public static boolean sendOpenBytes(String modId, Object player, byte[] wire) {
        SimpleChannel ch = CHANNELS.get(UltraGuiPartners.sanitizeModId(modId) + ":" + CHANNEL_PATH);
        if (ch == null || !(player instanceof ServerPlayer sp)
                || wire == null) return false;
        // The wire bytes must be the bare packet body with no index byte, because decode reads
        // from the first byte. The packet is rebuilt and re-encoded by the channel.
        GuiOpenPacket pkt = GuiOpenPacket.decode(
                new FriendlyByteBuf(Unpooled.wrappedBuffer(wire)));
        ch.send(PacketDistributor.PLAYER.with(() -> sp), pkt);
        return true;
    }

    /** Decodes a partner's serialized model-sync packet and sends it to the player. */
    public static boolean sendModelSyncBytes(String modId, Object player, byte[] wire) {
        SimpleChannel ch = CHANNELS.get(UltraGuiPartners.sanitizeModId(modId) + ":" + CHANNEL_PATH);
        if (ch == null || !(player instanceof ServerPlayer sp)
                || wire == null) return false;
        GuiModelSyncPacket pkt = GuiModelSyncPacket.decode(
                new FriendlyByteBuf(Unpooled.wrappedBuffer(wire)));
        ch.send(PacketDistributor.PLAYER.with(() -> sp), pkt);
        return true;
    }

    // ---- Partners announced by the server ----

    /** Accepts a partner announced by the server: advertises on its channel if registered,
     * otherwise marks it raw once and sends the features handshake as a raw frame. */
    public static void acceptAnnounced(String modId) {
        String ns = UltraGuiPartners.sanitizeModId(modId);
        if (ns.isEmpty()) return;
        String key = ns + ":" + CHANNEL_PATH;
        if (CHANNELS.containsKey(key)) {
            advertiseFeatures(key, ADVERTISED_FEATURES_JSON);
            return;
        }
        // add returns true only the first time in a session, so the raw handshake goes out once
        // per partner until logout clears RAW.
        if (RAW.add(ns)) {
            UltraUiBridge.LOGGER.info("[kaipath] Ultra GUI partner {} announced by the server; reading {} directly",
                    ns, key);
            listenRaw(ns);
            sendRaw(ns, 2,
                    b -> GuiFeaturesPacket.encode(new GuiFeaturesPacket(ADVERTISED_FEATURES_JSON), b));
        }
    }

    /** Namespaces whose raw frames are already read; a channel name can be opened only once. */
    private static final Set<String> RAW_LISTENING = ConcurrentHashMap.newKeySet();

    /** Hands every server->client frame on {@code <ns>:gui} to handleRaw. */
    private static void listenRaw(String ns) {
        if (!RAW_LISTENING.add(ns)) return;
        NetworkRegistry.newEventChannel(new ResourceLocation(ns, CHANNEL_PATH), () -> PROTOCOL_VERSION, v -> true, v -> true)
                .addListener((NetworkEvent event) -> {
                    if (!(event instanceof NetworkEvent.ServerCustomPayloadEvent) || event.getPayload() == null) return;
                    byte[] frame = new byte[event.getPayload().readableBytes()];
                    event.getPayload().readBytes(frame);
                    event.getSource().get().enqueueWork(() -> handleRaw(ns, frame));
                    event.getSource().get().setPacketHandled(true);
                });
    }

    /** True iff this is a partner channel handled raw (no registered channel exists). */
    public static boolean isRawPartner(String namespace, String path) {
        // A raw mark is ignored once a channel exists for the namespace.
        return CHANNEL_PATH.equals(path) && namespace != null && RAW.contains(namespace)
                && !CHANNELS.containsKey(namespace + ":" + CHANNEL_PATH);
    }

    /** Reads one raw server->client frame (packet index byte, then the body) and
     * handles open and model-sync packets. */
    public static void handleRaw(String ns, byte[] frame) {
        String key = ns + ":" + CHANNEL_PATH;
        try {
            FriendlyByteBuf buf =
                    new FriendlyByteBuf(Unpooled.wrappedBuffer(frame));
            // The first byte selects the packet, mirroring the channel indexes. Only 0 (open) and
            // 3 (model sync) flow server to client; 1, 2 and unknown indexes are ignored.
            int id = buf.readUnsignedByte();
            if (id == 0) {
                LmScreens.open(GuiOpenPacket.decode(buf), key);
            } else if (id == 3) {
                GuiModelSyncPacket pkt = GuiModelSyncPacket.decode(buf);
                BodyPartPreview.applySync(key, pkt.partsJson(), pkt.reason());
            }
        } catch (Throwable t) {
            UltraUiBridge.LOGGER.warn("[kaipath] raw Ultra GUI frame on {} could not be read: {}", key, t.toString());
        }
    }

    /** Returns the namespace of a raw partner channel id, or null. An id without a colon
     * is taken as a namespace on the gui path. */
    private static String rawNamespace(String channelId) {
        if (channelId == null) return null;
        int c = channelId.indexOf(':');
        // "foo" is read as namespace foo on path gui. "foo:other" has path other and yields null.
        String ns = c < 0 ? channelId : channelId.substring(0, c);
        String path = c < 0 ? CHANNEL_PATH : channelId.substring(c + 1);
        return isRawPartner(ns, path) ? ns : null;
    }

    /** Writes the packet index and body as a custom payload on {@code <ns>:gui}. */
    private static void sendRaw(String ns, int packetId, Consumer<FriendlyByteBuf> encode) {
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        if (conn == null) return;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The index byte goes before the body, the layout handleRaw reads. Actions use 1 and
        // features use 2, the same indexes as the registered channel.
        buf.writeByte(packetId);
        encode.accept(buf);
        conn.m_104955_(new ServerboundCustomPayloadPacket(
                new ResourceLocation(ns, CHANNEL_PATH), buf));
    }
}
