/*
 * Registers the /emibridge command tree and runs its subcommands. status, stats and reload act on
 * the shared AdapterManager, and stats recipes lists and exports its recipe IDs. Translation
 * counts live in static volatile fields that only reportTranslation fills. Until that call, status
 * says translation is not done and stats reports no data. status, the recipe listing and reload
 * still work before it, because they read AdapterManager directly. Each handler returns 1 to
 * Brigadier after sending its chat lines.
 */
package com.velrovan.emibridge.command;

import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.adapter.IRecipeAdapter;
import com.velrovan.emibridge.config.EmiBridgeConfig;
import com.velrovan.emibridge.dedup.RecipeDeduplicator;
import com.velrovan.emibridge.ir.RecipeIR;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 命令 /emibridge
 * 查询翻译状态、配方数量和详细统计
 */
public class EmibridgeCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge/Command");

    // 翻译结果在翻译完成后通过 reportTranslation 注入
    private static volatile List<RecipeIR> lastTranslationResults = List.of();
    /**
     * These counters are written only by reportTranslation and read only by executeStatus. Before
     * the first report they stay 0 and are not shown.
     */
    private static volatile int totalCategories = 0;
    private static volatile int totalRecipes = 0;
    private static volatile int successCount = 0;
    private static volatile int failedCount = 0;
    /**
     * Assigned last in reportTranslation, after the other volatile writes. A thread that reads
     * true here therefore also sees the counts and results written before it.
     */
    private static volatile boolean translationComplete = false;

    /** 聊天中每个类别显示的示例配方数 */
    private static final int CHAT_SAMPLE_SIZE = 3;

    /**
     * Builds one literal tree: bare /emibridge prints usage, status and stats are open to any
     * source, and stats recipes and reload require permission level 2. The optional modId is a
     * single word, so it cannot contain spaces.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("emibridge")
            .executes(ctx -> {
                // The usage line uses § color codes. It names the three subcommands but not the
                // recipes branch under stats.
                ctx.getSource().sendSuccess(() -> Component.literal(
                        "§6EmiBridge §7- §f/emibridge status§7, §f/emibridge stats§7, §f/emibridge reload"), false);
                return 1;
            })
            .then(Commands.literal("status")
                .executes(EmibridgeCommand::executeStatus)
            )
            .then(Commands.literal("stats")
                .executes(EmibridgeCommand::executeStats)
                .then(Commands.literal("recipes")
                    // Writes the CSV on the server and names its path, so it needs the same level as reload.
                    .requires(source -> source.hasPermission(2))
                    .executes(ctx -> executeRecipeList(ctx, null))
                    .then(Commands.argument("modId", StringArgumentType.word())
                        .executes(ctx -> executeRecipeList(ctx,
                                StringArgumentType.getString(ctx, "modId")))
                    )
                )
            )
            .then(Commands.literal("reload")
                .requires(source -> source.hasPermission(2))
                .executes(EmibridgeCommand::executeReload)
            )
        );
    }

    /**
     * Prints the translation summary only once translationComplete is set. The adapter and dedup
     * lines that follow are printed in every case.
     */
    private static int executeStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        source.sendSuccess(() -> Component.translatable("command.emibridge.status.title"), false);

        // Before reportTranslation has run, the five counts are replaced by a single not-completed
        // message.
        if (!translationComplete) {
            source.sendSuccess(() -> Component.translatable("command.emibridge.status.not_completed"), false);
        } else {
            source.sendSuccess(() -> Component.translatable("command.emibridge.status.categories", totalCategories), false);
            source.sendSuccess(() -> Component.translatable("command.emibridge.status.recipes", totalRecipes), false);
            source.sendSuccess(() -> Component.translatable("command.emibridge.status.success", successCount), false);
            source.sendSuccess(() -> Component.translatable("command.emibridge.status.failed", failedCount), false);
            source.sendSuccess(() -> Component.translatable("command.emibridge.status.generated", lastTranslationResults.size()), false);
        }

        // Counts the keys of the adapter-to-recipe-ID map, which are adapters with registered IDs
        // rather than individual recipes.
        int idsCount = AdapterManager.getInstance().getAdapterRecipeIds().size();
        source.sendSuccess(() -> Component.literal("§7已注册配方适配器: §f" + idsCount), false);
        // The deduplicator's mode and counters come straight from AdapterManager, so they reflect
        // the latest init done by reload.
        var dedup = AdapterManager.getInstance().getDeduplicator();
        var stats = dedup.getStats();
        source.sendSuccess(() -> Component.literal("§7Dedup mode: §f" + dedup.getMode()), false);
        source.sendSuccess(() -> Component.literal("§7Dedup skipped adapters: §f" + stats.skippedAdapters()), false);
        source.sendSuccess(() -> Component.literal("§7Dedup alias resolved: §f" + stats.aliasResolved()), false);
        source.sendSuccess(() -> Component.literal("§7Dedup blacklist hit: §f" + stats.blacklistHit()), false);
        source.sendSuccess(() -> Component.literal("§7Dedup skipped recipes: §f" + stats.skippedRecipes()), false);
        source.sendSuccess(() -> Component.literal("§7Dedup new registrations: §f" + stats.newRegistrations()), false);

        return 1;
    }

    /**
     * Groups the last reported RecipeIR list by category key and by source mod, then lists the
     * adapter instances AdapterManager holds.
     */
    private static int executeStats(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();

        // An empty list means either no report yet or a report that produced no recipes. The
        // adapter section is skipped in both cases.
        if (lastTranslationResults.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("command.emibridge.stats.none"), false);
            return 1;
        }

        // 按 category 统计
        Map<String, Integer> categoryCounts = new HashMap<>();
        Map<String, Integer> modCounts = new HashMap<>();

        // merge with Integer::sum counts one per recipe. For example, three IRs with category
        // "smelting" give smelting: 3.
        for (RecipeIR ir : lastTranslationResults) {
            categoryCounts.merge(ir.getCategoryKey(), 1, Integer::sum);
            modCounts.merge(ir.getSourceMod(), 1, Integer::sum);
        }

        source.sendSuccess(() -> Component.translatable("command.emibridge.stats.title"), false);
        source.sendSuccess(() -> Component.translatable("command.emibridge.stats.by_category"), false);

        // Both maps are HashMaps, so the order of these chat lines is not fixed between runs.
        for (var entry : categoryCounts.entrySet()) {
            source.sendSuccess(() -> Component.literal("  §f" + entry.getKey() + "§7: §f" + entry.getValue()), false);
        }

        source.sendSuccess(() -> Component.translatable("command.emibridge.stats.by_mod"), false);

        for (var entry : modCounts.entrySet()) {
            source.sendSuccess(() -> Component.literal("  §f" + entry.getKey() + "§7: §f" + entry.getValue()), false);
        }

        // 适配器信息
        AdapterManager adapterManager = AdapterManager.getInstance();
        // The adapter section is printed even when there are no adapters, in which case the header
        // simply shows a count of 0.
        List<IRecipeAdapter<?>> allAdapters = adapterManager.getAllAdapters();
        source.sendSuccess(() -> Component.literal("§7---"), false);
        source.sendSuccess(() -> Component.translatable("command.emibridge.stats.adapters_title", allAdapters.size()), false);

        for (IRecipeAdapter<?> adapter : allAdapters) {
            source.sendSuccess(() -> Component.literal(String.format(
                    "  §a%s §7(mod: §f%s§7)",
                    adapter.getClass().getSimpleName(), adapter.getModId())), false);
        }

        // 有配方数据但没有适配器实例时给出提示
        Map<String, Set<String>> idsMap = adapterManager.getAdapterRecipeIds();
        // Covers the case where recipe IDs were registered but this manager holds no adapter
        // instances. A hint is printed instead of an empty list.
        if (allAdapters.isEmpty() && !idsMap.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§7(配方数据存在, 适配器实例来自其他加载器)"), false);
        }

        return 1;
    }

    /**
     * Re-applies the current config values to the shared AdapterManager and its deduplicator. The
     * stored translation results and counts are left as they are.
     */
    private static int executeReload(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        source.sendSuccess(() -> Component.literal("§6EmiBridge: §eReloading configuration..."), false);

        LOGGER.info("Reload triggered by command");

        // 刷新配置
        EmiBridgeConfig.ConfigValues config = EmiBridgeConfig.get();
        AdapterManager adapterManager = AdapterManager.getInstance();
        // The adapter blacklist and the dedup settings both come from the same dedupConfig
        // snapshot.
        adapterManager.setAdapterBlacklist(config.dedupConfig().adapterBlacklist());
        RecipeDeduplicator dedup = adapterManager.getDeduplicator();
        dedup.init(config.dedupConfig());

        source.sendSuccess(() -> Component.literal("§aEmiBridge: Configuration reloaded. Dedup mode: " + dedup.getMode()), false);

        return 1;
    }

    /**
     * 显示配方列表，按类别分组，并导出为 CSV。
     * 支持按模组 ID 过滤。
     */
    private static int executeRecipeList(CommandContext<CommandSourceStack> ctx, String modId) {
        // Chooses the recipe-ID map to show, prints per-adapter category summaries in chat, and
        // then writes every ID in that map to a CSV file.
        CommandSourceStack source = ctx.getSource();
        AdapterManager adapterManager = AdapterManager.getInstance();
        Map<String, Set<String>> data;

        // A null modId comes from the branch without an argument and falls through to the full
        // map.
        if (modId != null && !modId.isEmpty()) {
            // 按模组 ID 过滤
            data = adapterManager.getAdapterRecipeIdsByMod(modId);
            // When no mod ID matches, the argument is compared case-insensitively against adapter
            // keys. For example, "shapedadapter" would match the key "ShapedAdapter".
            if (data.isEmpty()) {
                // 忽略大小写匹配适配器名
                Map<String, Set<String>> allIds = adapterManager.getAdapterRecipeIds();
                Map<String, Set<String>> matched = new LinkedHashMap<>();
                for (var entry : allIds.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(modId)) {
                        matched.put(entry.getKey(), entry.getValue());
                    }
                }
                // With neither a mod nor an adapter match, it reports the miss, lists the known
                // mod IDs and returns without writing a CSV.
                if (matched.isEmpty()) {
                    source.sendSuccess(() -> Component.literal(
                            "§7  未找到模组ID/适配器 '" + modId + "' 的配方"), false);
                    // 显示可用的模组列表
                    Set<String> available = adapterManager.getAvailableModIds();
                    if (!available.isEmpty()) {
                        source.sendSuccess(() -> Component.literal(
                                "§7可用的模组ID: §f" + String.join("§7, §f", available)), false);
                    }
                    return 1;
                }
                data = matched;
            }
        } else {
            // Usage hints are printed only when at least one mod ID is known.
            data = adapterManager.getAdapterRecipeIds();
            // 显示可用的模组 ID 和用法
            Set<String> available = adapterManager.getAvailableModIds();
            if (!available.isEmpty()) {
                source.sendSuccess(() -> Component.literal(
                        "§7可用的模组ID: §f" + String.join("§7, §f", available)), false);
                source.sendSuccess(() -> Component.literal(
                        "§7用法: §f/emibridge stats recipes <modId>"), false);
            }
        }

        // Also reached when a filter matched but its map is empty. In that case no CSV is written.
        if (data.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§7  暂无已注册配方"), false);
            source.sendSuccess(() -> Component.literal("§7提示: 需要先完成一次配方翻译（/emibridge status 查看状态）"), false);
            return 1;
        }

        // 统计总配方数
        int totalRecipes = data.values().stream().mapToInt(Set::size).sum();
        // The totalRecipes used here is a local that shadows the static field. It sums the sizes
        // of the chosen ID sets.
        String modLabel = modId != null ? modId : "全部";
        source.sendSuccess(() -> Component.literal(
                "§6[EmiBridge] 配方统计: " + modLabel + " §7(共 " + totalRecipes + " 个)"), false);

        // 将配方按类别分组（利用 recipeId 路径前缀）
        // 显示概要：每个适配器显示简要信息
        for (var adapterEntry : data.entrySet()) {
            String adapterName = adapterEntry.getKey();
            Set<String> recipeIds = adapterEntry.getValue();

            // 按 recipeId 路径前缀分类
            Map<String, List<String>> categoryMap = new LinkedHashMap<>();
            // The category is the first path segment after ":/", or else the first segment before
            // any "/". For "m:/crafting/a" the path is "crafting/a", giving category "crafting".
            // "a:b/c" has no ":/", so the category is "a:b". "stone" is its own category.
            for (String id : recipeIds) {
                // 取 ":/" 之后的路径，第一段作为类别
                String path = id.contains(":/") ? id.substring(id.indexOf(":/") + 2) : id;
                String category = path.contains("/") ? path.substring(0, path.indexOf("/")) : path;
                categoryMap.computeIfAbsent(category, k -> new ArrayList<>()).add(id);
            }

            for (var catEntry : categoryMap.entrySet()) {
                String cat = catEntry.getKey();
                // Shows at most CHAT_SAMPLE_SIZE IDs. With 5 IDs the first 3 are joined and
                // followed by "...", while with 3 IDs all three are shown and no ellipsis is
                // added.
                List<String> ids = catEntry.getValue();
                // 显示数量和前几个示例
                String samples = ids.size() <= CHAT_SAMPLE_SIZE
                        ? String.join(", ", ids)
                        : String.join(", ", ids.subList(0, CHAT_SAMPLE_SIZE)) + " §7...";
                source.sendSuccess(() -> Component.literal(
                        "§a" + cat + "§7(" + ids.size() + "): §f" + samples), false);
            }
        }
        // Falls back to the process working directory when the source has no server.
        var gameDir = source.getServer() != null
                ? source.getServer().getServerDirectory()
                : Path.of(".");
        // A fixed file name is used and FileWriter truncates it, so each run replaces the previous
        // export.
        var csvPath = gameDir.resolve("emibridge_recipes.csv");
        try (PrintWriter pw = new PrintWriter(
                new FileWriter(csvPath.toFile()))) {
            // The header matches the three fields written per line. IDs go in unquoted.
            pw.println("Adapter,Category,RecipeID");
            for (var entry : data.entrySet()) {
                String adapterName = entry.getKey();
                for (String id : entry.getValue()) {
                    // Uses the same category rule as the chat summary, so the CSV and chat group
                    // IDs alike.
                    String path = id.contains(":/") ? id.substring(id.indexOf(":/") + 2) : id;
                    String category = path.contains("/") ? path.substring(0, path.indexOf("/")) : path;
                    pw.println(adapterName + "," + category + "," + id);
                }
            }
            // Sent only after the loop finishes without an IOException. It reports the absolute
            // path written.
            source.sendSuccess(() -> Component.literal(
                    "§a已导出 " + totalRecipes + " 个配方到: " + csvPath.toAbsolutePath()), false);
        } catch (IOException e) {
            // An open or write failure is shown to the sender and logged, and the command still
            // returns 1.
            source.sendSuccess(() -> Component.literal(
                    "§c导出 CSV 失败: " + e.getMessage()), false);
            LOGGER.error("Failed to write recipe CSV", e);
        }

        return 1;
    }

    /**
     * 在翻译完成后调用，注入统计数据
     */
    public static void reportTranslation(List<RecipeIR> results, int categories, int total, int success, int failed) {
        // Stores the caller's list reference as given. executeStats iterates whatever list is
        // current when it runs.
        lastTranslationResults = results;
        totalCategories = categories;
        totalRecipes = total;
        successCount = success;
        failedCount = failed;
        translationComplete = true;
        LOGGER.info("Translation complete: {} recipes from {} categories ({} success, {} failed, {} generated)",
                total, categories, success, failed, results.size());
    }

    /**
     * Lets other code check whether reportTranslation has run at least once. Nothing here resets
     * the flag to false.
     */
    public static boolean isTranslationComplete() {
        return translationComplete;
    }
}
