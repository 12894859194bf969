// Stand-in for FML's ModList: which mods are loaded, with their versions.
package net.neoforged.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModList {

    private static final ModList INSTANCE = new ModList();

    private final List<ModInfo> mods = new CopyOnWriteArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** The loader marks a mod as loaded. */
    public void addMod(String modId, String version) {
        mods.add(new ModInfo(modId, version));
    }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(m -> m.getModId().equals(modId));
    }

    public List<ModInfo> getMods() {
        return List.copyOf(mods);
    }

    public static final class ModInfo {
        private final String modId;
        private final String version;

        ModInfo(String modId, String version) {
            this.modId = modId;
            this.version = version;
        }

        public String getModId() { return modId; }
        /**
         * The version is a plain string here; FML's mod info returns an ArtifactVersion.
         */
        public String getVersion() { return version; }
    }
}
