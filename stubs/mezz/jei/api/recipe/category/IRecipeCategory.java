// Stand-in for JEI's recipe category, reduced to what identifies it.
package mezz.jei.api.recipe.category;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeCategory<T> {

    RecipeType<T> getRecipeType();
}
