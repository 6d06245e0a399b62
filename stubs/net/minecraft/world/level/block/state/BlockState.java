// Stand-in for Minecraft's BlockState: a block as it stands, with its collision shape and fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public VoxelShape getCollisionShape(ServerLevel level, BlockPos pos) {
        return new VoxelShape(!block.isSolid());
    }

    public FluidState getFluidState() {
        return new FluidState(block.fluid());
    }
}
