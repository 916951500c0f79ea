// Stand-in for Forge 1.20.1: NetworkRegistry, creates the named in-process channels.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.event.EventNetworkChannel;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** The version a peer reports for a channel it does not have. */
    public static final String ABSENT = "ABSENT";
    private static final Map<ResourceLocation, Object> CHANNELS = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        // Unlike Forge, which compares versions with the remote peer during login, this tests the
        // channel's own version against both predicates at creation and throws if either rejects
        // it; for example acceptMissingOr("1") with version "2" throws here.
        handshake(name, version, clientAccepted, serverAccepted);
        return claim(name, new SimpleChannel(name));
    }

    public static EventNetworkChannel newEventChannel(ResourceLocation name, Supplier<String> version,
                                                      Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        handshake(name, version, clientAccepted, serverAccepted);
        return claim(name, new EventNetworkChannel(name));
    }

    /** The event channel registered under {@code name}, or null (for the host to deliver raw payloads). */
    public static EventNetworkChannel eventChannel(ResourceLocation name) {
        return CHANNELS.get(name) instanceof EventNetworkChannel channel ? channel : null;
    }

    /** Delivers a payload the server sent on channel {@code name} to the client's channel of that name; false when it has none. */
    public static boolean receiveOnClient(ResourceLocation name, FriendlyByteBuf payload) {
        Object channel = CHANNELS.get(name);
        if (channel instanceof SimpleChannel simple) simple.receiveOnClient(payload);
        if (channel instanceof EventNetworkChannel event) event.receiveOnClient(payload);
        return channel != null;
    }

    public static Predicate<String> acceptMissingOr(String version) {
        return remote -> ABSENT.equals(remote) || version.equals(remote);
    }

    /** Both loopback ends run this code and report the same version; each side must accept it. */
    private static void handshake(ResourceLocation name, Supplier<String> version,
                                  Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        String v = version.get();
        if (!clientAccepted.test(v) || !serverAccepted.test(v))
            throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + v);
    }

    private static <C> C claim(ResourceLocation name, C channel) {
        if (CHANNELS.putIfAbsent(name, channel) != null)
            throw new IllegalArgumentException("Network channel " + name + " is already registered");
        return channel;
    }

    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version = () -> "";
        private Predicate<String> clientAccepted = v -> true;
        private Predicate<String> serverAccepted = v -> true;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            this.clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            this.serverAccepted = accepted;
            return this;
        }

        /**
         * Only a simple channel can be built here; Forge's builder also offers
         * eventNetworkChannel().
         */
        public SimpleChannel simpleChannel() {
            return newSimpleChannel(name, version, clientAccepted, serverAccepted);
        }
    }
}
