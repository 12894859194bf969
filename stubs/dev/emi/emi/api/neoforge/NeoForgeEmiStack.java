// Stand-in for EMI's NeoForge fluid stacks.
package dev.emi.emi.api.neoforge;

import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.fluids.FluidStack;

public final class NeoForgeEmiStack {

    private NeoForgeEmiStack() {}

    public static EmiStack of(FluidStack stack) {
        // Drops the stack's components, which EMI keeps.
        return new EmiStack(BuiltInRegistries.FLUID.getKey(stack.getFluid()), stack.getAmount());
    }
}
