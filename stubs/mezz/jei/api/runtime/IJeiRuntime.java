// Stand-in for JEI's runtime.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {

    IRecipeManager getRecipeManager();
}
