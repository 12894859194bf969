package com.velrovan.emibridge.dedup;

import com.velrovan.emibridge.adapter.IRecipeAdapter;
import com.velrovan.emibridge.ir.RecipeIR;

import java.util.List;

/**
 * 去重策略接口
 * <p>
 * 定义去重策略的标准行为，便于注入与测试。
 * </p>
 */
public interface IDeduplicationStrategy {

    /**
     * 策略初始化，执行必要的数据预加载
     */
    void init();

    /**
     * 判断整个适配器是否应该跳过（所有分类均已被 EMI 支持）
     *
     * @param adapter 适配器实例
     * @return true 表示应跳过整个适配器
     */
    boolean shouldSkipAdapter(IRecipeAdapter<?> adapter);

    /**
     * 判断单个配方是否应该跳过
     *
     * @param ir 转换后的配方 IR
     * @return true 表示应跳过此配方
     */
    boolean shouldSkipRecipe(RecipeIR ir);

    /**
     * 添加适配器自声明的跳过分类
     *
     * @param modId        涉及的 MOD ID
     * @param categoryIds  应跳过的分类 ID 列表
     */
    void addSkipCategories(String modId, List<String> categoryIds);

    /**
     * 获取统计信息
     */
    DedupStats getStats();

    /**
     * 获取策略名称（用于日志）
     */
    String getMode();
}
