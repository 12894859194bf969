/*
 * Runs once JEI's runtime is ready. It reads the configuration, pushes the adapter blacklist into
 * the shared AdapterManager, and then either reuses a valid, non-empty disk cache or extracts
 * every recipe through JEIRecipeExtractor. Either way the recipes are reported to EmibridgeCommand
 * and passed to EmibridgeEMIPlugin.submitRecipes, which queues them if EMI's deferred callback has
 * not run yet.
 */
package com.velrovan.emibridge.compat;

import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.cache.RecipeCache;
import com.velrovan.emibridge.command.EmibridgeCommand;
import com.velrovan.emibridge.config.EmiBridgeConfig;
import com.velrovan.emibridge.extract.JEIRecipeExtractor;
import com.velrovan.emibridge.ir.RecipeIR;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JeiPlugin
public class EmibridgeJEIPlugin implements IModPlugin {

    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge/JEI");

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.tryParse("emibridge:jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        LOGGER.info("JEI runtime available, starting recipe extraction...");

        // 读取配置
        var config = EmiBridgeConfig.get();
        Set<String> blacklistedCategories = config.blacklistedCategories();
        Set<String> blacklistedMods = config.blacklistedMods();
        boolean debugLog = config.enableDebugLog();
        boolean enableCache = config.enableCache();

        // 配置 AdapterManager
        AdapterManager adapterManager = AdapterManager.getInstance();
        // Set before any recipe is extracted or submitted in this method.
        adapterManager.setAdapterBlacklist(config.dedupConfig().adapterBlacklist());

        LOGGER.info("Configuration: debugLog={} enableCache={} dedup={}",
                debugLog, enableCache, config.dedupConfig());

        // 枚举已加载模组
        var modList = ModList.get();
        // Each entry is formatted as modid-version, used here only for the log line.
        List<String> loadedMods = modList.getMods().stream()
                .map(m -> m.getModId() + "-" + m.getVersion())
                .toList();
        LOGGER.info("Loaded mods ({} total): {}", loadedMods.size(), loadedMods);

        // 尝试从缓存加载
        var cache = new RecipeCache(
                Path.of(".", "emi-bridge", "cache"));

        // The cache is used only when caching is enabled, the cache reports itself valid, and the
        // load yields at least one recipe; an empty load falls through to full extraction.
        // Returning here skips the category listing, the cache save, the per-mod stats and the
        // dedup stats printout.
        if (enableCache && cache.isValid()) {
            List<RecipeIR> cached = cache.load();
            if (!cached.isEmpty()) {
                LOGGER.info("Loaded {} recipes from cache, skipping extraction", cached.size());
                // Passes zeros where the extraction path passes the category count and the
                // extracted count.
                EmibridgeCommand.reportTranslation(cached, 0, 0, cached.size(), 0);
                EmibridgeEMIPlugin.submitRecipes(cached);
                return;
            }
        }

        // JEI 枚举所有 RecipeCategory 以便日志诊断
        var recipeManager = jeiRuntime.getRecipeManager();
        // includeHidden makes the log list hidden JEI categories as well as visible ones.
        var allCategories = recipeManager.createRecipeCategoryLookup().includeHidden().get().toList();
        LOGGER.info("JEI categories found before extraction:");
        for (var cat : allCategories) {
            LOGGER.info("  JEI category: {}", cat.getRecipeType().getUid());
        }

        // 提取配方
        JEIRecipeExtractor extractor = new JEIRecipeExtractor(jeiRuntime, blacklistedCategories, blacklistedMods, debugLog);
        List<RecipeIR> results = extractor.extractAll();

        // 保存缓存
        if (enableCache) {
            // An empty result is saved as well, but the next startup extracts again, because an
            // empty cache load is not used.
            cache.save(results);
            LOGGER.info("Saved {} recipes to cache", results.size());
        }

        // 上报翻译结果给 EmibridgeCommand
        EmibridgeCommand.reportTranslation(results, allCategories.size(), results.size(), results.size(), 0);

        EmibridgeEMIPlugin.submitRecipes(results);

        // 统计输出
        HashMap<String, Integer> modStats = new HashMap<>();
        for (var ir : results) {
            // Recipes with an empty source mod are counted under "unknown". For example, three
            // recipes from modA and one with no source give {modA=3, unknown=1}.
            String mod = ir.getSourceMod().isEmpty() ? "unknown" : ir.getSourceMod();
            modStats.merge(mod, 1, Integer::sum);
        }
        LOGGER.info("JEI recipe extraction complete: {} recipes total, per-mod stats: {}",
                results.size(), modStats);

        // 输出去重统计
        adapterManager.printDedupStats();
    }
}
