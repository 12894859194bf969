/*
 * Checks RecipeCache both on disk and at game start. A cache written before EMI starts replaces
 * extraction, a save and load keep every RecipeIR field, and a file with the wrong header loads as
 * an empty list.
 */
package com.velrovan.emibridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrovan.emibridge.cache.RecipeCache;
import com.velrovan.emibridge.ir.ConditionEntry;
import com.velrovan.emibridge.ir.ConditionType;
import com.velrovan.emibridge.ir.EmiIngredientWrapper;
import com.velrovan.emibridge.ir.FluidSlot;
import com.velrovan.emibridge.ir.FluidStackWrapper;
import com.velrovan.emibridge.ir.IngredientSlot;
import com.velrovan.emibridge.ir.RecipeIR;
import com.velrovan.emibridge.ir.WidgetDescriptor;
import com.velrovan.emibridge.ir.WidgetType;
import example.HostExample;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheTest {

    private static RecipeIR planks(String id) {
        return RecipeIR.builder().id(id).sourceMod("minecraft").categoryKey("minecraft:crafting")
                .addInput(new IngredientSlot(List.of(new EmiIngredientWrapper("minecraft", "oak_log", 1))))
                .addOutput(new IngredientSlot(List.of(new EmiIngredientWrapper("minecraft", "oak_planks", 4))))
                .build();
    }

    @Test
    void aStartWithACacheShowsTheCachedRecipesInsteadOfExtracting() throws Exception {
        HostExample host = TestGame.start();
        // Saved under the relative path the game uses, before EMI starts, so only the cached
        // recipe reaches EMI and none of the usual extracted ones.
        new RecipeCache(Path.of("emi-bridge", "cache")).save(List.of(planks("minecraft:crafting/cached")));
        host.startEmi();
        host.startJei(true);
        host.finishEmi();
        assertEquals(List.of("minecraft:crafting/cached"), TestGame.emiRecipeIds());
    }

    @Test
    void theCacheKeepsEveryFieldAndATranslationKeyOnlyWhereThereWasOne(@TempDir Path dir) {
        // Sets every field the builder offers, including chances, catalyst flags, fluids, a
        // condition and a widget with properties, so a field the cache drops shows up below.
        RecipeIR full = RecipeIR.builder().id("testmod:machine/a").sourceMod("testmod").categoryKey("testmod:machine")
                .isInfoRecipe(true).energyCost(4000).duration(200).displayName("Crushing")
                .displayNameTranslationKey("info.emibridge.category", List.of("emi.category.emibridge.generic"))
                .addInput(new IngredientSlot(List.of(new EmiIngredientWrapper("minecraft", "oak_log", 3, 0.5f)), 0.5f, false))
                .addCatalyst(new IngredientSlot(List.of(new EmiIngredientWrapper("minecraft", "furnace", 1)), 1.0f, true))
                .addFluidInput(new FluidSlot(new FluidStackWrapper("minecraft", "water", 250), 0.75f))
                .addFluidOutput(new FluidSlot(new FluidStackWrapper("minecraft", "lava", 1000), 1.0f))
                .addCondition(new ConditionEntry(ConditionType.BIOME, "minecraft:plains"))
                .addWidget(new WidgetDescriptor(WidgetType.TEXT, 1, 2, 3, 4, Map.of("text", "hi", "color", 255)))
                .build();
        RecipeCache cache = new RecipeCache(dir);
        // The second recipe has no translation key, so one file covers both cases; the list order
        // is kept on load.
        cache.save(List.of(full, planks("minecraft:crafting/plain")));

        // A new RecipeCache instance is used so the data must come from the file and not from
        // memory.
        List<RecipeIR> loaded = new RecipeCache(dir).load();
        RecipeIR a = loaded.get(0);
        // The energy cost comes back as a long, so it is compared with 4000L.
        assertEquals(List.of("testmod:machine/a", "testmod", "testmod:machine", true, 4000L, 200, "Crushing"),
                List.of(a.getId(), a.getSourceMod(), a.getCategoryKey(), a.isInfoRecipe(), a.getEnergyCost(),
                        a.getDuration(), a.getDisplayName()));
        assertEquals("info.emibridge.category", a.getDisplayNameTranslationKey());
        assertEquals(List.of("emi.category.emibridge.generic"), a.getDisplayNameArgs());
        IngredientSlot input = a.getInputs().get(0);
        assertEquals(List.of(0.5f, false, "minecraft:oak_log", 3L, 0.5f), List.of(input.getChance(), input.isCatalyst(),
                input.getIngredients().get(0).getFullId(), input.getIngredients().get(0).getAmount(),
                input.getIngredients().get(0).getChance()));
        assertTrue(a.getCatalysts().get(0).isCatalyst());
        assertEquals(List.of("minecraft:water", 250L, 0.75f), List.of(a.getFluidInputs().get(0).getFluid().getFullId(),
                a.getFluidInputs().get(0).getFluid().getAmount(), a.getFluidInputs().get(0).getChance()));
        assertEquals("minecraft:lava", a.getFluidOutputs().get(0).getFluid().getFullId());
        assertEquals(List.of(ConditionType.BIOME, "minecraft:plains"),
                List.of(a.getConditions().get(0).getType(), a.getConditions().get(0).getValue()));
        WidgetDescriptor w = a.getWidgets().get(0);
        assertEquals(List.of(WidgetType.TEXT, 1, 2, 3, 4), List.of(w.getType(), w.getX(), w.getY(), w.getWidth(), w.getHeight()));
        // The int color 255 comes back as the long 255L, so numeric widget properties do not keep
        // their boxed type through the cache.
        assertEquals(Map.of("text", "hi", "color", 255L), w.getProperties());

        // A recipe saved without a translation key loads with null, not an empty key, and with an
        // empty display name.
        assertNull(loaded.get(1).getDisplayNameTranslationKey());
        assertEquals("", loaded.get(1).getDisplayName());
    }

    @Test
    void aCacheOfAnotherVersionIsIgnored(@TempDir Path dir) throws Exception {
        // Writes a gzipped object stream like the cache's own format, but with a header the
        // current RecipeCache does not accept.
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(
                new FileOutputStream(dir.resolve("recipes.cache").toFile())))) {
            out.writeInt(1);
            out.writeInt(0);
        }
        // The file is there, so the empty result below comes from rejecting it, not from a missing
        // file.
        assertTrue(Files.exists(dir.resolve("recipes.cache")));
        assertEquals(List.of(), new RecipeCache(dir).load());
    }
}
