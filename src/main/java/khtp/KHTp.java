/*
 * Hooks the teleport utility into the server lifecycle. The shared store starts as an instance
 * with no path, so its saves do nothing, and SERVER_STARTED replaces it with the loaded file. The
 * store is then written back before each world save, on shutdown and whenever a player joins.
 * Pending teleports are dropped for a player who disconnects, and the commands are registered
 * through the dispatcher callback.
 */
package khtp;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class KHTp implements ModInitializer {
    public static final String MOD_ID = "khtp";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Not final because SERVER_STARTED swaps in the loaded instance, so other code must call
     * store() each time rather than keep a reference.
     */
    private static KHTpStore store = KHTpStore.empty();
    private static final PendingTeleports PENDING = new PendingTeleports();

    static KHTpStore store() {
        return store;
    }

    static PendingTeleports pending() {
        return PENDING;
    }

    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> store = KHTpStore.load(server));
        ServerLifecycleEvents.BEFORE_SAVE.register((server, flush, force) -> store.save());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> store.save());

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            store.remember(handler.player);
            store.save();
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> PENDING.removeFor(handler.player.getUUID()));

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> KHTpCommands.register(dispatcher));
        LOGGER.info("KHTp teleport utility initialized");
    }
}
