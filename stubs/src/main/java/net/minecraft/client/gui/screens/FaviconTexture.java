// Stand-in for Minecraft's FaviconTexture: the icon texture of one server.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public class FaviconTexture {
    private final TextureManager textureManager;
    private final Identifier textureLocation;
    private boolean uploaded;

    private FaviconTexture(TextureManager textureManager, Identifier textureLocation) {
        this.textureManager = textureManager;
        this.textureLocation = textureLocation;
    }

    public static FaviconTexture forServer(TextureManager textureManager, String address) {
        return new FaviconTexture(textureManager,
                Identifier.withDefaultNamespace("servers/" + Integer.toHexString(address.hashCode()) + "/icon"));
    }

    /**
     * Any image size is taken here; Minecraft rejects an icon that is not 64x64.
     */
    public void upload(NativeImage image) {
        textureManager.register(textureLocation, new DynamicTexture(textureLocation::toString, image));
        uploaded = true;
    }

    public void clear() {
        textureManager.release(textureLocation);
        uploaded = false;
    }

    /** Null until an icon was uploaded. */
    public Identifier textureLocation() {
        return uploaded ? textureLocation : null;
    }
}
