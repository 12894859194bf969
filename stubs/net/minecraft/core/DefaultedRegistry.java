// Stand-in for Minecraft's defaulted registries: an unknown id gives the default entry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> {

    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();
    private final Supplier<T> defaultValue;

    public DefaultedRegistry(Supplier<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The host adds the game's content through this. */
    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) {
        // Asked first so that the built-in entries are registered before the lookup.
        T fallback = defaultValue.get();
        return byId.getOrDefault(id, fallback);
    }

    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }
}
