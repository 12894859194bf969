/*
 * Checks that adapters registered before EMI starts keep their dedup effects through the EMI
 * plugin load and through a reload. One adapter declares "examplemod:melting" as a category to
 * skip. The other covers only vanilla smelting, which EMI already shows, so the deduplicator drops
 * it as an adapter. Both effects are checked in EMI's recipe ids and in the status command, before
 * and after a reload.
 */
package com.velrovan.emibridge;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.adapter.IRecipeAdapter;
import com.velrovan.emibridge.ir.RecipeIR;
import example.HostExample;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Adapters registered at common setup keep their dedup effects through EMI's plugin load and a reload. */
class AdapterSkipCategoriesTest {

    /**
     * The adapter never produces recipes (translate returns null); only its categories and
     * declared skip list matter here.
     */
    private static IRecipeAdapter<Object> adapter(String category, List<String> skipCategories) {
        return new IRecipeAdapter<>() {
            @Override public String getModId() { return "othermod"; }
            @Override public List<String> getCategoryIds() { return List.of(category); }
            @Override public List<String> getSkipCategoryIds() { return skipCategories; }
            @Override public Class<Object> getRecipeClass() { return Object.class; }
            @Override public RecipeIR translate(Object recipe, String categoryId) { return null; }
        };
    }

    private static boolean meltingShown() {
        return TestGame.emiRecipeIds().stream().anyMatch(id -> id.startsWith("examplemod:melting/"));
    }

    @Test
    void declaredSkipCategoriesAndSkippedAdaptersOutliveEmiPluginLoadAndReload() throws Exception {
        HostExample host = TestGame.start();
        // EMI already shows minecraft:smelting, so the second adapter is skipped.
        AdapterManager.getInstance().registerAdapters(List.of(
                adapter("othermod:washing", List.of("examplemod:melting")), adapter("minecraft:smelting", List.of())));
        // Adapters are registered before EMI starts, and JEI runs between EMI's start and finish,
        // as during a normal load.
        host.startEmi();
        host.startJei(true);
        host.finishEmi();
        assertFalse(meltingShown(), TestGame.emiRecipeIds().toString());
        // The one skipped adapter is the smelting one.
        assertTrue(host.command("/emibridge status", 4).contains("Dedup skipped adapters: 1"));

        host.command("/emibridge reload", 4);
        // Joining a world again: JEI calls the plugin once more.
        host.startJei(true);
        assertFalse(meltingShown(), TestGame.emiRecipeIds().toString());
        assertTrue(host.command("/emibridge status", 4).contains("Dedup skipped adapters: 1"));
    }
}
