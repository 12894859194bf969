/*
 * Checks the client-tick path. Ticks before JEI is ready do nothing, and once JEI starts, ticks
 * extract exactly once and apply an adapter blacklist from the config.
 */
package com.velrovan.emibridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.command.EmibridgeCommand;
import example.HostExample;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClientTickExtractionTest {

    @Test
    void theTickExtractsOnceWhenJeiIsReadyAndAppliesTheAdapterBlacklist() throws Exception {
        // Adapter blacklist entries in the config take the form "AdapterName:pattern".
        HostExample host = TestGame.start("[dedup]", "adapterBlacklist = [\"ExampleAdapter:crushing/gravel\"]");
        host.startEmi();
        // JEI has not started, so these ticks must not complete translation.
        host.tick(2);
        assertFalse(EmibridgeCommand.isTranslationComplete());

        host.startJei(false);
        host.tick(3);
        host.finishEmi();

        List<String> ids = TestGame.emiRecipeIds();
        // Four distinct ids after three ticks show that extraction ran once; a second run would
        // add duplicates.
        assertEquals(4, ids.size(), ids.toString());
        assertEquals(4, ids.stream().distinct().count());
        // The blacklisted adapter recipe reaches EMI under no id, not even the generic mapper's.
        assertTrue(ids.contains("examplemod:crushing/iron_ore"));
        assertFalse(ids.stream().anyMatch(id -> id.startsWith("examplemod:crushing/") && !id.endsWith("iron_ore")));
        assertEquals(1, AdapterManager.getInstance().getDeduplicator().getStats().blacklistHit());
    }
}
