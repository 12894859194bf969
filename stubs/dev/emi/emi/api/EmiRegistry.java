// Stand-in for EMI's registry as plugins see it.
package dev.emi.emi.api;

import java.util.function.Consumer;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;

public interface EmiRegistry {

    void addCategory(EmiRecipeCategory category);

    /** EMI later calls the consumer with the acceptor that takes the plugin's recipes. */
    void addDeferredRecipes(Consumer<Consumer<EmiRecipe>> consumer);
}
