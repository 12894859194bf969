package com.velrovan.emibridge.adapter;

import com.velrovan.emibridge.dedup.DedupStats;
import com.velrovan.emibridge.dedup.RecipeDeduplicator;
import com.velrovan.emibridge.ir.RecipeIR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 适配器管理器
 * <p>
 * 适配器注册与分发的中枢。
 * <ul>
 *   <li>支持按 modId 和 categoryId 双重索引</li>
 *   <li>同一 category 可有多个适配器，按 priority 降序排列</li>
 *   <li>gracefulFallback：适配器异常时记录日志并跳过，不影响原版/JEI 配方</li>
 * </ul>
 */
public class AdapterManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge/AdapterManager");

    // 单例
    private static AdapterManager INSTANCE;

    // 注册的适配器列表
    private final List<IRecipeAdapter<?>> adapters = new CopyOnWriteArrayList<>();

    // 索引：categoryId → 适配器列表
    private final Map<String, List<IRecipeAdapter<?>>> byCategory = new ConcurrentHashMap<>();

    // 索引：modId → 适配器列表
    private final Map<String, List<IRecipeAdapter<?>>> byMod = new ConcurrentHashMap<>();

    // 去重器
    private final RecipeDeduplicator deduplicator = new RecipeDeduplicator();

    // 适配器级别的配方 ID 黑名单（适配器简名 → 模式列表）
    private volatile Map<String, List<String>> adapterBlacklist = Map.of();

    // 适配器输出的配方 ID 记录（适配器简名 → 配方 ID 集合）
    private final Map<String, Set<String>> adapterRecipeIds = new ConcurrentHashMap<>();

    // 索引是否已构建
    private volatile boolean indexed = false;

    /**
     * 获取单例实例
     */
    public static synchronized AdapterManager getInstance() {
        // Created lazily on first call; every caller shares this one deduplicator, blacklist and
        // index.
        if (INSTANCE == null) {
            INSTANCE = new AdapterManager();
        }
        return INSTANCE;
    }

    /**
     * 获取去重器
     */
    public RecipeDeduplicator getDeduplicator() {
        return deduplicator;
    }

    /**
     * 设置适配器级别的配方 ID 黑名单
     * <p>
     * 合并策略：config 中的条目合并到现有黑名单之上
     * （同名适配器的条目被 config 覆盖，不同名适配器独立存储）。
     *
     * @param configBlacklist 配置黑名单（适配器简名 → 模式列表）
     */
    public void setAdapterBlacklist(Map<String, List<String>> configBlacklist) {
        // Null or empty input leaves the current blacklist untouched. Each name in the config
        // replaces that adapter's whole pattern list, so builtin [a, b] plus config [c] gives [c].
        if (configBlacklist == null || configBlacklist.isEmpty()) {
            return;
        }
        // 将 config 条目合并到现有黑名单之上
        Map<String, List<String>> merged = new LinkedHashMap<>(adapterBlacklist);
        merged.putAll(configBlacklist);
        // The finished map is published by swapping the volatile reference, so readers see either
        // the old map or the new one, never a half-built one.
        this.adapterBlacklist = Collections.unmodifiableMap(merged);
    }

    /**
     * 获取适配器输出的配方 ID 记录
     * @return 适配器简名 → 配方 ID 集合的不可变映射
     */
    public Map<String, Set<String>> getAdapterRecipeIds() {
        // Each set is copied so the caller gets a snapshot that later translations do not change.
        LinkedHashMap<String, Set<String>> result = new LinkedHashMap<>();
        for (var e : adapterRecipeIds.entrySet()) {
            result.put(e.getKey(), Set.copyOf(e.getValue()));
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * 获取指定 mod 的适配器配方 ID 记录
     * <p>
     * 优先按 getModId() 与目标 mod 一致的适配器分组；
     * 没有结果时回退为按配方 ID 前缀 "modId:" 匹配。
     *
     * @param modId 目标 mod 的 ID
     * @return 适配器简名 → 配方 ID 集合的过滤后映射
     */
    public Map<String, Set<String>> getAdapterRecipeIdsByMod(String modId) {
        if (!adapters.isEmpty()) {
            LinkedHashMap<String, Set<String>> result = new LinkedHashMap<>();
            for (var adapter : adapters) {
                String adapterModId = adapter.getModId();
                // Only adapters whose getModId equals the target contribute. Adapters with no
                // recorded output add nothing.
                if (!adapterModId.equals(modId)) continue;
                String adapterName = adapter.getClass().getSimpleName();
                var ids = adapterRecipeIds.get(adapterName);
                if (ids != null && !ids.isEmpty()) {
                    result.put(adapterName, Set.copyOf(ids));
                }
            }
            // If no matching adapter produced IDs, lookup falls through to prefix matching. For
            // example, "mekanism" then matches "mekanism:crushing/x" from any adapter.
            if (!result.isEmpty()) {
                return Collections.unmodifiableMap(result);
            }
        }

        // 回退：按配方 ID 前缀匹配
        LinkedHashMap<String, Set<String>> fallback = new LinkedHashMap<>();
        String prefix = modId + ":";
        for (var e : adapterRecipeIds.entrySet()) {
            // Recorded IDs are keyed by simple class name, so the prefix scan runs across every
            // adapter's output.
            HashSet<String> matchingIds = new HashSet<>();
            for (String id : e.getValue()) {
                if (id.startsWith(prefix)) {
                    matchingIds.add(id);
                }
            }
            if (!matchingIds.isEmpty()) {
                fallback.put(e.getKey(), Set.copyOf(matchingIds));
            }
        }
        return Collections.unmodifiableMap(fallback);
    }

    /**
     * 获取所有有适配器输出的 mod ID 集合
     * <p>
     * 从适配器输出的配方 ID 中提取第一个 ':' 之前的 mod 前缀，
     * 不依赖适配器级别的 getModId()。
     *
     * @return 有适配器输出的 mod ID 集合
     */
    public Set<String> getAvailableModIds() {
        LinkedHashSet<String> modIds = new LinkedHashSet<>();
        for (var ids : adapterRecipeIds.values()) {
            for (String id : ids) {
                int colonIdx = id.indexOf(':');
                // colonIdx > 0 skips IDs with no colon and IDs that start with one. "mekanism:x"
                // gives "mekanism", while ":x" gives nothing.
                if (colonIdx > 0) {
                    modIds.add(id.substring(0, colonIdx));
                }
            }
        }
        return Collections.unmodifiableSet(modIds);
    }

    /**
     * 注册适配器
     * <p>
     * 注册后标记索引需要重建，下次查询时重建。
     * <p>
     * 如果去重器判定该适配器应跳过（其分类已被 EMI 原生支持），
     * 则该适配器不会被注册；否则合并其声明的 skipCategoryIds。
     * <p>
     * 同时加载适配器的内置黑名单（getBuiltinBlacklist），
     * 与 config 黑名单合并，优先级低于 config 覆盖。
     *
     * @param adapter 适配器实例
     */
    public void registerAdapter(IRecipeAdapter<?> adapter) {
        // 加载适配器内置黑名单（jar 内置，可被 config 覆盖）
        Map<String, List<String>> builtin = adapter.getBuiltinBlacklist();
        // Builtin patterns are appended to any list already under that name, so repeated
        // registrations accumulate. A later setAdapterBlacklist call still replaces the list
        // outright.
        if (!builtin.isEmpty()) {
            Map<String, List<String>> merged = new LinkedHashMap<>(adapterBlacklist);
            for (var e : builtin.entrySet()) {
                merged.merge(e.getKey(), e.getValue(), (oldVal, newVal) -> {
                    List<String> combined = new ArrayList<>(oldVal);
                    combined.addAll(newVal);
                    return List.copyOf(combined);
                });
            }
            this.adapterBlacklist = Collections.unmodifiableMap(merged);
            LOGGER.info("[EmiBridge] 适配器 {} 加载内置黑名单: {}", adapter.getClass().getSimpleName(), builtin);
        }

        // 检查是否应该跳过该适配器
        if (deduplicator.shouldSkipAdapter(adapter)) {
            LOGGER.info("[EmiBridge-Dedup] 适配器 {} 跳过: 所有分类已被EMI原生支持",
                adapter.getClass().getSimpleName());
            return;
        }

        // 合并适配器声明的 skipCategoryIds
        deduplicator.addSkipCategories(adapter.getModId(), adapter.getSkipCategoryIds());

        // Only the flag is cleared; the index is rebuilt lazily on the next lookup. The lock keeps
        // a rebuild in progress from marking the index complete without this adapter.
        synchronized (this) {
            adapters.add(adapter);
            indexed = false; // 标记需要重建索引
        }
        LOGGER.info("[EmiBridge] 注册适配器: {} (mod='{}', priority={}, categories={})",
            adapter.getClass().getSimpleName(), adapter.getModId(),
            adapter.getPriority(), adapter.getCategoryIds());
    }

    /**
     * 注册多个适配器
     *
     * @param adapterList 适配器列表
     */
    public void registerAdapters(List<IRecipeAdapter<?>> adapterList) {
        for (IRecipeAdapter<?> adapter : adapterList) {
            registerAdapter(adapter);
        }
    }

    /**
     * 构建索引（懒加载）
     */
    private synchronized void ensureIndexed() {
        if (indexed) return;

        // Clearing first keeps a rebuild from adding the same adapter to a list twice.
        byCategory.clear();
        byMod.clear();

        for (IRecipeAdapter<?> adapter : adapters) {
            // 按 mod 索引
            byMod.computeIfAbsent(adapter.getModId(), k -> new CopyOnWriteArrayList<>())
                .add(adapter);
            // 按 category 索引
            for (String catId : adapter.getCategoryIds()) {
                byCategory.computeIfAbsent(catId, k -> new CopyOnWriteArrayList<>())
                    .add(adapter);
            }
        }

        // Set only after both maps are filled, so a lookup never treats a partial index as
        // complete.
        indexed = true;
        LOGGER.debug("Adapter index rebuilt: {} adapters, {} categories indexed, {} mods indexed",
            adapters.size(), byCategory.size(), byMod.size());
    }

    /**
     * 获取指定分类的所有适配器(按 priority 降序)
     *
     * @param categoryId EMI category ID(如 "mekanism:crushing")
     * @return 适配器列表（可能为空，绝不为 null）
     */
    public synchronized List<IRecipeAdapter<?>> getAdaptersForCategory(String categoryId) {
        ensureIndexed();
        List<IRecipeAdapter<?>> matched = byCategory.getOrDefault(categoryId, List.of());
        if (matched.isEmpty()) return List.of();

        // 按 priority 降序排列
        List<IRecipeAdapter<?>> sorted = new ArrayList<>(matched);
        // A fresh sorted copy is made on every call. Integer.compare avoids subtraction overflow,
        // and List.sort is stable, so equal priorities keep registration order.
        sorted.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        return sorted;
    }

    /**
     * 获取指定 mod 的所有适配器
     *
     * @param modId mod ID
     * @return 适配器列表（可能为空）
     */
    public synchronized List<IRecipeAdapter<?>> getAdaptersForMod(String modId) {
        ensureIndexed();
        // Returns the index's own list, not a copy.
        return byMod.getOrDefault(modId, List.of());
    }

    /**
     * 获取指定分类的最优适配器(优先级最高的第一个)
     *
     * @param categoryId EMI category ID
     * @return Optional 包装的适配器，如果没有则为 empty
     */
    public Optional<IRecipeAdapter<?>> getBestAdapterForCategory(String categoryId) {
        List<IRecipeAdapter<?>> matched = getAdaptersForCategory(categoryId);
        // The first element is the highest priority because getAdaptersForCategory sorts
        // descending.
        return matched.isEmpty() ? Optional.empty() : Optional.of(matched.getFirst());
    }

    /**
     * 获取所有已注册的适配器(不可变快照)
     *
     * @return 适配器列表
     */
    public List<IRecipeAdapter<?>> getAllAdapters() {
        // Copied so that later registrations do not show up in the caller's list.
        return List.copyOf(adapters);
    }

    /**
     * 安全执行适配器转换 —— gracefulFallback 机制
     * <p>
     * 适配器抛出任何异常都不会中断调用方，只记录日志并跳过原始配方。
     * 同时执行去重检查和适配器级别黑名单检查。
     *
     * @param adapter     要使用的适配器（泛型擦除，由调用方保证类型安全）
     * @param jeiRecipe   JEI 原始 Recipe 对象
     * @param categoryId  配方分类 ID
     * @return Optional 包装的 RecipeIR，异常或被过滤时为 empty
     */
    public <T> Optional<RecipeIR> safeTranslate(IRecipeAdapter<?> adapter, Object jeiRecipe, String categoryId) {
        // translate catches the adapter's own exceptions; this catch covers the blacklist and dedup
        // checks.
        try {
            return translate(adapter, jeiRecipe, categoryId).filter(ir -> acceptTranslated(adapter, ir));
        } catch (Exception e) {
            LOGGER.error("Adapter {} recipe check failed: {}", adapter.getClass().getSimpleName(), e.getMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * 只执行适配器转换（gracefulFallback），不做黑名单与去重检查。
     *
     * @return Optional 包装的 RecipeIR，适配器异常或返回 null 时为 empty
     */
    @SuppressWarnings("unchecked")
    public <T> Optional<RecipeIR> translate(IRecipeAdapter<?> adapter, Object jeiRecipe, String categoryId) {
        try {
            IRecipeAdapter<T> typedAdapter = (IRecipeAdapter<T>) adapter;
            // Both casts are unchecked, so a wrong recipe type surfaces as a ClassCastException
            // inside translate, which the catch turns into empty.
            T recipe = (T) jeiRecipe; // 调用方保证传入正确类型

            // A null result is dropped without logging or any stats update.
            return Optional.ofNullable(typedAdapter.translate(recipe, categoryId));
        } catch (Exception e) {
            LOGGER.error("Adapter {} failed to translate recipe: {}",
                adapter.getClass().getSimpleName(), e.getMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * 对适配器已转换的配方执行适配器级别黑名单检查和去重检查，通过时记录其配方 ID。
     *
     * @return false 表示该配方被过滤
     */
    public boolean acceptTranslated(IRecipeAdapter<?> adapter, RecipeIR ir) {
        // Checks run in the order blacklist, dedup. Only a recipe that passes both is recorded
        // below, so a blacklisted recipe counts as a blacklist hit and never reaches the
        // deduplicator.
        // 1. 适配器级别黑名单检查
        if (isAdapterRecipeBlacklisted(adapter, ir)) {
            return false;
        }

        // 2. 去重检查
        if (deduplicator.shouldSkipRecipe(ir)) {
            return false;
        }

        // 记录适配器输出的配方 ID
        adapterRecipeIds.computeIfAbsent(adapter.getClass().getSimpleName(), k -> ConcurrentHashMap.newKeySet())
                .add(ir.getId());
        return true;
    }

    /**
     * 检查该配方是否在适配器级别黑名单中
     * <p>
     * 每个模式自动拼上适配器 modId，构造 {@code modId:模式} 作为前缀与 recipeId 匹配；
     * 通配符 {@code *} 表示跳过该适配器全部配方。
     * <p>
     * 示例（适配器 modId 为 "ilevels_compat"）：
     * <ul>
     *   <li>{@code ilevels_compat/anomaly_raiding} — 匹配以 {@code ilevels_compat:ilevels_compat/anomaly_raiding} 开头的配方 ID</li>
     *   <li>{@code *} — 该适配器全部配方跳过</li>
     * </ul>
     *
     * @param adapter 当前适配器
     * @param ir     适配器输出的 RecipeIR
     * @return true 表示该配方应被跳过
     */
    private boolean isAdapterRecipeBlacklisted(IRecipeAdapter<?> adapter, RecipeIR ir) {
        if (adapterBlacklist.isEmpty()) return false;

        String adapterName = adapter.getClass().getSimpleName();
        List<String> patterns = adapterBlacklist.get(adapterName);
        if (patterns == null || patterns.isEmpty()) return false;

        String recipeId = ir.getId();
        String modId = adapter.getModId();

        for (String pattern : patterns) {
            // 完整前缀 = {modId}:{模式}
            // 例如 modId="ilevels_compat", pattern="ilevels_compat/anomaly_raiding"
            //      → fullPattern = "ilevels_compat:ilevels_compat/anomaly_raiding"
            String fullPattern = modId + ":" + pattern;
            // "*" matches any ID regardless of modId. Other patterns are a plain prefix test, so
            // "a/b" also matches "modId:a/bc".
            if (pattern.equals("*") || recipeId.startsWith(fullPattern)) {
                LOGGER.info("[EmiBridge-Dedup] 适配器黑名单命中: {} (适配器={}, 模式={})",
                    recipeId, adapterName, pattern);
                // The loop stops at the first matching pattern, so each recipe counts at most one
                // hit.
                deduplicator.getStats().incrementBlacklistHit();
                return true;
            }
        }
        return false;
    }

    /**
     * 输出去重统计信息
     */
    public void printDedupStats() {
        DedupStats stats = deduplicator.getStats();
        LOGGER.info("[EmiBridge-Dedup] ====== 去重统计 =====");
        LOGGER.info("[EmiBridge-Dedup]   跳过适配器: {} 个", stats.skippedAdapters());
        LOGGER.info("[EmiBridge-Dedup]   跳过分类: {} 个", stats.skippedCategories());
        LOGGER.info("[EmiBridge-Dedup]   跳过配方: {} 个", stats.skippedRecipes());
        LOGGER.info("[EmiBridge-Dedup]   黑名单命中: {} 个", stats.blacklistHit());
        LOGGER.info("[EmiBridge-Dedup]   新注册配方: {} 个", stats.newRegistrations());
    }
}
