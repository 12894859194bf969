/*
 * Declares the mod's NeoForge config spec and caches its values. On each config event, onLoad
 * copies the plain values, parses the alias and adapter-blacklist string lists into maps, builds a
 * DedupConfig, validates it (a failure is only logged) and stores it. get() returns a fresh
 * ConfigValues snapshot, which both the JEI and EMI plugins read. Its lists become sets, and a
 * missing DedupConfig is replaced by defaults.
 */
package com.velrovan.emibridge.config;

import com.velrovan.emibridge.Emibridge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = Emibridge.MODID, bus = EventBusSubscriber.Bus.MOD)
public class EmiBridgeConfig {

    /**
     * Every define call must run before BUILDER.build() at SPEC. Static fields initialize in
     * textual order, so an entry declared after SPEC would not be part of the built spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue ENABLE_DEBUG_LOG = BUILDER
            .comment("Enable detailed debug logging")
            .define("enableDebugLog", false);

    private static final List<String> DEFAULT_BLACKLISTED_CATEGORIES =
            List.of("minecraft:tag_recipes", "minecraft:creative", "minecraft:command_blocks");

    /**
     * The element validator accepts any String; no format is checked at this level.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> BLACKLISTED_CATEGORIES = BUILDER
            .comment("JEI category IDs to skip translation (default: tag_recipes, creative, command_blocks)")
            .defineListAllowEmpty("blacklistedCategories", DEFAULT_BLACKLISTED_CATEGORIES, s -> s instanceof String);

    private static final ModConfigSpec.ConfigValue<List<? extends String>> BLACKLISTED_MODS = BUILDER
            .comment("Mod IDs to skip adapter loading")
            .defineListAllowEmpty("blacklistedMods", List.of(), s -> s instanceof String);

    private static final ModConfigSpec.BooleanValue ENABLE_CACHE = BUILDER
            .comment("Enable RecipeIR disk cache")
            .define("enableCache", true);

    // Dedup config
    private static final ModConfigSpec.ConfigValue<String> DEDUP_MODE = BUILDER
            .comment("Dedup mode: \"native\", \"jemi\", or \"hybrid\"")
            .define("dedup.mode", "native");

    private static final ModConfigSpec.BooleanValue DEDUP_ENABLED = BUILDER
            .comment("Enable dedup checking (default true)")
            .define("dedup.enabled", true);

    private static final ModConfigSpec.BooleanValue DEDUP_VERBOSE = BUILDER
            .comment("Output detailed skip logs (default false)")
            .define("dedup.verbose", false);

    private static final ModConfigSpec.ConfigValue<List<? extends String>> DEDUP_FORCE_REGISTER = BUILDER
            .comment("Mod IDs to force-register even if duplicate (for debugging)")
            .defineListAllowEmpty("dedup.forceRegisterMods", List.of(), s -> s instanceof String);

    /**
     * Kept as raw strings; onLoad splits each at its first '=' into source and target.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> DEDUP_ID_ALIASES = BUILDER
            .comment("Recipe ID alias mapping. Format: \"source=target\", one per entry.",
                     "Example: \"industrialforegoing:dissolution_chamber=industrialforegoing:dissolution\"")
            .defineListAllowEmpty("dedup.idAliases", List.of(), s -> s instanceof String);

    private static final ModConfigSpec.ConfigValue<List<? extends String>> DEDUP_RECIPE_BLACKLIST = BUILDER
            .comment("Recipe blacklist with mod isolation. Format: \"modid:pattern\".",
                     "Pattern supports * wildcard at end. Example: \"industrialforegoing:dissolution_chamber:*\"")
            .defineListAllowEmpty("dedup.recipeBlacklist", List.of(), s -> s instanceof String);

    /**
     * Kept as raw strings; onLoad splits each at its first ':' and groups the patterns by class
     * name.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> DEDUP_ADAPTER_BLACKLIST = BUILDER
            .comment("Adapter-specific recipe blacklist. Format: \"ClassName:pattern\", one per entry.",
                     "The framework auto-prepends the adapter's modId + \":\" to the pattern.",
                     "Example: \"IndustrialForegoingAdapter:stone_work_generator\" blocks",
                     "recipes whose ID starts with \"industrialforegoing:stone_work_generator\"")
            .defineListAllowEmpty("dedup.adapterBlacklist", List.of(), s -> s instanceof String);

    public static final ModConfigSpec SPEC = BUILDER.build();

    // Cached values
    private static boolean enableDebugLog;
    /**
     * Written by onLoad and read by get.
     */
    private static List<String> blacklistedCategories;
    private static List<String> blacklistedMods;
    private static boolean enableCache;
    private static DedupConfig dedupConfig;

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        enableDebugLog = ENABLE_DEBUG_LOG.get();
        blacklistedCategories = List.copyOf(BLACKLISTED_CATEGORIES.get());
        blacklistedMods = List.copyOf(BLACKLISTED_MODS.get());
        enableCache = ENABLE_CACHE.get();

        // Parse DedupConfig aliases
        List<? extends String> rawAliases = DEDUP_ID_ALIASES.get();
        var parsedAliases = new LinkedHashMap<String, String>();
        for (String entry : rawAliases) {
            int eq = entry.indexOf('=');
            // Only entries with text on both sides of the first '=' are kept. "a:x=a:y" maps a:x
            // to a:y, while "=a:y", "a:x=" and entries without '=' are dropped silently. A later
            // entry with the same source replaces the earlier one.
            if (eq > 0 && eq < entry.length() - 1) {
                parsedAliases.put(entry.substring(0, eq), entry.substring(eq + 1));
            }
        }

        // Parse DedupConfig adapterBlacklist (format: "ClassName:pattern")
        List<? extends String> rawAdapterBlacklist = DEDUP_ADAPTER_BLACKLIST.get();
        var parsedAdapterBlacklist = new LinkedHashMap<String, List<String>>();
        for (String entry : rawAdapterBlacklist) {
            int colon = entry.indexOf(':');
            // Entries with nothing before or after the first colon are dropped.
            // "SomeAdapter:recipe_path" yields class SomeAdapter with pattern recipe_path, and
            // repeated class names collect their patterns in one list in config order. A pattern
            // containing a further colon, as in "SomeAdapter:mod:path", is kept here and later
            // rejected by validate.
            if (colon > 0 && colon < entry.length() - 1) {
                String className = entry.substring(0, colon);
                String pattern = entry.substring(colon + 1);
                parsedAdapterBlacklist.computeIfAbsent(className, k -> new ArrayList<>()).add(pattern);
            }
        }

        DedupConfig dedupCfg = new DedupConfig(
                DEDUP_MODE.get(),
                DEDUP_ENABLED.get(),
                DEDUP_VERBOSE.get(),
                List.copyOf(DEDUP_FORCE_REGISTER.get()),
                parsedAliases,
                List.copyOf(DEDUP_RECIPE_BLACKLIST.get()),
                parsedAdapterBlacklist
        );

        // A validation failure is only logged as a warning; the unvalidated config is still stored
        // below and used.
        try {
            dedupCfg.validate();
        } catch (IllegalArgumentException e) {
            LoggerFactory.getLogger("EmiBridge/Dedup").warn(e.getMessage());
        }

        dedupConfig = dedupCfg;
    }

    public static ConfigValues get() {
        // Each call builds a new record. Set.copyOf drops duplicate list entries, and the
        // resulting sets keep no order.
        return new ConfigValues(
                enableDebugLog,
                Set.copyOf(blacklistedCategories),
                Set.copyOf(blacklistedMods),
                enableCache,
                dedupConfig != null ? dedupConfig : DedupConfig.defaults()
        );
    }

    /**
     * Snapshot handed to callers; its sets are unmodifiable copies, so a later reload does not
     * change a snapshot already taken.
     */
    public record ConfigValues(
            boolean enableDebugLog,
            Set<String> blacklistedCategories,
            Set<String> blacklistedMods,
            boolean enableCache,
            DedupConfig dedupConfig
    ) {}
}
