// Stand-in for Minecraft's Holder: a registry entry with its key, when it has one.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public record Holder<T>(T value, Optional<ResourceKey<T>> unwrapKey) {
}
