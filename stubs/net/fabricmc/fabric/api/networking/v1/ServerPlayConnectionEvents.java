// Stand-in for Fabric API's ServerPlayConnectionEvents: fired by the stand-in server when a player joins or leaves.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, server) -> listeners.forEach(listener -> listener.onPlayReady(handler, sender, server)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, server) -> listeners.forEach(listener -> listener.onPlayDisconnect(handler, server)));

    private ServerPlayConnectionEvents() {
    }

    public interface Join {
        // The packet sender is not used by the mod, so the stand-in passes null.
        void onPlayReady(ServerGamePacketListenerImpl handler, Object sender, MinecraftServer server);
    }

    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
