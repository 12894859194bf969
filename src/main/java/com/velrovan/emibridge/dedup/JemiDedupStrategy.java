/*
 * Routes each dedup check to an inner NativeDedupStrategy once degraded, and init sets that
 * degraded flag on both its normal and its exception path. Checks call init lazily on first use,
 * so after any check the routing, the stats and the mode name all follow the fallback; setConfig
 * and addSkipCategories pass straight to the fallback whether or not init has run.
 */
package com.velrovan.emibridge.dedup;

import com.velrovan.emibridge.adapter.IRecipeAdapter;
import com.velrovan.emibridge.config.DedupConfig;
import com.velrovan.emibridge.ir.RecipeIR;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JEMI 直通去重策略（降级到 Native）
 * <p>
 * 当前环境中 JEMI API 不可用，此策略会降级为 NativeDedupStrategy。
 * 保留此类作为未来 JEMI API 可用时的扩展点。
 * </p>
 */
public class JemiDedupStrategy implements IDeduplicationStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge-Dedup");

    private final Set<String> jemiRecipeIds = new HashSet<>();
    private final DedupStats stats = new DedupStats();
    private volatile boolean initialized = false;
    /**
     * Chooses between the fallback and the local ID set for checks, and picks which stats object
     * and mode name are reported.
     */
    private volatile boolean degradedToNative = false;

    /** 降级后的 Native 回退策略 */
    private final NativeDedupStrategy nativeFallback = new NativeDedupStrategy();

    /** 设置配置（委托给 Native 回退） */
    public void setConfig(DedupConfig config) {
        nativeFallback.setConfig(config);
    }

    @Override
    public void init() {
        if (initialized) return;

        try {
            // JEMI API 当前不可用，直接降级为 Native
            LOGGER.warn("[EmiBridge-Dedup] JEMI 不可用，降级为 Native 模式");
            degradedToNative = true;
            nativeFallback.init();
        } catch (Exception e) {
            LOGGER.warn("[EmiBridge-Dedup] JEMI 不可用，降级为 Native 模式: {}", e.getMessage());
            degradedToNative = true;
            nativeFallback.init();
        }

        initialized = true;
    }

    @Override
    public boolean shouldSkipAdapter(IRecipeAdapter<?> adapter) {
        // Lazy init means callers need not call init before the first check.
        ensureInit();
        if (degradedToNative) {
            return nativeFallback.shouldSkipAdapter(adapter);
        }
        // JEMI 模式下当前不跳过
        return false;
    }

    @Override
    public boolean shouldSkipRecipe(RecipeIR ir) {
        ensureInit();
        if (degradedToNative) {
            return nativeFallback.shouldSkipRecipe(ir);
        }
        // JEMI 模式下：直接检查 JEMI 注册表
        return jemiRecipeIds.contains(ir.getId());
    }

    @Override
    public void addSkipCategories(String modId, List<String> categoryIds) {
        // 同步到 Native 回退策略
        nativeFallback.addSkipCategories(modId, categoryIds);
    }

    @Override
    public DedupStats getStats() {
        // The live counters: the fallback's once degraded, this class's own before init.
        return degradedToNative ? nativeFallback.getStats() : stats;
    }

    @Override
    public String getMode() {
        // Before init this reports "jemi"; once init has run, "native(fallback)".
        return degradedToNative ? "native(fallback)" : "jemi";
    }

    private void ensureInit() {
        if (!initialized) init();
    }
}
