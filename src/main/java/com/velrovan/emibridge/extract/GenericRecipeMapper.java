package com.velrovan.emibridge.extract;

import com.velrovan.emibridge.ir.EmiIngredientWrapper;
import com.velrovan.emibridge.ir.FluidSlot;
import com.velrovan.emibridge.ir.FluidStackWrapper;
import com.velrovan.emibridge.ir.IngredientSlot;
import com.velrovan.emibridge.ir.RecipeIR;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientSupplier;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic (fallback) JEI recipe → IR Layer mapper.
 *
 * Takes the {@link IIngredientSupplier} of a recipe and maps its
 * ingredients by type:
 * - VanillaTypes.ITEM_STACK → EmiIngredientWrapper (items)
 * - Fluid ingredients → FluidSlot (fluids)
 * - Skip all other ingredient types
 *
 * Recipes with both items AND fluids are supported:
 * - Item ingredients → inputs/outputs/catalysts
 * - Fluid ingredients → fluidInputs/fluidOutputs
 */
public class GenericRecipeMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge/GenericMapper");

    private final boolean debugLog;

    /**
     * Debug logging is off unless the caller passes true.
     */
    public GenericRecipeMapper() {
        this(false);
    }

    public GenericRecipeMapper(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /**
     * Attempts to convert a JEI recipe to IR using the generic ingredient supplier.
     *
     * @param categoryUid JEI category UID (e.g., "minecraft:crafting")
     * @param supplier    Ingredient supplier from IRecipeManager.getRecipeIngredients()
     * @param recipe      The original JEI recipe object
     * @return RecipeIR if items or fluids were found, empty otherwise
     */
    public Optional<RecipeIR> mapGeneric(ResourceLocation categoryUid,
                                          IIngredientSupplier supplier,
                                          Object recipe) {
        // Class name is only used in log lines; the recipe object itself never reaches the IR.
        String recipeClassName = recipe.getClass().getName();

        try {
            List<IngredientSlot> inputs = extractIngredients(supplier, RecipeIngredientRole.INPUT);
            List<IngredientSlot> outputs = extractIngredients(supplier, RecipeIngredientRole.OUTPUT);
            List<IngredientSlot> catalysts = extractIngredients(supplier, RecipeIngredientRole.CATALYST);
            List<FluidSlot> fluidInputs = extractFluids(supplier, RecipeIngredientRole.INPUT);
            List<FluidSlot> fluidOutputs = extractFluids(supplier, RecipeIngredientRole.OUTPUT);

            // If no items OR fluids found, return empty (can render nothing)
            if (inputs.isEmpty() && outputs.isEmpty() && fluidInputs.isEmpty() && fluidOutputs.isEmpty()) {
                // Catalysts alone do not count here, so a recipe whose only ingredients are
                // catalysts is dropped.
                LOGGER.debug("GenericMapping [{}]: skipped recipe {} - no items or fluids found", categoryUid, recipeClassName);
                return Optional.empty();
            }

            // The id is only as distinct as recipe.hashCode() within one category: two recipes
            // with equal hash codes in the same category get the same id.
            RecipeIR.Builder builder = RecipeIR.builder()
                    .id(categoryUid.toString() + "/" + recipe.hashCode())
                    .categoryKey(categoryUid.toString());

            // Add item slots
            for (IngredientSlot slot : inputs) {
                // Slots keep the order the supplier returned them in.
                builder.addInput(slot);
            }
            for (IngredientSlot slot : outputs) {
                builder.addOutput(slot);
            }
            for (IngredientSlot slot : catalysts) {
                builder.addCatalyst(slot);
            }

            // Add fluid slots
            for (FluidSlot slot : fluidInputs) {
                builder.addFluidInput(slot);
            }
            for (FluidSlot slot : fluidOutputs) {
                builder.addFluidOutput(slot);
            }

            return Optional.of(builder.build());

        } catch (Exception e) {
            // Any exception from the supplier or builder drops the whole recipe, and the stack
            // trace is logged.
            LOGGER.error("GenericMapping [{}]: exception for recipe {}: {}",
                    categoryUid, recipeClassName, e.getMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * Extracts ingredient slots from an {@link IIngredientSupplier} for a given role.
     * Only processes items; fluids are handled separately by extractFluids().
     */
    @SuppressWarnings("unchecked")
    private List<IngredientSlot> extractIngredients(IIngredientSupplier supplier, RecipeIngredientRole role) {
        // One slot per item ingredient. Non-item ingredients are dropped, so slot positions need
        // not match the supplier's positions.
        List<IngredientSlot> slots = new ArrayList<>();

        // Get the ingredient list for this role
        var typedIngredients = supplier.getIngredients(role);

        // getIngredients is queried again for fluids with the same role, so INPUT and OUTPUT are
        // each read twice per recipe.
        for (ITypedIngredient<?> typedIngredient : typedIngredients) {
            List<EmiIngredientWrapper> wrappers = toItemWrappers(typedIngredient);
            if (!wrappers.isEmpty()) {
                // Chance is always 1.0, and the slot is marked catalyst only for the CATALYST
                // role.
                slots.add(new IngredientSlot(wrappers, 1.0f, role == RecipeIngredientRole.CATALYST));
            }
        }

        return slots;
    }

    /**
     * Extracts fluid slots from an {@link IIngredientSupplier} for a given role.
     */
    @SuppressWarnings("unchecked")
    private List<FluidSlot> extractFluids(IIngredientSupplier supplier, RecipeIngredientRole role) {
        List<FluidSlot> slots = new ArrayList<>();
        var typedIngredients = supplier.getIngredients(role);

        for (ITypedIngredient<?> typedIngredient : typedIngredients) {
            toFluidWrapper(typedIngredient).ifPresent(slots::add);
        }

        return slots;
    }

    /**
     * Converts a typed JEI ingredient to EmiIngredientWrapper list.
     * Returns an empty list for non-item ingredients or on failure.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<EmiIngredientWrapper> toItemWrappers(ITypedIngredient<?> typedIngredient) {
        // Holds at most one wrapper, because each typed ingredient carries one stack.
        List<EmiIngredientWrapper> result = new ArrayList<>();

        try {
            // Try to get ItemStack via VanillaTypes constant comparison
            if (typedIngredient.getType() == VanillaTypes.ITEM_STACK) {
                // The cast is guarded by the identity check on VanillaTypes.ITEM_STACK above.
                ItemStack stack = (ItemStack) typedIngredient.getIngredient();
                // Stacks whose item holder has no registry key are skipped rather than given a
                // made-up id.
                ResourceLocation id = stack.getItemHolder().unwrapKey()
                        .map(key -> key.location())
                        .orElse(null);
                if (id != null) {
                    result.add(new EmiIngredientWrapper(
                            id.getNamespace(), id.getPath(),
                            stack.getCount(), 1.0f));
                }
            }
            // Fluids are handled by extractFluids(), skip them here
        } catch (Exception e) {
            // A failure drops only this ingredient and is logged at debug level.
            LOGGER.debug("Failed to extract item from ingredient: {}", e.getMessage());
        }

        return result;
    }

    /**
     * Converts a typed JEI ingredient to FluidSlot.
     * Returns Optional.empty() if the ingredient is not a fluid.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Optional<FluidSlot> toFluidWrapper(ITypedIngredient<?> typedIngredient) {
        try {
            Object raw = typedIngredient.getIngredient();
            // Only ingredients whose object is a Fluid match; any other representation yields
            // empty.
            if (raw instanceof Fluid fluid) {
                ResourceLocation id = BuiltInRegistries.FLUID.getKey(fluid);
                if (id != null) {
                    // A bare Fluid carries no amount, so every fluid slot is given a fixed 1000
                    // with chance 1.0.
                    return Optional.of(new FluidSlot(
                            new FluidStackWrapper(id.getNamespace(), id.getPath(), 1000L),
                            1.0f));
                }
            }
        } catch (Exception e) {
            LOGGER.debug("Failed to extract fluid from ingredient: {}", e.getMessage());
        }
        return Optional.empty();
    }
}
