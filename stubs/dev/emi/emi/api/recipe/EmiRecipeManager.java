// Stand-in for EMI's recipe manager: every recipe EMI shows.
package dev.emi.emi.api.recipe;

import java.util.List;

public interface EmiRecipeManager {

    List<EmiRecipe> getRecipes();
}
