// Stand-in for JEI's runtime and recipe manager: holds the categories and recipes JEI knows,
// which of them are hidden, and each recipe's ingredients.
package mezz.jei.library.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientSupplier;
import mezz.jei.api.recipe.IRecipeCategoriesLookup;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;

public class JeiRuntime implements IJeiRuntime, IRecipeManager {

    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<Object, IIngredientSupplier> ingredients = new IdentityHashMap<>();
    private final Set<Object> hidden = Collections.newSetFromMap(new IdentityHashMap<>());

    public void addCategory(IRecipeCategory<?> category, boolean isHidden) {
        categories.add(category);
        if (isHidden) hidden.add(category);
    }

    public <T> void addRecipe(IRecipeCategory<T> category, T recipe, IIngredientSupplier supplier, boolean isHidden) {
        recipes.computeIfAbsent(category.getRecipeType(), k -> new ArrayList<>()).add(recipe);
        ingredients.put(recipe, supplier);
        if (isHidden) hidden.add(recipe);
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    public IRecipeCategoriesLookup createRecipeCategoryLookup() {
        return new IRecipeCategoriesLookup() {
            private boolean withHidden;

            @Override
            public IRecipeCategoriesLookup includeHidden() {
                withHidden = true;
                return this;
            }

            @Override
            public Stream<IRecipeCategory<?>> get() {
                return categories.stream().filter(c -> withHidden || !hidden.contains(c));
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType) {
        List<R> ofType = (List<R>) recipes.getOrDefault(recipeType, List.of());
        return new IRecipeLookup<>() {
            private boolean withHidden;

            @Override
            public IRecipeLookup<R> includeHidden() {
                withHidden = true;
                return this;
            }

            @Override
            public Stream<R> get() {
                return ofType.stream().filter(r -> withHidden || !hidden.contains(r));
            }
        };
    }

    @Override
    public <T> IIngredientSupplier getRecipeIngredients(IRecipeCategory<T> recipeCategory, T recipe) {
        // Ingredients come from the supplier passed to addRecipe, matched by object identity; JEI
        // instead builds them by running the category's setRecipe layout.
        return ingredients.get(recipe);
    }
}
