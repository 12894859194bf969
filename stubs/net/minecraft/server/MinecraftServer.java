// Stand-in for Minecraft's server: only its directory, where exports are written.
package net.minecraft.server;

import java.nio.file.Path;

public class MinecraftServer {

    private final Path directory;

    public MinecraftServer(Path directory) {
        this.directory = directory;
    }

    public Path getServerDirectory() {
        return directory;
    }
}
