// Stand-in for Fabric API's CommandRegistrationCallback: the stand-in server fires it with its dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) -> listeners.forEach(listener -> listener.register(dispatcher, registryAccess, environment)));

    // The registry access and environment are not used by the mod, so the stand-in passes null.
    void register(CommandDispatcher<CommandSourceStack> dispatcher, Object registryAccess, Object environment);
}
