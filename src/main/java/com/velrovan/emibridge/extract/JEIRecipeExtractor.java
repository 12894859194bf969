package com.velrovan.emibridge.extract;

import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.adapter.IRecipeAdapter;
import com.velrovan.emibridge.ir.FluidSlot;
import com.velrovan.emibridge.ir.IngredientSlot;
import com.velrovan.emibridge.ir.RecipeIR;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientSupplier;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Batch JEI recipe extractor.
 *
 * Uses IRecipeManager.getRecipeIngredients(category, recipe) to obtain an
 * IIngredientSupplier for the generic fallback path.
 */
public class JEIRecipeExtractor {

    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge/Extract");

    /** Hardcoded blacklist: categories that are always skipped. */
    private static final Set<String> HARD_BLACKLIST = Set.of(
            "minecraft:tag_recipes",
            "minecraft:creative",
            "minecraft:command_blocks"
    );

    private final IJeiRuntime jeiRuntime;
    private final GenericRecipeMapper genericMapper;
    private final AdapterManager adapterManager;
    private final Set<String> blacklistedCategories;
    private final Set<String> blacklistedMods;
    private final boolean debugLog;

    public JEIRecipeExtractor(IJeiRuntime jeiRuntime,
                               Set<String> blacklistedCategories,
                               Set<String> blacklistedMods,
                               boolean debugLog) {
        this.jeiRuntime = jeiRuntime;
        this.genericMapper = new GenericRecipeMapper(debugLog);
        // Adapters come from the shared AdapterManager instance, not a per-extractor one.
        this.adapterManager = AdapterManager.getInstance();
        // The sets are stored as passed, and categories are matched by the exact "namespace:path"
        // string.
        this.blacklistedCategories = blacklistedCategories;
        this.blacklistedMods = blacklistedMods;
        this.debugLog = debugLog;
    }

    /**
     * Extracts recipes from all JEI categories, filtering blacklisted categories.
     */
    public List<RecipeIR> extractAll() {
        List<RecipeIR> results = new ArrayList<>();

        IRecipeManager recipeManager = jeiRuntime.getRecipeManager();
        // Hidden categories are included, so only the blacklists below exclude a category.
        List<IRecipeCategory<?>> categories = recipeManager.createRecipeCategoryLookup()
                .includeHidden()
                .get()
                .toList();

        LOGGER.info("Found {} JEI recipe categories total", categories.size());

        for (IRecipeCategory<?> category : categories) {
            // 1. Configured blacklist
            String categoryUid = category.getRecipeType().getUid().toString();
            // The configured blacklist is checked before the hardcoded one, and its skips are
            // logged only when debug is on.
            if (blacklistedCategories.contains(categoryUid)) {
                if (debugLog) {
                    LOGGER.debug("Skipping blacklisted category: {}", categoryUid);
                }
                continue;
            }

            // 2. Hardcoded blacklist
            if (HARD_BLACKLIST.contains(categoryUid)) {
                LOGGER.info("Skipping hard-blacklisted category: {}", categoryUid);
                continue;
            }

            LOGGER.info("Processing category: {}", categoryUid);

            // A failure in one category is logged and the loop moves on. Results are appended only
            // at the end of processCategory, so a failing category adds nothing.
            try {
                int before = results.size();
                processCategory(category, categoryUid, results);
                int extracted = results.size() - before;
                LOGGER.info("Category {}: extracted {} recipes", categoryUid, extracted);
            } catch (Exception e) {
                LOGGER.error("Failed to process category {}: {}", categoryUid, e.getMessage(), e);
            }
        }

        LOGGER.info("Extraction complete: {} recipes extracted from {} categories",
                results.size(), categories.size());

        return results;
    }

    /**
     * Looks up recipes for a category and translates them to IR.
     *
     * @param category The JEI recipe category to process
     * @param categoryUid String UID of the category
     * @param results Output list to append extracted RecipeIR objects
     */
    @SuppressWarnings("unchecked")
    private <T> void processCategory(IRecipeCategory<T> category, String categoryUid,
                                      List<RecipeIR> results) {
        IRecipeManager recipeManager = jeiRuntime.getRecipeManager();
        RecipeType<T> recipeType = category.getRecipeType();

        // A lookup failure yields an empty list, so the category reports zero recipes rather than
        // failing.
        List<T> recipes = lookupRecipes(recipeManager, recipeType);

        LOGGER.info("Category {}: found {} JEI recipes, starting translation", categoryUid, recipes.size());

        List<RecipeIR> translated = translateCategory(category, categoryUid, recipes);

        LOGGER.info("Category {}: translated {} of {} recipes to RecipeIR",
                categoryUid, translated.size(), recipes.size());

        results.addAll(translated);
    }

    /**
     * Looks up recipes from JEI's RecipeManager for the given type.
     * Includes hidden recipes.
     *
     * @param recipeManager The JEI recipe manager
     * @param recipeType    The recipe type to look up
     * @param <T>           Recipe type
     * @return List of recipe objects, or empty list on error
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> lookupRecipes(IRecipeManager recipeManager, RecipeType<T> recipeType) {
        try {
            return recipeManager.createRecipeLookup(recipeType)
                    .includeHidden()
                    .get()
                    .toList();
        } catch (Exception e) {
            LOGGER.warn("Failed to lookup recipes for type {}: {}",
                    recipeType.getUid(), e.getMessage());
            return List.of();
        }
    }

    /**
     * Translates recipe objects to RecipeIR using adapters or generic mapper.
     *
     * @param category    The JEI recipe category
     * @param categoryUid String UID of the category
     * @param recipes     List of raw recipe objects from JEI
     * @param <T>         Recipe type
     * @return List of successfully translated RecipeIR objects
     */
    @SuppressWarnings("unchecked")
    private <T> List<RecipeIR> translateCategory(IRecipeCategory<T> category, String categoryUid,
                                                   List<T> recipes) {
        List<RecipeIR> results = new ArrayList<>();
        RecipeType<T> recipeType = category.getRecipeType();

        // Get IRecipeManager for getRecipeIngredients fallback
        IRecipeManager recipeManager = jeiRuntime.getRecipeManager();

        // Find applicable adapters for this category; adapters of blacklisted mods are left out,
        // so their recipes take the generic path.
        List<IRecipeAdapter<?>> adapters = adapterManager.getAdaptersForCategory(categoryUid).stream()
                .filter(adapter -> !blacklistedMods.contains(adapter.getModId()))
                .toList();

        if (debugLog && !adapters.isEmpty()) {
            LOGGER.debug("Category {}: found {} dedicated adapters", categoryUid, adapters.size());
        }

        int adapterHit = 0;
        int genericHit = 0;
        int skipped = 0;

        for (T recipe : recipes) {
            try {
                // Each recipe is handled on its own, so one failure loses only that recipe.
                Optional<RecipeIR> translated = Optional.empty();
                IRecipeAdapter<?> translatedBy = null;

                // Step 1: Try dedicated adapters first; one that fails or returns null hands the
                // recipe on to the next adapter
                for (IRecipeAdapter<?> adapter : adapters) {
                    Optional<RecipeIR> result = adapterManager.translate(
                            adapter, recipe, categoryUid);
                    if (result.isPresent()) {
                        translated = result;
                        translatedBy = adapter;
                        adapterHit++;
                        break;
                    }
                }

                // Step 2: Fall back to generic mapper via IRecipeManager.getRecipeIngredients()
                if (translated.isEmpty()) {
                    // The generic path runs only when no adapter translated the recipe.
                    IIngredientSupplier supplier = recipeManager.getRecipeIngredients(
                            category, recipe);
                    if (supplier != null) {
                        // recipeType's UID is the same value as categoryUid, passed here as a
                        // ResourceLocation.
                        translated = genericMapper.mapGeneric(
                                recipeType.getUid(), supplier, recipe);
                        // A generic result that comes back empty is not counted anywhere. Adapter,
                        // generic and skipped counts can therefore add up to fewer than the number
                        // of recipes.
                        if (translated.isPresent()) {
                            genericHit++;
                        }
                    } else {
                        // Only a null supplier counts as skipped.
                        skipped++;
                    }
                }

                translated = translated.map(ir -> {
                    // Ensure sourceMod is set, before the adapter blacklist and dedup checks read it
                    if (ir.getSourceMod().isEmpty()) {
                        String sourceMod = guessSourceMod(categoryUid);
                        // The IR is rebuilt with the guessed source mod and every other field
                        // copied; a field added to RecipeIR must also be copied here or it is lost.
                        RecipeIR.Builder fixed = RecipeIR.builder()
                                .id(ir.getId())
                                .sourceMod(sourceMod)
                                .categoryKey(ir.getCategoryKey())
                                .isInfoRecipe(ir.isInfoRecipe())
                                .energyCost(ir.getEnergyCost())
                                .duration(ir.getDuration())
                                .displayName(ir.getDisplayName())
                                .displayNameTranslationKey(ir.getDisplayNameTranslationKey(), ir.getDisplayNameArgs());
                        for (IngredientSlot s : ir.getInputs()) fixed.addInput(s);
                        for (IngredientSlot s : ir.getOutputs()) fixed.addOutput(s);
                        for (IngredientSlot s : ir.getCatalysts()) fixed.addCatalyst(s);
                        for (FluidSlot s : ir.getFluidInputs()) fixed.addFluidInput(s);
                        for (FluidSlot s : ir.getFluidOutputs()) fixed.addFluidOutput(s);
                        ir.getConditions().forEach(fixed::addCondition);
                        ir.getWidgets().forEach(fixed::addWidget);
                        return fixed.build();
                    } else {
                        return ir;
                    }
                });
                // A recipe an adapter translated but the blacklist or dedup dropped is not mapped
                // again by the generic path.
                if (translatedBy != null && !adapterManager.acceptTranslated(translatedBy, translated.get())) {
                    continue;
                }
                translated.ifPresent(results::add);

            } catch (Exception e) {
                LOGGER.error("Failed to translate recipe in category {}: {}", categoryUid, e.getMessage(), e);
            }
        }

        // The total is the number of IRs produced for this category, not the number of recipes
        // looked up.
        LOGGER.info("Category {} translation summary: adapter={} generic={} skipped(supplier=null)={} total={}",
                categoryUid, adapterHit, genericHit, skipped, results.size());

        return results;
    }

    /**
     * Extracts the mod namespace from a JEI category UID.
     * JEI namespace:path likely uses mod id as the namespace.
     */
    private String guessSourceMod(String categoryUid) {
        // JEI namespace is the mod id: "create:mixing" → "create"
        if (categoryUid.contains(":")) {
            // Text before the first colon, e.g. "create:mixing" → "create" and "a:b:c" → "a".
            return categoryUid.split(":")[0];
        }
        // Fallback: "create.mixing" → "create"
        if (categoryUid.contains(".")) {
            // Used only when there is no colon, e.g. "create.mixing" → "create".
            return categoryUid.split("\\.")[0];
        }
        // Used when the UID has neither a colon nor a dot.
        return "unknown";
    }
}
