/*
 * Tests RecipeDeduplicator without a game. It skips recipes EMI already shows, aliases of those,
 * declared skip categories and blacklisted ids, and never skips forced mods. It also skips
 * adapters whose categories EMI already covers in full. The checks also cover mode naming and how
 * each skip adds to DedupStats. A native EMI recipe for minecraft:oak_planks in the crafting
 * category is registered once for every test.
 */
package com.velrovan.emibridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrovan.emibridge.adapter.IRecipeAdapter;
import com.velrovan.emibridge.config.DedupConfig;
import com.velrovan.emibridge.dedup.DedupStats;
import com.velrovan.emibridge.dedup.RecipeDeduplicator;
import com.velrovan.emibridge.ir.RecipeIR;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.widget.WidgetHolder;
import dev.emi.emi.registry.EmiRegistryImpl;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DedupTest {

    @BeforeAll
    static void emiShowsOakPlanksNatively() {
        EmiRecipeCategory crafting = new EmiRecipeCategory(ResourceLocation.tryParse("minecraft:crafting"), null);
        EmiRegistryImpl.INSTANCE.addNativeRecipe(new BasicEmiRecipe(crafting, ResourceLocation.tryParse("minecraft:oak_planks"), 0, 0) {
            @Override
            public void addWidgets(WidgetHolder widgets) {}
        });
    }

    /**
     * Each call makes a fresh deduplicator with "forced" as the forced mod, so stats never carry
     * over between tests.
     */
    private static RecipeDeduplicator dedup(String mode, List<String> blacklist, Map<String, String> aliases) {
        RecipeDeduplicator dedup = new RecipeDeduplicator();
        dedup.init(new DedupConfig(mode, true, false, List.of("forced"), aliases, blacklist, Map.of()));
        return dedup;
    }

    private static RecipeIR recipe(String id, String sourceMod) {
        return RecipeIR.builder().id(id).sourceMod(sourceMod).build();
    }

    private static IRecipeAdapter<Object> adapter(String... categories) {
        return new IRecipeAdapter<>() {
            @Override public String getModId() { return "testmod"; }
            @Override public List<String> getCategoryIds() { return List.of(categories); }
            @Override public Class<Object> getRecipeClass() { return Object.class; }
            @Override public RecipeIR translate(Object recipe, String categoryId) { return null; }
        };
    }

    @Test
    void nativeModeSkipsEmiRecipesAndCategoriesAliasesAndDeclaredCategories() {
        RecipeDeduplicator dedup = dedup("native", List.of(), Map.of("minecraft:planks_alias", "minecraft:oak_planks"));

        // Skipped because EMI already has a native recipe with this id.
        assertTrue(dedup.shouldSkipRecipe(recipe("minecraft:oak_planks", "minecraft")));
        assertFalse(dedup.shouldSkipRecipe(recipe("minecraft:birch_planks", "minecraft")));
        // The alias resolves to oak_planks, which EMI shows, so the recipe is skipped and
        // aliasResolved goes up by one.
        assertTrue(dedup.shouldSkipRecipe(recipe("minecraft:planks_alias", "minecraft")));
        // Same id as the native recipe, but its mod is forced, so it is kept.
        assertFalse(dedup.shouldSkipRecipe(recipe("minecraft:oak_planks", "forced")));
        // Every category of this adapter is one EMI already shows, so the adapter is skipped;
        // adding one uncovered category below keeps it.
        assertTrue(dedup.shouldSkipAdapter(adapter("minecraft:crafting")));
        assertFalse(dedup.shouldSkipAdapter(adapter("minecraft:crafting", "testmod:press")));

        dedup.addSkipCategories("testmod", List.of("testmod:press"));
        assertTrue(dedup.shouldSkipRecipe(RecipeIR.builder().id("testmod:press/a").categoryKey("testmod:press").build()));

        DedupStats stats = dedup.getStats();
        // There are three skipped recipes (oak_planks, the alias and the press recipe), one alias
        // resolution and one skipped adapter.
        assertEquals(List.of(3, 1, 1), List.of(stats.skippedRecipes(), stats.aliasResolved(), stats.skippedAdapters()));
    }

    @Test
    void theRecipeBlacklistIsIsolatedByModAndTakesStarPatterns() {
        // Patterns cover a whole namespace, a path prefix, an exact id, and a bare mod name.
        RecipeDeduplicator dedup = dedup("native",
                List.of("create:*", "minecraft:sandpaper/*", "minecraft:exact", "wholemod"), Map.of());

        assertTrue(dedup.shouldSkipRecipe(recipe("create:press/a", "create")));
        assertTrue(dedup.shouldSkipRecipe(recipe("minecraft:sandpaper/polishing", "minecraft")));
        assertTrue(dedup.shouldSkipRecipe(recipe("minecraft:exact", "minecraft")));
        // Without a star the match is exact, so a longer id with the same prefix is not
        // blacklisted.
        assertFalse(dedup.shouldSkipRecipe(recipe("minecraft:exactly", "minecraft")));
        // The blacklist is kept apart by mod, so the same path under another namespace does not
        // match.
        assertFalse(dedup.shouldSkipRecipe(recipe("other:exact", "other")));
        assertTrue(dedup.shouldSkipRecipe(recipe("wholemod:any/thing", "wholemod")));
        // Four hits: create:press/a, the sandpaper recipe, minecraft:exact and the wholemod
        // recipe.
        assertEquals(4, dedup.getStats().blacklistHit());
    }

    @Test
    void eachModeIsNamedAndDisablingClearsTheEarlierMode() {
        // Unknown mode strings fall back to "native", and "jemi" is reported as
        // "native(fallback)".
        Map<String, String> names = Map.of("native", "native", "jemi", "native(fallback)", "hybrid", "hybrid",
                "unknown", "native");
        RecipeDeduplicator dedup = new RecipeDeduplicator();
        names.forEach((mode, name) -> {
            dedup.init(new DedupConfig(mode, true, false, List.of()));
            assertEquals(name, dedup.getMode());
        });

        // Re-initialising with enabled false replaces the earlier hybrid mode, and nothing is
        // skipped even for a recipe EMI shows.
        dedup.init(new DedupConfig("hybrid", false, false, List.of()));
        assertEquals("disabled", dedup.getMode());
        assertFalse(dedup.shouldSkipRecipe(RecipeIR.builder().id("minecraft:oak_planks").build()));
    }

    @ParameterizedTest
    @ValueSource(strings = {"native", "jemi", "hybrid"})
    void everyModeCountsASkipOnceAndKeepsWhatOthersCountIntoIt(String mode) {
        RecipeDeduplicator dedup = dedup(mode, List.of("create:*"), Map.of());
        assertTrue(dedup.shouldSkipRecipe(recipe("create:press/a", "create")));
        // AdapterManager counts its adapter-blacklist hits into the same counters.
        dedup.getStats().incrementBlacklistHit();

        DedupStats stats = dedup.getStats();
        // The blacklisted recipe counts one skip and one hit in every mode. The outside increment
        // raises only blacklistHit, so the result is 1 and 2.
        assertEquals(List.of(1, 2), List.of(stats.skippedRecipes(), stats.blacklistHit()));
    }
}
