/*
 * Exposes an online server entry's private server data and favicon texture through
 * ServerEntryAccessor. It shadows the two fields and returns them directly.
 */
package uk.co.fenroren.gridded_servers.mixin.client;

import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import uk.co.fenroren.gridded_servers.client.ServerEntryAccessor;

@Mixin(ServerSelectionList.OnlineServerEntry.class)
public abstract class ServerEntryMixin implements ServerEntryAccessor {

    /**
     * Shadowed fields must match the target's field names and types, or the mixin fails to apply.
     */
    @Shadow private ServerData serverData;
    @Shadow private FaviconTexture icon;

    @Override
    public ServerData gridded_servers$getServerInfo() {
        return this.serverData;
    }

    @Override
    public FaviconTexture gridded_servers$getWorldIcon() {
        return this.icon;
    }
}
