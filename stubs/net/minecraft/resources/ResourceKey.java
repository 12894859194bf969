// Stand-in for Minecraft's ResourceKey: the registry key of an entry.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
