/*
 * Decides whether adapters or single recipes duplicate what EMI already holds. setConfig supplies
 * the alias map and the parsed blacklist, and init scans EMI's recipe manager once into ID and
 * category sets. shouldSkipRecipe tries, in order, adapter-declared skip categories, one alias
 * rewrite, the mod-scoped blacklist and the registered-ID lookup, updating the shared stats on
 * each skip; checks run init lazily.
 */
package com.velrovan.emibridge.dedup;

import com.velrovan.emibridge.adapter.IRecipeAdapter;
import com.velrovan.emibridge.config.DedupConfig;
import com.velrovan.emibridge.ir.RecipeIR;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.recipe.EmiRecipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Native 路线黑名单去重策略
 * <p>
 * 在 IR 层核心，同时支持适配器级别和配方级别的去重。
 * </p>
 * <p>
 * 设计要点：
 * - HashSet O(1) 哈希表查找已注册配方/分类
 * - ID 别名映射与带模组ID隔离的黑名单
 * - 适配器自声明的非原生分类跳过
 * </p>
 */
public class NativeDedupStrategy implements IDeduplicationStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge-Dedup");

    /** 已注册的配方 ID 集合 */
    private final Set<String> registeredRecipeIds = new HashSet<>();

    /** 已注册的分类 */
    private final Map<String, Set<String>> registeredCategories = new HashMap<>();

    /** 适配器自声明的跳过分类 */
    private final Set<String> skipCategories = new HashSet<>();

    private final DedupStats stats = new DedupStats();

    /** ID 别名映射 */
    private Map<String, String> idAliases = Map.of();

    /** 黑名单条目 */
    private List<BlacklistEntry> blacklist = List.of();

    /** 配置 */
    private DedupConfig config;

    private volatile boolean initialized = false;

    /** 设置配置 */
    public void setConfig(DedupConfig config) {
        // A null config still replaces the stored one, which turns off the verbose logging
        // branches, but keeps the previous aliases and blacklist (empty on first use).
        this.config = config;
        if (config != null) {
            this.idAliases = config.idAliases();
            this.blacklist = parseBlacklist(config.recipeBlacklist());
        }
    }

    @Override
    public void init() {
        if (initialized) return;

        try {
            // 扫描所有 EMI 已注册配方
            List<EmiRecipe> allRecipes = EmiApi.getRecipeManager().getRecipes();

            for (EmiRecipe recipe : allRecipes) {
                ResourceLocation id = recipe.getId();
                // A recipe without an ID adds nothing to the ID set, yet its category is still
                // recorded below.
                if (id != null) {
                    registeredRecipeIds.add(id.toString());
                }

                // 记录分类信息
                String categoryId = recipe.getCategory().getId().toString();
                // Only the keys matter to shouldSkipAdapter; each value set just holds its own
                // key, so three recipes in one category make a single entry.
                registeredCategories.computeIfAbsent(categoryId, k -> new HashSet<>()).add(categoryId);
            }

            initialized = true;

            if (!idAliases.isEmpty()) {
                LOGGER.info("[EmiBridge-Dedup] 加载别名映射: {} 条", idAliases.size());
            }
            if (!blacklist.isEmpty()) {
                LOGGER.info("[EmiBridge-Dedup] 加载黑名单: {} 条（均含模组ID隔离）", blacklist.size());
            }
            LOGGER.info("[EmiBridge-Dedup] 扫描完成: {} 个配方, {} 个分类",
                    registeredRecipeIds.size(), registeredCategories.size());
        } catch (Exception e) {
            // The exception is not rethrown; IDs and categories collected before it stay, and
            // initialized is set so the scan is not repeated.
            LOGGER.error("[EmiBridge-Dedup] Native 策略初始化失败: {}", e.getMessage());
            // 标记为已初始化，后续调用不再重复扫描
            initialized = true;
        }
    }

    @Override
    public boolean shouldSkipAdapter(IRecipeAdapter<?> adapter) {
        ensureInit();

        // The adapter is skipped only if it declares categories and EMI already has every one.
        if (adapter.getCategoryIds().isEmpty()) {
            return false;
        }
        for (String catId : adapter.getCategoryIds()) {
            if (!registeredCategories.containsKey(catId)) {
                return false; // 有未注册的分类，不跳过
            }
        }

        stats.incrementSkippedAdapters();
        stats.addSkippedAdapterName(adapter.getClass().getSimpleName());
        LOGGER.info("[EmiBridge-Dedup] 适配器 {} 跳过: 所有分类已被EMI原生支持",
                adapter.getClass().getSimpleName());
        return true;
    }

    @Override
    public boolean shouldSkipRecipe(RecipeIR ir) {
        ensureInit();

        // 1. 适配器级非原生分类跳过
        if (skipCategories.contains(ir.getCategoryKey())) {
            // This check comes before alias and blacklist, so recipes skipped here never count as
            // alias resolutions or blacklist hits.
            stats.incrementSkippedRecipes();
            stats.addSkippedByMod(ir.getSourceMod());
            return true;
        }

        // 2. ID 别名映射
        String checkId = applyAliases(ir.getId());

        // The alias counter moves only when the rewrite actually changed the ID.
        if (!checkId.equals(ir.getId())) {
            stats.incrementAliasResolved();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("[EmiBridge-Dedup] 别名映射: {} -> {}", ir.getId(), checkId);
            }
        }

        // 3. 黑名单检查（使用别名映射后的 ID 匹配，含模组ID隔离）
        if (isBlacklisted(checkId)) {
            // A blacklist hit also counts as a skipped recipe, so skippedRecipes includes every
            // blacklist hit.
            stats.incrementBlacklistHit();
            stats.incrementSkippedRecipes();
            stats.addSkippedByMod(ir.getSourceMod());

            if (config != null && config.verbose()) {
                LOGGER.info("[EmiBridge-Dedup] 黑名单命中: {} (别名映射后: {})", ir.getId(), checkId);
            } else {
                LOGGER.info("[EmiBridge-Dedup] 黑名单命中: {}", ir.getId());
            }
            return true;
        }

        // 4. HashSet O(1) 已注册配方 ID 匹配
        if (registeredRecipeIds.contains(checkId)) {
            // The lookup uses the rewritten ID: with alias "old_mod" to "new_mod", a recipe
            // old_mod:gear is skipped when EMI has new_mod:gear.
            stats.incrementSkippedRecipes();
            stats.addSkippedByMod(ir.getSourceMod());

            if (config != null && config.verbose()) {
                LOGGER.debug("[EmiBridge-Dedup] 跳过: {} (别名映射后: {})", ir.getId(), checkId);
            }
            return true;
        }

        return false;
    }

    /**
     * Rewrites the ID with the first alias key found anywhere in it, by map iteration order;
     * String.replace swaps every occurrence of that key, not just a prefix.
     */
    private String applyAliases(String recipeId) {
        if (idAliases.isEmpty()) return recipeId;

        String result = recipeId;
        for (Map.Entry<String, String> entry : idAliases.entrySet()) {
            if (result.contains(entry.getKey())) {
                result = result.replace(entry.getKey(), entry.getValue());
                break; // 只应用第一个匹配的别名
            }
        }
        return result;
    }

    /**
     * 黑名单检查，含模组ID隔离保护
     *
     * @param recipeId 配方 ID（已应用别名映射后）
     * @return true 表示应被跳过
     */
    private boolean isBlacklisted(String recipeId) {
        if (blacklist.isEmpty()) return false;

        // 提取配方的模组 ID 前缀
        String recipeModId = recipeId.split(":")[0];

        // The mod ID is the text before the first colon; entries for other mods are passed over,
        // so a "*" under one mod never blacklists another.
        for (BlacklistEntry entry : blacklist) {
            // 模组ID匹配：必须与配方所属模组一致
            if (!recipeModId.equals(entry.modId())) {
                continue; // 跨模组隔离：不同模组的通配符不影响
            }

            // 提取配方路径部分（模组ID之后）
            String recipePath = recipeId.substring(entry.modId().length() + 1); // +1 for ":"

            if (matchesWildcard(recipePath, entry.pattern())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通配符/精确匹配
     * <p>
     * 支持三种模式：
     * - "*"        → 匹配模组下所有配方
     * - "prefix*"  → 前缀通配
     * - "exact"    → 精确匹配
     * </p>
     */
    static boolean matchesWildcard(String target, String pattern) {
        if (pattern.equals("*")) {
            return true;
        }
        // Only a trailing star is special: "sand*" matches sandpaper/x, while a star elsewhere, as
        // in a*b, is compared literally.
        if (pattern.endsWith("*")) {
            String prefix = pattern.substring(0, pattern.length() - 1);
            return target.startsWith(prefix);
        }
        return target.equals(pattern);
    }

    /**
     * 解析黑名单条目字符串
     * <p>
     * 格式: "modId:pattern"，无 pattern 时视为 "*"
     * 例如: "create:sandpaper/polishing" → BlacklistEntry("create", "sandpaper/polishing")
     *       "minecraft:*" → BlacklistEntry("minecraft", "*")
     * </p>
     */
    private List<BlacklistEntry> parseBlacklist(List<String> entries) {
        // A null or empty list yields an empty blacklist, so isBlacklisted returns false at once.
        if (entries == null || entries.isEmpty()) {
            return List.of();
        }
        List<BlacklistEntry> result = new ArrayList<>();
        for (String entry : entries) {
            // Splitting with limit 2 keeps later colons in the pattern: "create:a:b" gives mod
            // create and pattern a:b, while "minecraft" alone becomes pattern "*".
            String[] parts = entry.split(":", 2);
            String modId = parts[0];
            String pattern = parts.length > 1 ? parts[1] : "*";
            result.add(new BlacklistEntry(modId, pattern));
        }
        return result;
    }

    @Override
    public void addSkipCategories(String modId, List<String> categoryIds) {
        // The modId is ignored; categories go into one shared set, where duplicates collapse, and
        // are matched against each recipe's category key.
        skipCategories.addAll(categoryIds);
        if (!categoryIds.isEmpty()) {
            LOGGER.info("[EmiBridge-Dedup] 适配器自声明跳过: {}", categoryIds);
        }
    }

    @Override
    public DedupStats getStats() {
        return stats;
    }

    @Override
    public String getMode() {
        return "native";
    }

    private void ensureInit() {
        if (!initialized) init();
    }
}
