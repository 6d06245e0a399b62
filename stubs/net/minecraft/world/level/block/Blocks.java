// Stand-in for Minecraft's Blocks: the blocks the safe-landing check and the stand-in server use.
package net.minecraft.world.level.block;

import net.minecraft.tags.FluidTags;

public final class Blocks {
    public static final Block AIR = new Block(false, null);
    public static final Block STONE = new Block(true, null);
    public static final Block LAVA = new Block(false, FluidTags.LAVA);
    public static final Block FIRE = new Block(false, null);
    public static final Block SOUL_FIRE = new Block(false, null);
    public static final Block MAGMA_BLOCK = new Block(true, null);

    private Blocks() {
    }
}
