/*
 * Loads the example game once with the crafting category blacklisted and checks the JEI recipes
 * that reached EMI: their number and ids, the stacks and widgets they show, and the figures the
 * status and stats commands print.
 */
package com.velrovan.emibridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.HostExample;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** JEI calls the plugin, the client then ticks, and EMI runs its deferred consumers, as in the game. */
class JeiPluginExtractionTest {

    private static HostExample host;

    @BeforeAll
    static void start() throws Exception {
        // TestGame writes this line as the config file before the mods start.
        host = TestGame.start("blacklistedCategories = [\"minecraft:crafting\"]");
        host.startEmi();
        host.startJei(true);
        host.tick(3);
        host.finishEmi();
    }

    @Test
    void everyRecipeReachesEmiOnceWithItemsCountsFluidsAndCatalysts() {
        // crafting is blacklisted by the config, tag_recipes by the built-in list.
        List<String> ids = TestGame.emiRecipeIds();
        assertEquals(4, ids.size(), ids.toString());
        assertTrue(ids.containsAll(List.of("examplemod:crushing/iron_ore", "examplemod:crushing/gravel")));
        assertTrue(TestGame.describe("minecraft:smelting/").contains(
                "  inputs [minecraft:raw_iron x1] catalysts [minecraft:furnace x1] outputs [minecraft:iron_ingot x1]"));
        // The fluid output shows its amount as lava x1000, beside a lava entry of count one.
        assertTrue(TestGame.describe("examplemod:melting/").contains(
                "  inputs [minecraft:cobblestone x1] catalysts [examplemod:crucible x1] outputs [minecraft:lava x1000, minecraft:lava x1]"));

        List<String> status = host.command("/emibridge status", 4);
        // Found and generated both match the four recipes EMI holds, against five JEI categories.
        assertTrue(status.containsAll(List.of("JEI categories: 5", "Recipes found: 4", "Recipes generated: 4")), status.toString());
    }

    @Test
    void anAdapterRecipeWithoutSourceModKeepsEnergyDurationAndTitle() {
        // One crushing recipe must keep its title text, a filling arrow with its time, and an
        // energy tooltip area.
        List<String> shown = TestGame.describe("examplemod:crushing/iron_ore");
        assertTrue(shown.contains("  text \"Ore crushing\" at 20,2"), shown.toString());
        assertTrue(shown.contains("  filling arrow at 42,26, 10000 ms"), shown.toString());
        assertTrue(shown.contains("  tooltip area at 4,4 14x48 [Energy: 4000 FE]"), shown.toString());
        // The rebuilt recipe got the guessed source mod.
        assertTrue(host.command("/emibridge stats", 4).contains("  examplemod: 3"));
    }
}
