// Stand-in for Minecraft's Fluids: the empty fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {

    /**
     * A plain Fluid, unlike Minecraft's EmptyFluid.
     */
    public static final Fluid EMPTY = BuiltInRegistries.FLUID.register(ResourceLocation.tryParse("minecraft:empty"), new Fluid());

    private Fluids() {}
}
