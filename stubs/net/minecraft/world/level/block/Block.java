// Stand-in for Minecraft's Block: whether it is solid and which fluid it holds.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean solid;
    private final String fluid;
    private final BlockState defaultState = new BlockState(this);

    public Block(boolean solid, String fluid) {
        this.solid = solid;
        this.fluid = fluid;
    }

    public boolean isSolid() {
        return solid;
    }

    public String fluid() {
        return fluid;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
