/*
 * Pairs one fluid stack with a chance; unlike IngredientSlot it holds no list and has no default
 * chance.
 */
package com.velrovan.emibridge.ir;

public class FluidSlot {

    private final FluidStackWrapper fluid;
    private final float chance;

    public FluidSlot(FluidStackWrapper fluid, float chance) {
        this.fluid = fluid;
        this.chance = chance;
    }

    public FluidStackWrapper getFluid() {
        return fluid;
    }

    public float getChance() {
        return chance;
    }
}
