// Stand-in for Minecraft's built-in registries of items and fluids.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Only two registries here, where Minecraft's holds many more.
 */
public final class BuiltInRegistries {

    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(() -> Items.AIR);
    public static final DefaultedRegistry<Fluid> FLUID = new DefaultedRegistry<>(() -> Fluids.EMPTY);

    private BuiltInRegistries() {}
}
