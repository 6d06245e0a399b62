// Stand-in for Minecraft's FluidTags: the lava tag, as its id.
package net.minecraft.tags;

public final class FluidTags {
    public static final String LAVA = "minecraft:lava";

    private FluidTags() {
    }
}
