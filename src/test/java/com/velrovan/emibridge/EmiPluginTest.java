/*
 * Checks the EMI plugin's hand-off: a recipe submitted before EMI runs its deferred consumers
 * stays out of EMI until runDeferredRecipes, one submitted afterwards shows at once, and each
 * counts as a new registration in the deduplicator.
 */
package com.velrovan.emibridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.compat.EmibridgeEMIPlugin;
import com.velrovan.emibridge.ir.EmiIngredientWrapper;
import com.velrovan.emibridge.ir.IngredientSlot;
import com.velrovan.emibridge.ir.RecipeIR;

import dev.emi.emi.registry.EmiRegistryImpl;

import java.util.List;

import org.junit.jupiter.api.Test;

class EmiPluginTest {

    /**
     * A one-recipe list with a single oak log input; calls differ only by id.
     */
    private static List<RecipeIR> recipe(String id) {
        return List.of(RecipeIR.builder().id(id).categoryKey("minecraft:crafting")
                .addInput(new IngredientSlot(List.of(new EmiIngredientWrapper("minecraft", "oak_log", 1)))).build());
    }

    @Test
    void recipesBeforeEmiIsReadyAreQueuedAndLaterOnesAcceptedAtOnce() throws Exception {
        TestGame.start();
        new EmibridgeEMIPlugin().register(EmiRegistryImpl.INSTANCE);
        assertTrue(EmiRegistryImpl.INSTANCE.getCategories().stream()
                .anyMatch(c -> c.getId().toString().equals("emibridge:generic")));

        EmibridgeEMIPlugin.submitRecipes(recipe("minecraft:crafting/early"));
        // Empty yet, since EMI has not run its deferred consumers.
        assertEquals(List.of(), TestGame.emiRecipeIds());

        EmiRegistryImpl.INSTANCE.runDeferredRecipes();
        assertEquals(List.of("minecraft:crafting/early"), TestGame.emiRecipeIds());

        EmibridgeEMIPlugin.submitRecipes(recipe("minecraft:crafting/late"));
        assertEquals(List.of("minecraft:crafting/early", "minecraft:crafting/late"), TestGame.emiRecipeIds());
        // Two submissions, early and late, give two new registrations.
        assertEquals(2, AdapterManager.getInstance().getDeduplicator().getStats().newRegistrations());
    }
}
