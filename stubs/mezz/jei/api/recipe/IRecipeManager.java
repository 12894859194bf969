// Stand-in for JEI's recipe manager: lookups of categories and recipes, and each recipe's ingredients.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientSupplier;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeManager {

    IRecipeCategoriesLookup createRecipeCategoryLookup();

    <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType);

    /** Null when JEI does not know the recipe. */
    <T> IIngredientSupplier getRecipeIngredients(IRecipeCategory<T> recipeCategory, T recipe);
}
