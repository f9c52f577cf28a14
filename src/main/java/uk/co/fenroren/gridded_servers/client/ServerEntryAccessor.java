package uk.co.fenroren.gridded_servers.client;

import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.multiplayer.ServerData;

/**
 * Duck-typed accessor for server list entries. Exposes the underlying
 * {@link ServerData} and the entry's icon texture.
 */
public interface ServerEntryAccessor {
    /**
     * The gridded_servers$ prefix keeps these names apart from methods the entry class already
     * has.
     */
    ServerData gridded_servers$getServerInfo();
    FaviconTexture gridded_servers$getWorldIcon();
}
