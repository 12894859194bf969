/*
 * Checks how EMIRecipeGenerator turns a RecipeIR into an EMI recipe. It covers inputs and outputs,
 * widget layout, per-type widget renderers, category mapping with a fallback, info recipes, and
 * returning null when dedup skips a recipe. Widgets are recorded as strings and matched by
 * substring.
 */
package com.velrovan.emibridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.config.DedupConfig;
import com.velrovan.emibridge.generator.EMIRecipeGenerator;
import com.velrovan.emibridge.ir.ConditionEntry;
import com.velrovan.emibridge.ir.ConditionType;
import com.velrovan.emibridge.ir.EmiIngredientWrapper;
import com.velrovan.emibridge.ir.FluidSlot;
import com.velrovan.emibridge.ir.FluidStackWrapper;
import com.velrovan.emibridge.ir.IngredientSlot;
import com.velrovan.emibridge.ir.RecipeIR;
import com.velrovan.emibridge.ir.WidgetDescriptor;
import com.velrovan.emibridge.ir.WidgetType;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.screen.RecordingWidgetHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EMIRecipeGeneratorTest {

    /**
     * The generator falls back to this category when a recipe's category key is not a valid
     * resource location.
     */
    private static final EmiRecipeCategory FALLBACK =
            new EmiRecipeCategory(ResourceLocation.tryParse("emibridge:generic"), null);
    private final EMIRecipeGenerator generator = new EMIRecipeGenerator(FALLBACK);

    @BeforeAll
    static void content() {
        // Registers the items and fluids the tests use. "no_such_item" is left out on purpose so a
        // missing entry can be seen.
        for (String id : List.of("oak_log", "birch_log", "oak_planks", "furnace")) {
            BuiltInRegistries.ITEM.register(ResourceLocation.tryParse("minecraft:" + id), new Item());
        }
        for (String id : List.of("water", "lava")) {
            BuiltInRegistries.FLUID.register(ResourceLocation.tryParse("minecraft:" + id), new Fluid());
        }
    }

    private static IngredientSlot slot(float chance, boolean catalyst, String... paths) {
        return new IngredientSlot(Arrays.stream(paths).map(p -> new EmiIngredientWrapper("minecraft", p, 1)).toList(),
                chance, catalyst);
    }

    /**
     * Collects the string form of every widget the recipe adds to a recording holder.
     */
    private static List<String> widgets(EmiRecipe recipe) {
        RecordingWidgetHolder holder = new RecordingWidgetHolder();
        recipe.addWidgets(holder);
        return holder.getWidgets().stream().map(Object::toString).toList();
    }

    /**
     * Passes if some widget's text contains each expected fragment, so layouts are checked without
     * listing every widget.
     */
    private static void assertShown(List<String> widgets, String... expected) {
        for (String e : expected) {
            assertTrue(widgets.stream().anyMatch(w -> w.contains(e)), e + " not in " + widgets);
        }
    }

    @Test
    void aStandardRecipeShowsSlotsArrowEnergyCatalystsConditionsAndFluids() {
        RecipeIR ir = RecipeIR.builder().id("testmod:machine/one").categoryKey("testmod:machine")
                .displayNameTranslationKey("info.emibridge.category", List.of("emi.category.emibridge.generic"))
                .addInput(slot(1f, false, "oak_log", "birch_log"))
                .addInput(slot(1f, false, "no_such_item"))
                .addOutput(slot(0.5f, false, "oak_planks"))
                .addCatalyst(slot(1f, true, "furnace"))
                .addFluidInput(new FluidSlot(new FluidStackWrapper("minecraft", "water", 250), 1f))
                .addFluidOutput(new FluidSlot(new FluidStackWrapper("minecraft", "lava", 1000), 1f))
                .energyCost(1000).duration(100)
                .addCondition(new ConditionEntry(ConditionType.BIOME, "minecraft:plains"))
                .build();
        EmiRecipe recipe = generator.generate(ir);

        assertEquals("testmod:machine", recipe.getCategory().getId().toString());
        // The unregistered item is dropped from the inputs, the catalyst is not an input, and the
        // water fluid is added after the item slots.
        assertEquals("[[minecraft:oak_log x1 | minecraft:birch_log x1], minecraft:water x250]", recipe.getInputs().toString());
        assertEquals("[minecraft:oak_planks x1 (0.5 chance), minecraft:lava x1000, minecraft:lava x1]",
                recipe.getOutputs().toString());
        // The arrow lasts 5000 ms because the duration of 100 ticks is multiplied by 50 ms per
        // tick. The energy bar and its tooltip sit at 4,4, and the 0.5 output chance shows as
        // "Chance: 50%".
        assertShown(widgets(recipe),
                "text \"Category: EmiBridge\" at 20,2",
                "slot minecraft:oak_log x1 at 10,16", "slot minecraft:birch_log x1 at 32,16",
                // The missing item keeps its grid cell, so the arrow sits after three cells.
                "filling arrow at 86,26, 5000 ms",
                "drawable at 4,4 14x48 [blit emi:textures/gui/widgets.png",
                "tooltip area at 4,4 14x48 [Energy: 1000 FE]",
                "slot minecraft:oak_planks x1 at 116,22 [large, output of testmod:machine/one] tooltip [Chance: 50%]",
                "slot minecraft:furnace x1 at 2,50 [catalyst, no background]",
                "minecraft:plains\"",
                "slot minecraft:water x250 at 104,10 [large", "slot minecraft:lava x1000 at 74,10 [large");
    }

    @Test
    void descriptorsAndRegisteredRenderersDrawAndCategoriesResolve() {
        EmiRecipeCategory known = new EmiRecipeCategory(ResourceLocation.tryParse("testmod:known"), null);
        // Registered statically, so this mapping and the CUSTOM renderer below also stay in place
        // for later tests using the same generator class.
        EMIRecipeGenerator.registerCategory("testmod:mapped", known);
        EMIRecipeGenerator.registerWidgetRenderer(WidgetType.CUSTOM, (holder, desc, ir, emi) ->
                holder.addText(Component.literal("custom " + desc.getProperties().get("name")), desc.getX(), desc.getY(), 0, false));
        RecipeIR ir = RecipeIR.builder().id("testmod:mapped/two").categoryKey("testmod:mapped")
                .addInput(slot(1f, false, "oak_log"))
                .addWidget(new WidgetDescriptor(WidgetType.TEXT, 5, 6, 0, 0, Map.of("text", "hello")))
                .addWidget(new WidgetDescriptor(WidgetType.PROGRESS_ARROW, 7, 8, 24, 17, Map.of("time", 60)))
                .addWidget(new WidgetDescriptor(WidgetType.ENERGY_BAR, 9, 10, 14, 48, Map.of("energy", 77L)))
                .addWidget(new WidgetDescriptor(WidgetType.CUSTOM, 1, 1, 0, 0, Map.of("name", "gauge")))
                .addWidget(new WidgetDescriptor(WidgetType.BIOME, 0, 0, 16, 16, Map.of()))
                .build();
        EmiRecipe recipe = generator.generate(ir);

        assertSame(known, recipe.getCategory());
        List<String> widgets = widgets(recipe);
        // The arrow descriptor's "time" of 60 is used as milliseconds directly, unlike the recipe
        // duration, which is given in ticks.
        assertShown(widgets, "texture emi:textures/gui/widgets.png 44,0 24x17 at 42,20", "text \"hello\" at 5,6",
                "filling arrow at 7,8, 60 ms", "tooltip area at 9,10 14x48 [Energy: 77 FE]", "text \"custom gauge\" at 1,1");
        // BIOME has no renderer registered and draws nothing.
        assertEquals(7, widgets.size(), widgets.toString());
        // "Not A Key" does not parse as a resource location, so the fallback category is used.
        assertSame(FALLBACK, generator.generate(RecipeIR.builder().id("testmod:x").categoryKey("Not A Key").build()).getCategory());
    }

    @Test
    void anInfoRecipeShowsItsStacksAndTextLines() {
        RecipeIR ir = RecipeIR.builder().id("testmod:info/a").categoryKey("testmod:machine").isInfoRecipe(true)
                .energyCost(500).duration(40)
                .addCondition(new ConditionEntry(ConditionType.DIMENSION, "minecraft:the_nether"))
                .addInput(slot(1f, false, "oak_log")).addOutput(slot(1f, false, "oak_planks"))
                .build();
        // An info recipe lists its stacks and shows category, energy, duration and condition as
        // text lines.
        assertShown(widgets(generator.generate(ir)), "slot minecraft:oak_log x1", "slot minecraft:oak_planks x1",
                "Category: testmod:machine", "Energy: 500 FE", "Duration: 40 ticks",
                "Condition (DIMENSION): minecraft:the_nether");
    }

    @Test
    void aRecipeThatDedupSkipsGivesNoEmiRecipe() {
        // The same config goes to the shared deduplicator and to the generator, so the "testmod:*"
        // blacklist makes generate return null.
        DedupConfig config = new DedupConfig("native", true, false, List.of(), Map.of(), List.of("testmod:*"), Map.of());
        AdapterManager.getInstance().getDeduplicator().init(config);
        generator.setDedupConfig(config);
        assertNull(generator.generate(RecipeIR.builder().id("testmod:machine/skipped").categoryKey("testmod:machine").build()));
    }
}
