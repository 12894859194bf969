package com.velrovan.emibridge;

import dev.emi.emi.registry.EmiRegistryImpl;
import example.HostExample;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** Starts the example host over the shipped content in an empty game directory. */
public final class TestGame {

    public static final Path CONTENT = Path.of(System.getProperty("basedir"), "stubs", "example", "content.json");
    public static final Path CONFIG = Path.of("config", "emibridge-common.toml");

    private TestGame() {}

    /** Loads the content and the mods, with a config file of these TOML lines when any are given. */
    public static HostExample start(String... configLines) throws IOException {
        for (Path dir : List.of(Path.of("config"), Path.of("emi-bridge"))) {
            if (Files.exists(dir)) {
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
                }
            }
        }
        Files.deleteIfExists(Path.of("emibridge_recipes.csv"));
        if (configLines.length > 0) {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, String.join("\n", configLines));
        }
        HostExample host = new HostExample();
        host.loadContent(CONTENT);
        host.startMods();
        return host;
    }

    public static List<String> emiRecipeIds() {
        return EmiRegistryImpl.INSTANCE.getPluginRecipes().stream().map(r -> String.valueOf(r.getId())).toList();
    }

    /** The first recipe EMI accepted whose id starts so, as the example prints it. */
    public static List<String> describe(String idPrefix) {
        return EmiRegistryImpl.INSTANCE.getPluginRecipes().stream()
                .filter(r -> String.valueOf(r.getId()).startsWith(idPrefix))
                .map(HostExample::describe).findFirst().orElseThrow();
    }
}
