// Stand-in for Minecraft's VoxelShape: only whether there is anything to collide with.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean isEmpty) {
}
