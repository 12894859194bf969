// Stand-in for EMI's own registry and recipe manager: the recipes EMI has natively, the categories
// plugins add, and the recipes they hand over through deferred consumers.
package dev.emi.emi.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.EmiRecipeManager;

public class EmiRegistryImpl implements EmiRegistry, EmiRecipeManager {

    public static final EmiRegistryImpl INSTANCE = new EmiRegistryImpl();

    private final List<EmiRecipe> nativeRecipes = new ArrayList<>();
    private final List<EmiRecipe> pluginRecipes = new ArrayList<>();
    private final List<EmiRecipeCategory> categories = new ArrayList<>();
    private final List<Consumer<Consumer<EmiRecipe>>> deferred = new ArrayList<>();

    /** A recipe EMI shows by itself, without plugins. */
    public void addNativeRecipe(EmiRecipe recipe) {
        nativeRecipes.add(recipe);
    }

    @Override
    public void addCategory(EmiRecipeCategory category) {
        categories.add(category);
    }

    @Override
    public void addDeferredRecipes(Consumer<Consumer<EmiRecipe>> consumer) {
        deferred.add(consumer);
    }

    /** EMI runs the plugins' deferred consumers once it has loaded. */
    public void runDeferredRecipes() {
        deferred.forEach(consumer -> consumer.accept(pluginRecipes::add));
    }

    public List<EmiRecipeCategory> getCategories() {
        return categories;
    }

    /** The recipes accepted from plugins. */
    public List<EmiRecipe> getPluginRecipes() {
        return pluginRecipes;
    }

    @Override
    public List<EmiRecipe> getRecipes() {
        List<EmiRecipe> all = new ArrayList<>(nativeRecipes);
        all.addAll(pluginRecipes);
        return all;
    }
}
