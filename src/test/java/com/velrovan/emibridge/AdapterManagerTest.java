/*
 * Exercises the shared AdapterManager singleton against a started test game: priority order,
 * falling through when an adapter throws, per-adapter and per-mod blacklists, interplay with the
 * deduplicator, and registration that races an index rebuild. The game host and the four testmod
 * adapters are set up once in start() and shared by every test. Some tests change the manager's
 * adapter blacklist or the deduplicator's config; only the dedup test puts both back afterwards,
 * so tests that read counters take a baseline first.
 */
package com.velrovan.emibridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.adapter.IRecipeAdapter;
import com.velrovan.emibridge.config.DedupConfig;
import com.velrovan.emibridge.extract.JEIRecipeExtractor;
import com.velrovan.emibridge.ir.RecipeIR;
import example.HostExample;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AdapterManagerTest {

    /** A third-party adapter of "testmod" that names its recipes after itself. */
    abstract static class TestAdapter implements IRecipeAdapter<JsonObject> {
        /**
         * Fixed per subclass; the manager reads it through getCategoryIds(), which
         * RebuildingAdapter overrides to add a side effect.
         */
        private final List<String> categories;
        private final int priority;

        TestAdapter(int priority, String... categories) {
            this.priority = priority;
            this.categories = List.of(categories);
        }

        @Override public String getModId() { return "testmod"; }
        @Override public List<String> getCategoryIds() { return categories; }
        @Override public Class<JsonObject> getRecipeClass() { return JsonObject.class; }
        @Override public int getPriority() { return priority; }

        /**
         * Uses the recipe's own "id" when present, otherwise builds one from the category and the
         * lowercased class name, e.g. HighAdapter on "examplemod:melting" gives
         * "examplemod:melting/highadapter". The assertions rely on that suffix to tell which
         * adapter produced a recipe.
         */
        @Override
        public RecipeIR translate(JsonObject recipe, String categoryId) {
            String id = recipe.has("id") ? recipe.get("id").getAsString()
                    : categoryId + "/" + getClass().getSimpleName().toLowerCase();
            return RecipeIR.builder().id(id).categoryKey(categoryId).build();
        }
    }

    /**
     * HighAdapter (10) and LowAdapter (1) share the melting category, so only the higher one
     * should ever translate it when FailingAdapter is out of the way.
     */
    static class HighAdapter extends TestAdapter { HighAdapter() { super(10, "examplemod:melting"); } }
    static class LowAdapter extends TestAdapter { LowAdapter() { super(1, "examplemod:melting"); } }
    /**
     * Its own category, used to check the blacklist lookup that is keyed by the simple class name
     * "ListedAdapter".
     */
    static class ListedAdapter extends TestAdapter { ListedAdapter() { super(0, "testmod:listed"); } }

    /**
     * Priority 20 makes it the first choice for both melting and vanilla smelting, and its
     * translate always throws, so both categories must fall through to something else.
     */
    static class FailingAdapter extends TestAdapter {
        FailingAdapter() { super(20, "examplemod:melting", "minecraft:smelting"); }

        @Override
        public RecipeIR translate(JsonObject recipe, String categoryId) {
            throw new IllegalStateException("broken adapter");
        }
    }

    /** While armed, reading its categories, as an index rebuild does, registers LateAdapter from another thread. */
    static class RebuildingAdapter extends TestAdapter {
        /**
         * Written by the test thread and read inside getCategoryIds(), so it is volatile to be
         * seen across threads.
         */
        static volatile boolean armed;
        static Thread registering;

        RebuildingAdapter() { super(0, "racemod:rebuilding"); }

        @Override public String getModId() { return "racemod"; }

        @Override
        public List<String> getCategoryIds() {
            // Only the first armed call starts a registering thread. The join waits at most 500
            // ms, so if registration blocks until the rebuild ends, the rebuild can still go on.
            if (armed && registering == null) {
                registering = new Thread(() -> ADAPTERS.registerAdapter(new LateAdapter()));
                registering.start();
                try {
                    registering.join(500);
                } catch (InterruptedException e) {
                    // The interruption is wrapped in an unchecked exception because
                    // getCategoryIds() cannot throw checked ones.
                    throw new IllegalStateException(e);
                }
            }
            return super.getCategoryIds();
        }
    }

    /**
     * Uses a category no other adapter has, so finding it proves the registration made during the
     * rebuild reached the index.
     */
    static class LateAdapter extends TestAdapter {
        LateAdapter() { super(0, "racemod:late"); }

        @Override public String getModId() { return "racemod"; }
    }

    private static HostExample host;
    private static final AdapterManager ADAPTERS = AdapterManager.getInstance();

    @BeforeAll
    static void start() throws Exception {
        host = TestGame.start();
        // They are registered in low-to-high order on purpose, so that priority, not registration
        // order, decides which adapter is chosen.
        ADAPTERS.registerAdapters(List.of(new LowAdapter(), new HighAdapter(), new FailingAdapter(), new ListedAdapter()));
    }

    /**
     * Extracts every JEI recipe through the adapters and returns the ids in extraction order. Mods
     * in blacklistedMods get no adapter and go to the generic mapper.
     */
    private static List<String> extractedIds(Set<String> blacklistedMods) {
        return new JEIRecipeExtractor(host.jei, Set.of(), blacklistedMods, false).extractAll().stream()
                .map(RecipeIR::getId).toList();
    }

    @Test
    void theHighestPriorityAdapterTranslatesFirstAndAFailureFallsThrough() {
        // FailingAdapter is picked because 20 is the highest priority on melting, even though it
        // always throws.
        assertEquals(FailingAdapter.class, ADAPTERS.getBestAdapterForCategory("examplemod:melting").orElseThrow().getClass());
        assertEquals(4, ADAPTERS.getAdaptersForMod("testmod").size());

        List<String> ids = extractedIds(Set.of());
        // FailingAdapter throws, so HighAdapter translates melting; smelting falls back to the generic mapper.
        assertTrue(ids.contains("examplemod:melting/highadapter"), ids.toString());
        assertTrue(ids.stream().anyMatch(id -> id.startsWith("minecraft:smelting/")), ids.toString());
        // Recipe ids are recorded under the simple class name of the adapter that produced them.
        // LowAdapter is never tried because HighAdapter already succeeded.
        assertEquals(Set.of("examplemod:melting/highadapter"), ADAPTERS.getAdapterRecipeIds().get("HighAdapter"));
        assertFalse(ADAPTERS.getAdapterRecipeIds().containsKey("LowAdapter"));
        assertEquals(Set.of("examplemod:melting/highadapter"), ADAPTERS.getAdapterRecipeIdsByMod("testmod").get("HighAdapter"));
    }

    @Test
    void blacklistedModsLeaveTheirCategoriesToTheGenericMapper() {
        // Blacklisting "testmod" disables all four test adapters. Melting then gets a generic id
        // with no "adapter" suffix, while crushing still comes from the examplemod adapter.
        List<String> ids = extractedIds(Set.of("testmod"));
        assertTrue(ids.stream().anyMatch(id -> id.startsWith("examplemod:melting/") && !id.endsWith("adapter")), ids.toString());
        assertTrue(ids.contains("examplemod:crushing/iron_ore"));
    }

    @Test
    void theBuiltinBlacklistIsReplacedByTheConfigAndStarSkipsEverything() {
        JsonObject ironOre = new JsonObject();
        ironOre.addProperty("id", "testmod:crushing/iron_ore");
        JsonObject gravel = new JsonObject();
        gravel.addProperty("id", "testmod:crushing/gravel");
        // The deduplicator's stats are shared by every test, so only the change from this baseline
        // is checked.
        int hits = ADAPTERS.getDeduplicator().getStats().blacklistHit();
        ListedAdapter listed = new ListedAdapter();

        // ListedAdapter_blacklist.json lists "crushing/iron".
        assertTrue(ADAPTERS.safeTranslate(listed, ironOre, "testmod:listed").isEmpty());
        assertTrue(ADAPTERS.safeTranslate(listed, gravel, "testmod:listed").isPresent());

        // A config entry replaces the built-in list for that adapter: iron_ore now passes and
        // gravel matches "crushing/grav".
        ADAPTERS.setAdapterBlacklist(Map.of("ListedAdapter", List.of("crushing/grav")));
        assertTrue(ADAPTERS.safeTranslate(listed, ironOre, "testmod:listed").isPresent());
        assertTrue(ADAPTERS.safeTranslate(listed, gravel, "testmod:listed").isEmpty());

        ADAPTERS.setAdapterBlacklist(Map.of("ListedAdapter", List.of("*")));
        assertTrue(ADAPTERS.safeTranslate(listed, ironOre, "testmod:listed").isEmpty());
        // There are three hits, one for each empty result: iron_ore under the built-in list,
        // gravel under "crushing/grav", and iron_ore under "*".
        assertEquals(hits + 3, ADAPTERS.getDeduplicator().getStats().blacklistHit());
    }

    @Test
    void aRecipeDroppedAfterTranslationIsNotMappedAgainAndAForcedModKeepsItsOwn() {
        List<String> gravelBlacklisted = List.of("examplemod:crushing/grav*");
        // Re-initialises the shared deduplicator with a recipe blacklist whose trailing star
        // matches any gravel id.
        ADAPTERS.getDeduplicator().init(new DedupConfig("native", true, false, List.of(), Map.of(), gravelBlacklisted, Map.of()));
        // No generic examplemod:crushing/<hash> recipe for the dropped gravel.
        assertEquals(List.of("examplemod:crushing/iron_ore"), crushingIds());

        // ExampleAdapter leaves sourceMod empty; the category's mod is forced.
        ADAPTERS.getDeduplicator().init(new DedupConfig("native", true, false, List.of("examplemod"), Map.of(), gravelBlacklisted, Map.of()));
        assertEquals(List.of("examplemod:crushing/iron_ore", "examplemod:crushing/gravel"), crushingIds());

        // An adapter-blacklist drop also stops the generic mapper from recreating the recipe, even
        // with examplemod still forced.
        ADAPTERS.setAdapterBlacklist(Map.of("ExampleAdapter", List.of("crushing/grav")));
        assertEquals(List.of("examplemod:crushing/iron_ore"), crushingIds());
        // Puts back an empty blacklist and the default dedup config so the other tests in this
        // class start from known state.
        ADAPTERS.setAdapterBlacklist(Map.of("ExampleAdapter", List.of()));
        ADAPTERS.getDeduplicator().init(DedupConfig.defaults());
    }

    @Test
    void anAdapterRegisteredWhileTheIndexIsRebuiltIsStillFound() throws Exception {
        ADAPTERS.registerAdapter(new RebuildingAdapter());
        RebuildingAdapter.armed = true;
        // Looking up a category triggers the index rebuild during which the armed adapter
        // registers LateAdapter.
        ADAPTERS.getAdaptersForCategory("racemod:rebuilding");
        // The join inside getCategoryIds() may time out, so this waits for registration to really
        // finish before the lookup below.
        RebuildingAdapter.registering.join();
        assertEquals(LateAdapter.class, ADAPTERS.getBestAdapterForCategory("racemod:late").orElseThrow().getClass());
    }

    private static List<String> crushingIds() {
        return extractedIds(Set.of()).stream().filter(id -> id.startsWith("examplemod:crushing/")).toList();
    }
}
