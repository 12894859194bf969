// Stand-in for Minecraft's Items: the built-in items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {

    public static final Item AIR = register("air");
    public static final Item CRAFTING_TABLE = register("crafting_table");
    public static final Item BARRIER = register("barrier");

    private Items() {}

    private static Item register(String path) {
        // Plain Items here; Minecraft registers these as block items.
        return BuiltInRegistries.ITEM.register(ResourceLocation.tryParse("minecraft:" + path), new Item());
    }
}
