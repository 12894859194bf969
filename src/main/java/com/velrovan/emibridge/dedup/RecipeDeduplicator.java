package com.velrovan.emibridge.dedup;

import com.velrovan.emibridge.adapter.IRecipeAdapter;
import com.velrovan.emibridge.config.DedupConfig;
import com.velrovan.emibridge.ir.RecipeIR;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配方去重调度器
 * <p>
 * 按配置模式（native/jemi/hybrid）选择相应的去重策略。
 * </p>
 */
public class RecipeDeduplicator {

    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge-Dedup");

    private IDeduplicationStrategy strategy;
    private DedupConfig config;

    /** 适配器自声明的跳过分类（modId → 分类 ID），每次 init 都交给新策略 */
    private final Map<String, List<String>> skipCategories = new LinkedHashMap<>();

    /**
     * 初始化去重器
     *
     * @param config 初始配置
     */
    public void init(DedupConfig config) {
        // config must not be null here. When disabled, the strategy of an earlier init is cleared,
        // so every check returns false and getMode reports "disabled". Otherwise the new strategy
        // keeps the earlier one's counters and the skip categories adapters declared so far.
        this.config = config;

        if (!config.enabled()) {
            this.strategy = null;
            LOGGER.info("[EmiBridge-Dedup] 去重系统已禁用");
            return;
        }

        DedupStats previous = getStats();
        // 按模式创建对应策略
        this.strategy = switch (config.mode()) {
            case "native" -> {
                NativeDedupStrategy s = new NativeDedupStrategy();
                s.setConfig(config);
                yield s;
            }
            case "jemi" -> {
                JemiDedupStrategy s = new JemiDedupStrategy();
                s.setConfig(config);
                yield s;
            }
            case "hybrid" -> {
                HybridDedupStrategy s = new HybridDedupStrategy();
                s.setConfig(config);
                yield s;
            }
            default -> {
                LOGGER.warn("[EmiBridge-Dedup] 未知去重模式 '{}'，使用 native", config.mode());
                NativeDedupStrategy s = new NativeDedupStrategy();
                s.setConfig(config);
                yield s;
            }
        };

        strategy.init();
        strategy.getStats().merge(previous);
        skipCategories.forEach(strategy::addSkipCategories);
        LOGGER.info("[EmiBridge-Dedup] 去重系统初始化，模式: {}", strategy.getMode());
    }

    /**
     * 判断整个适配器是否应该跳过
     */
    public boolean shouldSkipAdapter(IRecipeAdapter<?> adapter) {
        if (config == null || !config.enabled() || strategy == null) {
            return false;
        }
        return strategy.shouldSkipAdapter(adapter);
    }

    /**
     * 判断单个配方是否应该跳过
     */
    public boolean shouldSkipRecipe(RecipeIR ir) {
        if (config == null || !config.enabled() || strategy == null) {
            return false;
        }
        // Recipes from listed mods are never skipped and never counted. This applies only to
        // recipe checks, not to shouldSkipAdapter.
        if (config.forceRegisterMods().contains(ir.getSourceMod())) {
            return false;
        }
        return strategy.shouldSkipRecipe(ir);
    }

    /**
     * 添加适配器自声明的跳过分类
     */
    public void addSkipCategories(String modId, List<String> categoryIds) {
        // Kept for later inits; categories added before init, or while disabled, apply from then.
        skipCategories.computeIfAbsent(modId, k -> new ArrayList<>()).addAll(categoryIds);
        if (strategy != null) {
            strategy.addSkipCategories(modId, categoryIds);
        }
    }

    /**
     * 获取去重统计信息
     */
    public DedupStats getStats() {
        // When there is no strategy, this returns a new empty object.
        if (strategy == null) return new DedupStats();
        return strategy.getStats();
    }

    /**
     * 获取当前策略模式名称
     */
    public String getMode() {
        if (strategy == null) return "disabled";
        return strategy.getMode();
    }
}
