// Stand-in for Fabric API's ClientPlayNetworking: the receivers of the in-process client: only what this project calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().get(type.id()) == null) throw new IllegalArgumentException("Payload type " + type.id() + " is not registered");
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }
    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) { return RECEIVERS.containsKey(type.id()); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler handler = RECEIVERS.get(payload.type().id());
        // The handler runs at once on the sending thread; Fabric runs receivers on the client
        // thread.
        if (handler != null) handler.receive(payload, (Context) Minecraft::getInstance);
    }
    public static void reset() { RECEIVERS.clear(); }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }
    /**
     * Fabric's Context also gives player() and responseSender().
     */
    public interface Context { Minecraft client(); }
}
