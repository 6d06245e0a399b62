// Stand-in for Minecraft's PlayerList: the online players and the operators.
package net.minecraft.server.players;

import net.minecraft.server.level.ServerPlayer;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.getUUID(), player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player.getUUID());
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.values().stream().filter(player -> player.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public String[] getPlayerNamesArray() {
        return players.values().stream().map(ServerPlayer::getScoreboardName).toArray(String[]::new);
    }

    /**
     * Keeps the UUID in memory only; Minecraft also saves it to ops.json and resends the player's
     * commands.
     */
    public void op(NameAndId player) {
        ops.add(player.id());
    }

    public boolean isOp(NameAndId player) {
        return ops.contains(player.id());
    }
}
