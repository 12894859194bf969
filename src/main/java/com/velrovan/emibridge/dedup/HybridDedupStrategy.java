package com.velrovan.emibridge.dedup;

import com.velrovan.emibridge.adapter.IRecipeAdapter;
import com.velrovan.emibridge.config.DedupConfig;
import com.velrovan.emibridge.ir.RecipeIR;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 混合去重策略
 * <p>
 * 优先使用 Native 策略（HashSet O(1) 查找），当 JEMI 可用时
 * 可通过 JEMI 进一步增强去重能力。当前实现主要使用 Native 策略，
 * 为后续 JEMI API 可用时预留扩展点。
 * </p>
 */
public class HybridDedupStrategy implements IDeduplicationStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge-Dedup");

    private final NativeDedupStrategy nativeStrategy = new NativeDedupStrategy();
    private final JemiDedupStrategy jemiStrategy = new JemiDedupStrategy();
    /**
     * This is set only after both inner strategies have initialised. Once it is set, init returns
     * early, so calling it again does nothing.
     */
    private volatile boolean initialized = false;

    /** 设置配置（委托给内部策略） */
    public void setConfig(DedupConfig config) {
        nativeStrategy.setConfig(config);
        jemiStrategy.setConfig(config);
    }

    @Override
    public void init() {
        if (initialized) return;
        nativeStrategy.init();
        jemiStrategy.init();
        initialized = true;
        LOGGER.info("[EmiBridge-Dedup] 混合策略初始化完成");
    }

    @Override
    public boolean shouldSkipAdapter(IRecipeAdapter<?> adapter) {
        // Queries initialise lazily, so calling init first is optional. The JEMI strategy is asked
        // only when the native check says no.
        ensureInit();
        // Native 策略优先判断
        if (nativeStrategy.shouldSkipAdapter(adapter)) {
            return true;
        }
        // JEMI 层面的额外判断（当前降级为 Native 回退）
        return jemiStrategy.shouldSkipAdapter(adapter);
    }

    @Override
    public boolean shouldSkipRecipe(RecipeIR ir) {
        ensureInit();
        // The native step counts its own skips.
        if (nativeStrategy.shouldSkipRecipe(ir)) {
            return true;
        }
        return jemiStrategy.shouldSkipRecipe(ir);
    }

    @Override
    public void addSkipCategories(String modId, List<String> categoryIds) {
        nativeStrategy.addSkipCategories(modId, categoryIds);
        jemiStrategy.addSkipCategories(modId, categoryIds);
    }

    @Override
    public DedupStats getStats() {
        // The native step's live counters: it decides every skip first, and the JEMI step only
        // repeats the same native checks. What others count into this object is kept.
        return nativeStrategy.getStats();
    }

    @Override
    public String getMode() {
        return "hybrid";
    }

    private void ensureInit() {
        if (!initialized) init();
    }
}
