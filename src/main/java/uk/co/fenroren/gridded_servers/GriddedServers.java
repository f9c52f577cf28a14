/*
 * Registers as the Fabric mod entry point, with an initialization hook that does nothing.
 */
package uk.co.fenroren.gridded_servers;

import net.fabricmc.api.ModInitializer;

public class GriddedServers implements ModInitializer {

    @Override
    public void onInitialize() {
    }
}
