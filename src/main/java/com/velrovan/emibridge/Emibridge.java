/*
 * Bootstraps the mod and runs a one-time JEI recipe extraction on the client. The constructor
 * registers the common config, a setup listener on the mod bus, and this instance on the game
 * event bus. Common setup initializes the shared AdapterManager's deduplicator from the config.
 * Each client tick then polls until the JEI runtime can be obtained. When it can, the tick applies
 * the adapter blacklist, counts categories, extracts recipes, reports the counts to the command
 * and submits the results to the EMI plugin.
 */
package com.velrovan.emibridge;

import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.command.EmibridgeCommand;
import com.velrovan.emibridge.compat.EmibridgeEMIPlugin;
import com.velrovan.emibridge.config.EmiBridgeConfig;
import com.velrovan.emibridge.extract.JEIRecipeExtractor;
import com.velrovan.emibridge.ir.RecipeIR;

import java.util.List;

import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.Internal;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EmiBridge 主 Mod 类 (JEI → EMI 适配层)
 *
 * <p>仅负责最小化引导：注册公共事件、配置、命令。
 * 具体功能逻辑由各子模块完成：
 * <ul>
 *   <li>{@link com.velrovan.emibridge.compat.EmibridgeEMIPlugin} — EMI 插件注册</li>
 *   <li>{@link com.velrovan.emibridge.extract.JEIRecipeExtractor} — JEI 配方提取</li>
 *   <li>{@link com.velrovan.emibridge.adapter.AdapterManager} — 第三方适配器管理</li>
 *   <li>{@link com.velrovan.emibridge.command.EmibridgeCommand} — 命令</li>
 * </ul>
 */
@Mod(Emibridge.MODID)
public class Emibridge {

    public static final String MODID = "emibridge";
    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge");

    /**
     * Set once extraction has been attempted or JEI is absent and never reset, so polling stops
     * for the rest of the session; it is read on every client tick.
     */
    private static volatile boolean extractionDone = false;

    public Emibridge(IEventBus modEventBus, ModContainer modContainer) {
        // Registered before any listener runs, since both commonSetup and onClientTick read
        // EmiBridgeConfig.get().
        modContainer.registerConfig(ModConfig.Type.COMMON, EmiBridgeConfig.SPEC);
        modEventBus.addListener(this::commonSetup);
        // Lets the @SubscribeEvent methods below receive command-registration and client-tick
        // events from the game bus.
        NeoForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("EmiBridge initializing... (package: com.velrovan.emibridge)");
        LOGGER.info("JEI present: {} | EMI present: {}", isModLoaded("jei"), isModLoaded("emi"));

        // 初始化去重系统
        try {
            EmiBridgeConfig.ConfigValues config = EmiBridgeConfig.get();
            // On failure the error is only logged and setup continues, leaving the deduplicator
            // without this config.
            AdapterManager.getInstance().getDeduplicator().init(config.dedupConfig());
        } catch (Exception e) {
            LOGGER.error("Failed to initialize dedup system, continuing with defaults", e);
        }

        LOGGER.info("EmiBridge initialized");
    }

    /**
     * 注册 /emibridge 命令
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        EmibridgeCommand.register(event.getDispatcher());
    }

    /**
     * 客户端 tick 回调 — 轮询 JEI 运行时可用性
     *
     * <p>每个客户端 tick 检测 JEI 运行时是否可用，可用后执行一次配方提取；
     * 未安装 JEI 时直接标记完成。</p>
     */
    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        // A translation already reported (by the JEI plugin path or the cache) ends the polling.
        if (extractionDone || EmibridgeCommand.isTranslationComplete()) return;
        // Without JEI there is no runtime to wait for, so the flag ends polling on the first tick.
        if (!isModLoaded("jei")) {
            extractionDone = true;
            return;
        }

        IJeiRuntime jeiRuntime;
        try {
            // Until JEI has built its runtime this either throws or returns null, and both cases
            // simply retry on the next tick.
            jeiRuntime = Internal.getJeiRuntime();
        } catch (Exception e) {
            // JEI 尚未初始化，下一 tick 再试
            return;
        }

        if (jeiRuntime == null) {
            return;
        }

        // JEI 运行时可用 — 执行一次性提取
        extractionDone = true;
        LOGGER.info("JEI runtime available via client tick, starting recipe extraction...");

        // The flag is already set, so an exception in this block is only logged and extraction is
        // not retried on later ticks.
        try {
            EmiBridgeConfig.ConfigValues config = EmiBridgeConfig.get();
            // Applied before extraction, as the JEI plugin path does.
            AdapterManager.getInstance().setAdapterBlacklist(config.dedupConfig().adapterBlacklist());

            // 收集所有分类（含隐藏分类）
            IRecipeManager recipeManager = jeiRuntime.getRecipeManager();
            // Hidden categories are counted too, so the total sent to the report can exceed the
            // categories JEI displays.
            List<IRecipeCategory<?>> allCategories = recipeManager.createRecipeCategoryLookup()
                    .includeHidden().get().toList();
            LOGGER.info("JEI categories found: {}", allCategories.size());

            // 提取配方
            JEIRecipeExtractor extractor = new JEIRecipeExtractor(
                    jeiRuntime,
                    config.blacklistedCategories(),
                    config.blacklistedMods(),
                    config.enableDebugLog()
            );

            // The size of this list is passed as both the extracted and converted counts, with
            // zero skipped, because no filtering follows extraction here.
            List<RecipeIR> results = extractor.extractAll();

            // 构建并填充 TranslationReport
            EmibridgeCommand.reportTranslation(
                    results,
                    allCategories.size(),
                    results.size(),   // JEI 全量提取
                    results.size(),   // JEI 无二次过滤 → 全部转换
                    0                 // JEI 无二次过滤 → 0 跳过
            );

            // 提交到桥接层
            EmibridgeEMIPlugin.submitRecipes(results);
            LOGGER.info("JEI recipe extraction complete via client tick: {} recipes submitted", results.size());

        } catch (Exception e) {
            LOGGER.error("JEI recipe extraction failed from client tick", e);
        }
    }

    /**
     * Called on every tick until extractionDone is set, once for each check of the mod list.
     */
    private static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
