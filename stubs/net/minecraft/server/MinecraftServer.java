// Stand-in for Minecraft's MinecraftServer: a world folder, its loaded levels, the players and the
// command dispatcher. Every message a player or the console receives goes to out as "[NAME] text".
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MinecraftServer {
    public Consumer<String> out = System.out::println;
    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList();
    private final List<ServerLevel> levels = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    public List<ServerLevel> getAllLevels() {
        return levels;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void tell(String name, Component message) {
        out.accept("[" + name + "] " + message.getString());
    }
}
