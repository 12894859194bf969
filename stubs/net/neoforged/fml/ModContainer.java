// Stand-in for FML's ModContainer: keeps the mod's registered config, reads it from
// config/<modid>-common.toml (written with the spec's defaults when missing), posts ModConfigEvent
// on the mod bus, and posts it again when the file has changed, as FML's file watcher does.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {

    private final String modId;
    private final IEventBus modBus;
    private ModConfigSpec spec;
    private Path file;
    private String lastRead;

    public ModContainer(String modId, IEventBus modBus) {
        this.modId = modId;
        this.modBus = modBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        this.spec = spec;
        this.file = Path.of("config", modId + "-" + type.name().toLowerCase() + ".toml");
    }

    /** The loader reads the registered config and tells the mod. */
    public void loadConfigs() {
        if (spec == null) return;
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                TomlFormat.instance().createWriter().write(spec.defaults(), file, WritingMode.REPLACE);
            }
            read();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the config again and tells the mod when the file's text has changed since it was read. */
    public void reloadConfigsIfChanged() {
        try {
            if (spec != null && Files.exists(file) && !Files.readString(file).equals(lastRead)) {
                read();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void read() throws IOException {
        lastRead = Files.readString(file);
        CommentedConfig config = TomlFormat.instance().createParser().parse(lastRead);
        spec.load(config);
        modBus.post(new ModConfigEvent());
    }
}
