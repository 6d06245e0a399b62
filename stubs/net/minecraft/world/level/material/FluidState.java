// Stand-in for Minecraft's FluidState: the fluid a block holds, by its tag id, or null for none.
package net.minecraft.world.level.material;

public record FluidState(String tag) {
    public boolean is(String fluidTag) {
        return fluidTag.equals(tag);
    }
}
