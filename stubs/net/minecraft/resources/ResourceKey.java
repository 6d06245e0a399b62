// Stand-in for Minecraft's ResourceKey: the key of a level, by its location.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
