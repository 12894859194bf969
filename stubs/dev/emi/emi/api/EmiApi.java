// Stand-in for EMI's API entry point.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.registry.EmiRegistryImpl;

public final class EmiApi {

    private EmiApi() {}

    public static EmiRecipeManager getRecipeManager() {
        return EmiRegistryImpl.INSTANCE;
    }
}
