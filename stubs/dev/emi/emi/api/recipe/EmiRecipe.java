// Stand-in for EMI's recipe: its id, category, stacks, and the widgets EMI shows it with.
package dev.emi.emi.api.recipe;

import java.util.List;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;
import net.minecraft.resources.ResourceLocation;

public interface EmiRecipe {

    EmiRecipeCategory getCategory();

    ResourceLocation getId();

    List<EmiIngredient> getInputs();

    List<EmiIngredient> getCatalysts();

    List<EmiStack> getOutputs();

    void addWidgets(WidgetHolder widgets);
}
