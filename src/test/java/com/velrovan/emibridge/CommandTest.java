/*
 * Runs the /emibridge commands in a fixed order against one shared host. The first test checks the
 * output before translation and then runs EMI and JEI. Every later test depends on that
 * translation, and the last one rewrites the config file.
 */
package com.velrovan.emibridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.HostExample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandTest {

    private static HostExample host;

    @BeforeAll
    static void start() throws Exception {
        host = TestGame.start();
    }

    /**
     * Runs at permission level 4 and returns the chat lines it produced.
     */
    private static List<String> run(String line) {
        return host.command(line, 4);
    }

    /**
     * Checks only that the lines are present, not their order or that nothing else was said.
     */
    private static void assertSaid(List<String> chat, String... lines) {
        assertTrue(chat.containsAll(List.of(lines)), chat.toString());
    }

    @Test
    @Order(1)
    void beforeTranslationStatusAndStatsSaySo() {
        assertSaid(run("/emibridge status"), "=== EmiBridge status ===", "Recipe translation has not completed yet");
        assertEquals(List.of("No translation results yet"), run("/emibridge stats"));
        assertSaid(run("/emibridge stats recipes"), "  暂无已注册配方");

        // Triggers the one translation the later ordered tests inspect.
        host.startEmi();
        host.startJei(true);
        host.finishEmi();
    }

    @Test
    @Order(2)
    void theBareCommandListsTheSubcommands() {
        assertEquals(List.of("EmiBridge - /emibridge status, /emibridge stats, /emibridge reload"), run("/emibridge"));
        assertEquals(List.of("Unknown or incomplete command: emibridge nothing"), run("/emibridge nothing"));
    }

    @Test
    @Order(3)
    void statusShowsTotalsAdaptersAndDedup() {
        // The five recipes are all translated and newly registered, with none skipped by dedup in
        // native mode.
        assertSaid(run("/emibridge status"), "JEI categories: 5", "Recipes found: 5", "Translated: 5", "Failed: 0",
                "Recipes generated: 5", "已注册配方适配器: 1", "Dedup mode: native", "Dedup skipped recipes: 0",
                "Dedup new registrations: 5");
    }

    @Test
    @Order(4)
    void statsCountsByCategoryAndModAndListsAdapters() {
        // The category counts do not add up to five because only these two lines are asserted. The
        // mod counts, 2 for minecraft and 3 for examplemod, do add up to the five recipes.
        assertSaid(run("/emibridge stats"), "=== EmiBridge statistics ===", "Recipes by category:",
                "  examplemod:crushing: 2", "  minecraft:crafting: 1", "Recipes by mod:", "  minecraft: 2",
                "  examplemod: 3", "Registered adapters: 1", "  ExampleAdapter (mod: examplemod)");
    }

    @Test
    @Order(5)
    void statsRecipesGroupsAdapterRecipesAndExportsThem() throws Exception {
        // Besides chat output, this writes emibridge_recipes.csv to the working directory with one
        // row per adapter recipe.
        List<String> chat = run("/emibridge stats recipes examplemod");
        assertSaid(chat, "[EmiBridge] 配方统计: examplemod (共 2 个)");
        assertTrue(chat.stream().anyMatch(l -> l.startsWith("examplemod:crushing(2): ")), chat.toString());
        List<String> csv = Files.readAllLines(Path.of("emibridge_recipes.csv"));
        assertEquals("Adapter,Category,RecipeID", csv.get(0));
        assertTrue(csv.containsAll(List.of("ExampleAdapter,examplemod:crushing,examplemod:crushing/iron_ore",
                "ExampleAdapter,examplemod:crushing,examplemod:crushing/gravel")), csv.toString());

        // The lookup also accepts an adapter name in lowercase and finds the same two recipes.
        assertSaid(run("/emibridge stats recipes exampleadapter"), "[EmiBridge] 配方统计: exampleadapter (共 2 个)");
        assertEquals(List.of("  未找到模组ID/适配器 'nope' 的配方", "可用的模组ID: examplemod"),
                run("/emibridge stats recipes nope"));
        // At permission level 1 the subcommand is not available and reads as an unknown command.
        assertEquals(List.of("Unknown or incomplete command: emibridge stats recipes"),
                host.command("/emibridge stats recipes", 1));
    }

    @Test
    @Order(6)
    void reloadNeedsLevelTwoAndAppliesTheConfigAgain() throws Exception {
        // Reload needs level 2; at level 1 it is reported as unknown.
        assertEquals(List.of("Unknown or incomplete command: emibridge reload"), host.command("/emibridge reload", 1));

        // Mode "jemi" is shown as "native(fallback)" after a reload.
        Files.writeString(TestGame.CONFIG, "[dedup]\nmode = \"jemi\"\n");
        assertSaid(host.command("/emibridge reload", 2), "EmiBridge: Configuration reloaded. Dedup mode: native(fallback)");
        Files.writeString(TestGame.CONFIG, "[dedup]\nenabled = false\n");
        assertSaid(host.command("/emibridge reload", 2), "EmiBridge: Configuration reloaded. Dedup mode: disabled");
        assertSaid(run("/emibridge status"), "Dedup mode: disabled");
    }
}
