// Stand-in for JEI's ingredient supplier: a recipe's ingredients by role.
package mezz.jei.api.ingredients;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;

@FunctionalInterface
public interface IIngredientSupplier {

    List<ITypedIngredient<?>> getIngredients(RecipeIngredientRole role);
}
