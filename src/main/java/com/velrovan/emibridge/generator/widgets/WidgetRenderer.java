/*
 * A single-method callback that receives an EMI widget holder, a widget descriptor, the recipe
 * model and its EMI recipe, so a lambda can implement it.
 */
package com.velrovan.emibridge.generator.widgets;

import com.velrovan.emibridge.ir.RecipeIR;
import com.velrovan.emibridge.ir.WidgetDescriptor;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.widget.WidgetHolder;

@FunctionalInterface
public interface WidgetRenderer {

    void render(WidgetHolder holder, WidgetDescriptor widget, RecipeIR recipe, EmiRecipe emiRecipe);
}
