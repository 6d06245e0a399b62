package khtp;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * A saved place. Kept by Gson inside the data file, so every field is a plain value and the
 * dimension is its id text, such as minecraft:overworld.
 */
final class TpLocation {
    final String dimension;
    final double x;
    final double y;
    final double z;
    final float yaw;
    final float pitch;

    TpLocation(String dimension, double x, double y, double z, float yaw, float pitch) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    static TpLocation from(ServerPlayer player) {
        return new TpLocation(player.level().dimension().location().toString(),
                player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    /**
     * The loaded level of this dimension, or null when that dimension is not loaded.
     */
    ServerLevel level(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) {
                return level;
            }
        }
        return null;
    }
}
