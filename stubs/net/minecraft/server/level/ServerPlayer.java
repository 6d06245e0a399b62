// Stand-in for Minecraft's ServerPlayer: who a player is, their health, where they stand and what they are told.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;

import java.util.Set;
import java.util.UUID;

public class ServerPlayer {
    private final UUID uuid;
    private final String name;
    private float health = 20.0F;
    private ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    public ServerPlayer(UUID uuid, String name, ServerLevel level, double x, double y, double z) {
        this.uuid = uuid;
        this.name = name;
        teleportTo(level, x, y, z, Set.of(), 0.0F, 0.0F, true);
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public String getScoreboardName() {
        return name;
    }

    public NameAndId nameAndId() {
        return new NameAndId(uuid, name);
    }

    public float getHealth() {
        return health;
    }

    /**
     * No clamp here; Minecraft clamps health to between 0 and the maximum.
     */
    public void setHealth(float health) {
        this.health = health;
    }

    /**
     * Fixed at 20; Minecraft reads the max-health attribute, which effects can change.
     */
    public float getMaxHealth() {
        return 20.0F;
    }

    public ServerLevel level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void sendSystemMessage(Component message) {
        level.getServer().tell(name, message);
    }

    // Only absolute moves are made here, so the set of relative parts is not read.
    public void teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
