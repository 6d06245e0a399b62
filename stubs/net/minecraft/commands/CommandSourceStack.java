// Stand-in for Minecraft's CommandSourceStack: who runs a command, a player or the console (player null).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

/**
 * Messages go to the player, or to the server's output as "[console] text" when there is no
 * player, unlike Minecraft, which logs console output.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    // The stand-in has no other operators to tell, so broadcastToOps changes nothing.
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (player == null) {
            server.tell("console", message);
        } else {
            player.sendSystemMessage(message);
        }
    }
}
