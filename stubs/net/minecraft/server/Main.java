// Stand-in server: does the host's part for the mod, as the Fabric loader and a Minecraft server would.
// It loads the mod from fabric.mod.json, starts a world in the folder given, then reads one action a line
// from standard input (see README.md) and prints what players and the console receive.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class Main {
    private static boolean loaded;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(Path.of(args[0]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                run(server, line);
            }
        }
        // Only SERVER_STOPPING fires when input ends; a Fabric server also fires SERVER_STOPPED
        // afterwards.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    /** Creates each class under the "main" entrypoint of fabric.mod.json and calls onInitialize(), once a JVM. */
    public static synchronized void load() throws Exception {
        if (loaded) {
            return;
        }
        loaded = true;
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
            // Each entry must be a plain class-name string, created through its no-argument
            // constructor; Fabric also accepts entries given as objects with an adapter, and
            // Class::member references.
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }

    public static MinecraftServer start(Path worldFolder) throws Exception {
        load();
        Files.createDirectories(worldFolder);
        MinecraftServer server = new MinecraftServer(worldFolder);
        server.getAllLevels().add(new ServerLevel(server, "minecraft:overworld", -64, 319));
        server.getAllLevels().add(new ServerLevel(server, "minecraft:the_nether", 0, 255));
        // Fabric passes a CommandBuildContext and a RegistrationEnvironment here; this passes null
        // for both, so a mod that reads them gets null.
        CommandRegistrationCallback.EVENT.invoker().register(server.getDispatcher(), null, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    public static void run(MinecraftServer server, String line) throws InterruptedException {
        String[] words = line.split(" +");
        String action = words[0];
        try {
            if (action.endsWith(":") || action.equals("suggest")) {
                boolean suggest = action.equals("suggest");
                String name = suggest ? words[1].substring(0, words[1].length() - 1) : action.substring(0, action.length() - 1);
                ServerPlayer player = name.equals("console") ? null : player(server, name);
                CommandSourceStack source = new CommandSourceStack(server, player);
                String command = line.substring(line.indexOf(':') + 2);
                if (suggest) {
                    server.out.accept("[" + name + "] suggestions: " + String.join(" ", server.getDispatcher().getCompletionSuggestions(command, source).join().getList()));
                } else {
                    server.getDispatcher().execute(command, source);
                }
            } else if (action.equals("join")) {
                ServerPlayer player = new ServerPlayer(uuid(words[1]), words[1], level(server, "minecraft:overworld"), 0.5, 64.0, 0.5);
                server.getPlayerList().placeNewPlayer(player);
                // Fabric passes a PacketSender as the second argument; here it is null.
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), null, server);
            } else if (action.equals("leave")) {
                ServerPlayer player = player(server, words[1]);
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerGamePacketListenerImpl(player), server);
                server.getPlayerList().remove(player);
            } else if (action.equals("op")) {
                server.getPlayerList().op(new NameAndId(uuid(words[1]), words[1]));
            } else if (action.equals("move")) {
                ServerPlayer player = player(server, words[1]);
                ServerLevel level = words.length > 5 ? level(server, words[5]) : player.level();
                player.teleportTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Set.of(), player.getYRot(), player.getXRot(), true);
            } else if (action.equals("health")) {
                player(server, words[1]).setHealth(Float.parseFloat(words[2]));
            } else if (action.equals("block")) {
                Block block = (Block) Blocks.class.getField(words[4].toUpperCase(Locale.ROOT)).get(null);
                ServerLevel level = level(server, words.length > 5 ? words[5] : "minecraft:overworld");
                level.setBlockAndUpdate(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])), block.defaultBlockState());
            } else if (action.equals("where")) {
                ServerPlayer player = player(server, words[1]);
                server.out.accept("[" + player.getScoreboardName() + "] at " + player.level().dimension().location() + " " + player.getX() + " " + player.getY() + " " + player.getZ());
            } else if (action.equals("save")) {
                ServerLifecycleEvents.BEFORE_SAVE.invoker().onBeforeSave(server, false, false);
            } else if (action.equals("wait")) {
                Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            } else {
                throw new IllegalArgumentException("unknown action " + action);
            }
        } catch (CommandSyntaxException exception) {
            server.out.accept("[" + action.replace(":", "") + "] error: " + exception.getMessage());
        } catch (ReflectiveOperationException | RuntimeException exception) {
            server.out.accept("[server] cannot do '" + line + "': " + exception);
        }
    }

    /** Offline-mode UUIDs: the same name always gives the same UUID, so a restart knows the player again. */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static ServerLevel level(MinecraftServer server, String dimension) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) {
                return level;
            }
        }
        throw new IllegalArgumentException(dimension + " is not loaded");
    }
}
