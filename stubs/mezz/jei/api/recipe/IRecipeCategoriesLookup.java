// Stand-in for JEI's category lookup; hidden categories are left out unless asked for.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeCategoriesLookup {

    IRecipeCategoriesLookup includeHidden();

    Stream<IRecipeCategory<?>> get();
}
