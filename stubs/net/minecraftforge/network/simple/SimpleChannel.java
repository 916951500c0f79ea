// Stand-in for Forge 1.20.1: SimpleChannel as an in-process loopback: every message is encoded, decoded and
// handed to its handler on the receiving side, with a NetworkEvent.Context.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SimpleChannel {
    private static final Logger LOGGER = LogManager.getLogger();

    private record Codec<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                            Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Integer, Codec<?>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        Codec<M> codec = new Codec<>(index, type, encoder, decoder, handler, direction);
        if (byIndex.putIfAbsent(index, codec) != null)
            throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        byType.put(type, codec);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    /** The loopback peer runs this same code, so it has every channel registered here. */
    public boolean isRemotePresent(Connection connection) {
        // Returns true for any non-null connection, whereas Forge checks whether the remote side
        // listed this channel during its handshake.
        return connection != null;
    }

    /** Client -> server: handled as sent by the server player behind the client's current player. */
    public <M> void sendToServer(M message) {
        FriendlyByteBuf wire = encode(message);
        LocalPlayer self = Minecraft.m_91087_().f_91074_;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = self == null || server == null ? null : server.m_6846_().m_11259_(self.m_20148_());
        // Forge would send over the client's connection; here the message is dropped, with only a
        // debug log, when no server player has the client player's UUID.
        if (sender == null) {
            LOGGER.debug("Dropped {} on {}: no server player for the client", message.getClass().getSimpleName(), name);
            return;
        }
        receive(wire, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** Server -> the target's players; only the one the client plays runs the handler. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) sendToPlayer(message, player);
    }

    /** Server -> the player owning {@code connection}. */
    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        // For PLAY_TO_SERVER the connection argument is ignored and the message goes through
        // sendToServer, unlike Forge, which sends on the given connection.
        if (direction == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_())
            if (player.f_8906_ != null && player.f_8906_.f_9742_ == connection) sendToPlayer(message, player);
    }

    private <M> void sendToPlayer(M message, ServerPlayer player) {
        FriendlyByteBuf wire = encode(message);
        LocalPlayer self = Minecraft.m_91087_().f_91074_;
        UUID clientId = self == null ? null : self.m_20148_();
        // Players other than the client's own get no handler call, only a decode, so codec errors
        // still surface; Forge delivers the packet to each target player's client.
        if (clientId != null && clientId.equals(player.m_20148_())) receive(wire, NetworkDirection.PLAY_TO_CLIENT, null);
        else decode(wire);
    }

    /** A frame (message index, then body) the server sent on this channel, handled on the client. */
    public void receiveOnClient(FriendlyByteBuf frame) {
        receive(frame, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(codec.index());
        if (codec.encoder() != null) codec.encoder().accept(message, buf);
        return buf;
    }

    private Object[] decode(FriendlyByteBuf buf) {
        int index = buf.readUnsignedByte();
        Codec<?> codec = byIndex.get(index);
        if (codec == null) throw new IllegalStateException("Unknown message index " + index + " on " + name);
        Object message = codec.decoder() == null ? null : codec.decoder().apply(buf);
        if (buf.readableBytes() > 0)
            LOGGER.warn("Message {} on {} left {} bytes unread", codec.type().getSimpleName(), name, buf.readableBytes());
        return new Object[]{codec, message};
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf wire, NetworkDirection direction, ServerPlayer sender) {
        Object[] decoded = decode(wire);
        Codec<M> codec = (Codec<M>) decoded[0];
        if (codec.direction().isPresent() && codec.direction().get() != direction) {
            LOGGER.error("Message {} on {} arrived travelling {}, but is registered for {}; dropped",
                    codec.type().getSimpleName(), name, direction, codec.direction().get());
            return;
        }
        if (codec.handler() == null) return;
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        codec.handler().accept((M) decoded[1], () -> context);
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** Runs through Context.enqueueWork, which runs at once: there is one thread here. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            // Unlike Forge's consumerMainThread, this never calls setPacketHandled(true), and the
            // work runs at once on the caller's thread.
            this.consumer = (m, ctx) -> ctx.get().enqueueWork(() -> consumer.accept(m, ctx));
            return this;
        }

        public void add() {
            channel.registerMessage(index, type, encoder, decoder, consumer, Optional.ofNullable(direction));
        }
    }
}
