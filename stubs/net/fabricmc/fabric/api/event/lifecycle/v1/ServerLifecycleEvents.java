// Stand-in for Fabric API's ServerLifecycleEvents: the events the stand-in server fires at start, save and stop.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Only three events exist here; Fabric's class has more, such as SERVER_STARTING and
 * SERVER_STOPPED.
 */
public final class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(listeners -> server -> listeners.forEach(listener -> listener.onServerStarted(server)));
    public static final Event<BeforeSave> BEFORE_SAVE = new Event<>(listeners -> (server, flush, force) -> listeners.forEach(listener -> listener.onBeforeSave(server, flush, force)));
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(listeners -> server -> listeners.forEach(listener -> listener.onServerStopping(server)));

    private ServerLifecycleEvents() {
    }

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface BeforeSave {
        void onBeforeSave(MinecraftServer server, boolean flush, boolean force);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
