// Stand-in for Minecraft's ServerLevel: a flat dimension, stone below y = 64 and air from 64 up,
// with the blocks that were set held per position.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import java.util.HashMap;
import java.util.Map;

public class ServerLevel {
    private final MinecraftServer server;
    private final ResourceKey<ServerLevel> dimension;
    private final int minY;
    private final int maxY;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public ServerLevel(MinecraftServer server, String dimension, int minY, int maxY) {
        this.server = server;
        this.dimension = new ResourceKey<>(ResourceLocation.parse(dimension));
        this.minY = minY;
        this.maxY = maxY;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<ServerLevel> dimension() {
        return dimension;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, (pos.y() < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState());
    }

    /**
     * Stores any position, even outside minY to maxY, and updates no neighbours; Minecraft ignores
     * blocks set outside the build height.
     */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }
}
