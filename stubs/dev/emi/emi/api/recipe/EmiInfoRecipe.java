// Stand-in for EMI's info recipe: stacks shown with lines of text, in EMI's info category.
package dev.emi.emi.api.recipe;

import java.util.List;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EmiInfoRecipe implements EmiRecipe {

    private static final EmiRecipeCategory INFO = new EmiRecipeCategory(ResourceLocation.tryParse("emi:info"), null);

    private final List<EmiIngredient> stacks;
    private final List<Component> text;
    private final ResourceLocation id;

    public EmiInfoRecipe(List<EmiIngredient> stacks, List<Component> text, ResourceLocation id) {
        this.stacks = stacks;
        this.text = text;
        this.id = id;
    }

    @Override public EmiRecipeCategory getCategory() { return INFO; }
    @Override public ResourceLocation getId() { return id; }
    @Override public List<EmiIngredient> getInputs() { return stacks; }
    @Override public List<EmiIngredient> getCatalysts() { return List.of(); }
    @Override public List<EmiStack> getOutputs() { return List.of(); }

    /**
     * Puts all stacks in one row and text lines unwrapped, where EMI wraps text to the recipe
     * width.
     */
    @Override
    public void addWidgets(WidgetHolder widgets) {
        for (int i = 0; i < stacks.size(); i++) {
            widgets.addSlot(stacks.get(i), i * 18, 0);
        }
        for (int i = 0; i < text.size(); i++) {
            widgets.addText(text.get(i), 0, 20 + i * 10, 0, false);
        }
    }
}
