// Stand-in for Fabric Loader's FabricLoader; it only knows the game and config directories.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {

    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Path getGameDir();

    /** The config directory is the folder "config" inside the game directory. */
    Path getConfigDir();
}
