// Stand-in for Minecraft's NameAndId: a player's UUID and name, as the operator list knows them.
package net.minecraft.server.players;

import java.util.UUID;

public record NameAndId(UUID id, String name) {
}
