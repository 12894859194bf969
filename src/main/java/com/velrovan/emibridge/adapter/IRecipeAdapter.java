package com.velrovan.emibridge.adapter;

import com.velrovan.emibridge.ir.RecipeIR;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 配方适配器接口
 * <p>
 * 第三方 mod 实现此接口并通过 AdapterManager 注册，
 * 即可让其自定义配方显示在 EMI 中。
 *
 * <p>泛型 {@code T} 为该适配器处理的原始配方类型。
 * 通过 {@link #getRecipeClass()} 提供该类型的运行时信息。
 *
 * @param <T> 原始配方类型
 * <p>
 * 适配器实现原则：
 * <ul>
 *     <li>只做格式转换，不修改配方逻辑</li>
 *     <li>gracefulFallback：单个配方提取失败不影响其他配方</li>
 * </ul>
 */
public interface IRecipeAdapter<T> {

    /**
     * 声明本适配器属于哪个 mod
     *
     * @return mod ID（如 "mekanism"）
     */
    String getModId();

    /**
     * 声明本适配器处理的 EMI category ID 列表
     * <p>一个适配器可以处理同一 mod 的多个 category</p>
     *
     * @return category ID 列表（如 ["mekanism:crushing", "mekanism:smelting"]）
     */
    List<String> getCategoryIds();

    /**
     * 本适配器处理的原始配方类型 Class
     *
     * @return 原始配方的 Class 对象
     */
    Class<T> getRecipeClass();

    /**
     * 将 JEI 原始 Recipe 对象转换为 RecipeIR
     * <p>
     * 核心转换方法。适配器负责将特定 mod 的配方类型转换为中间表示。
     *
     * @param recipe     JEI 原始 Recipe 对象
     * @param categoryId 配方分类 ID（用于选择不同的转换策略）
     * @return 转换后的 RecipeIR，如果转换失败返回 null
     */
    RecipeIR translate(T recipe, String categoryId);

    /**
     * 适配器优先级
     * <p>同一 category 多个适配器时，数值越大优先级越高，默认 0</p>
     *
     * @return 优先级数值
     */
    default int getPriority() {
        // Equal priorities fall back to registration order in the sorted category lookup.
        return 0;
    }

    /**
     * 声明已被EMI原生支持、应跳过的JEI分类ID
     * <p>
     * 用于防止适配器重复转换已被EMI原生支持的配方。
     *
     * @return 应跳过的分类ID列表（默认空列表）
     */
    default List<String> getSkipCategoryIds() {
        return List.of();
    }

    /**
     * 获取适配器内置黑名单（jar 内资源自动读取）
     * <p>
     * 内置黑名单为适配器自带的默认跳过规则，config 黑名单中同名适配器的条目会覆盖它。
     * <p>
     * <b>模式格式：</b> 模式前会自动拼上适配器 modId，与 RecipeIR id 做前缀匹配。
     * <ul>
     *   <li>{@code ilevels_compat/anomaly_raiding} — 匹配以 {@code modId:ilevels_compat/anomaly_raiding} 开头的 id</li>
     *   <li>{@code *} — 跳过该适配器全部配方</li>
     * </ul>
     * <p>
     * <b>资源文件读取：</b> 默认实现从 jar 内
     * {@code /{SimpleClassName}_blacklist.json} 读取，格式：
     * <pre>
     * {
     *   "patterns": [
     *     "ilevels_compat/anomaly_raiding",
     *     "ilevels_compat/armored_test"
     *   ]
     * }
     * </pre>
     *
     * @return 适配器简单类名 → 内置模式列表的映射（资源缺失或读取失败时为空）
     */
    default Map<String, List<String>> getBuiltinBlacklist() {
        String className = getClass().getSimpleName();
        // The leading slash resolves from the classpath root rather than the class's package. For
        // example, class FooAdapter reads /FooAdapter_blacklist.json.
        String resourcePath = "/" + className + "_blacklist.json";
        try (InputStream is = getClass().getResourceAsStream(resourcePath)) {
            // A missing resource is a normal case and yields an empty map.
            if (is == null) return Map.of();
            String json = new String(is.readAllBytes());
            @SuppressWarnings("unchecked")
            LinkedHashMap<String, List<String>> raw = new Gson().fromJson(json, LinkedHashMap.class);
            List<String> patterns = raw.get("patterns");
            if (patterns == null || patterns.isEmpty()) return Map.of();
            // Keyed by simple class name, the same key AdapterManager uses when it looks up
            // blacklist patterns.
            return Collections.singletonMap(className, List.copyOf(patterns));
        } catch (Exception e) {
            // 读取或解析失败时静默返回空（不抛异常）
            return Map.of();
        }
    }
}
