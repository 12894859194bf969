/*
 * Checks that loading reads the TOML config into parsed values and the dedup mode, that a file
 * rewritten between commands is read again with defaults for missing keys, and which entries
 * DedupConfig.validate rejects.
 */
package com.velrovan.emibridge;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.config.DedupConfig;
import com.velrovan.emibridge.config.EmiBridgeConfig;
import example.HostExample;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LoadAndConfigTest {

    @Test
    void loadingReadsTheConfigParsesItsEntriesAndStartsDedupFromIt() throws Exception {
        HostExample host = TestGame.start(
                "blacklistedMods = [\"examplemod\"]",
                "[dedup]",
                "mode = \"hybrid\"",
                "idAliases = [\"a:x=a:y\", \"no-equals\", \"=a:z\", \"b:p=b:q=r\"]",
                "adapterBlacklist = [\"FooAdapter:one\", \"FooAdapter:two\", \"BarAdapter\", \"BarAdapter:mod:path\"]");

        assertEquals("hybrid", AdapterManager.getInstance().getDeduplicator().getMode());
        EmiBridgeConfig.ConfigValues config = EmiBridgeConfig.get();
        assertEquals(Set.of("examplemod"), config.blacklistedMods());
        // Of the alias entries, no-equals and =a:z are dropped, and b:p=b:q=r splits at its first
        // equals sign.
        assertEquals(Map.of("a:x", "a:y", "b:p", "b:q=r"), config.dedupConfig().idAliases());
        // Blacklist entries group by the text before the first colon; bare BarAdapter adds no
        // path.
        assertEquals(Map.of("FooAdapter", List.of("one", "two"), "BarAdapter", List.of("mod:path")),
                config.dedupConfig().adapterBlacklist());

        // A changed file is read again before the next command.
        Files.writeString(TestGame.CONFIG, "enableCache = false\n");
        host.command("/emibridge", 4);
        assertFalse(EmiBridgeConfig.get().enableCache());
        // Keys missing from the rewritten file fall back to defaults: no mods, and three built-in
        // categories.
        assertEquals(Set.of(), EmiBridgeConfig.get().blacklistedMods());
        assertEquals(Set.of("minecraft:tag_recipes", "minecraft:creative", "minecraft:command_blocks"),
                EmiBridgeConfig.get().blacklistedCategories());
    }

    @Test
    void validationRejectsEntriesWithoutModIdOrAcrossMods() {
        // A blacklist entry needs a mod id before a colon, so nomod and :path fail; mod:path*
        // below passes.
        assertThrows(IllegalArgumentException.class, () -> dedup(List.of("nomod"), Map.of(), Map.of()).validate());
        assertThrows(IllegalArgumentException.class, () -> dedup(List.of(":path"), Map.of(), Map.of()).validate());
        // An alias may not map one mod's id to another's.
        assertThrows(IllegalArgumentException.class,
                () -> dedup(List.of(), Map.of("a:x", "b:y"), Map.of()).validate());
        // Adapter paths work the other way: mod:path fails here, bare p passes below.
        assertThrows(IllegalArgumentException.class,
                () -> dedup(List.of(), Map.of(), Map.of("X", List.of("mod:path"))).validate());
        assertDoesNotThrow(() -> dedup(List.of("mod:path*"), Map.of("a:x", "a:y"), Map.of("X", List.of("p"))).validate());
    }

    private static DedupConfig dedup(List<String> blacklist, Map<String, String> aliases, Map<String, List<String>> adapters) {
        // Only the three lists vary; the other arguments are fixed.
        return new DedupConfig("native", true, false, List.of(), aliases, blacklist, adapters);
    }
}
