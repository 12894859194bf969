/*
 * Groups ingredients for one slot with a chance and a catalyst flag.
 */
package com.velrovan.emibridge.ir;

import java.util.List;

public class IngredientSlot {

    private final List<EmiIngredientWrapper> ingredients;
    private final float chance;
    private final boolean isCatalyst;

    public IngredientSlot(List<EmiIngredientWrapper> ingredients, float chance, boolean isCatalyst) {
        // List.copyOf takes an unmodifiable snapshot, so later edits to the caller's list do not
        // show here; it throws NullPointerException on a null list or a null element.
        this.ingredients = List.copyOf(ingredients);
        this.chance = chance;
        this.isCatalyst = isCatalyst;
    }

    public IngredientSlot(List<EmiIngredientWrapper> ingredients) {
        this(ingredients, 1.0f, false);
    }

    public List<EmiIngredientWrapper> getIngredients() {
        return ingredients;
    }

    public float getChance() {
        return chance;
    }

    public boolean isCatalyst() {
        return isCatalyst;
    }
}
