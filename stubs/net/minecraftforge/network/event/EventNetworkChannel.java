// Stand-in for Forge 1.20.1: EventNetworkChannel, a raw-payload channel whose listeners get NetworkEvents.
package net.minecraftforge.network.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class EventNetworkChannel {
    private final ResourceLocation name;
    private final List<Consumer<NetworkEvent>> listeners = new CopyOnWriteArrayList<>();

    public EventNetworkChannel(ResourceLocation name) {
        this.name = name;
    }

    public void addListener(Consumer<NetworkEvent> listener) {
        listeners.add(listener);
    }

    /** Delivers a payload the server sent on this channel to the client's listeners. */
    public void receiveOnClient(FriendlyByteBuf payload) {
        NetworkEvent.Context context = new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null);
        NetworkEvent event = new NetworkEvent.ServerCustomPayloadEvent(payload, () -> context);
        listeners.forEach(l -> l.accept(event));
    }
}
