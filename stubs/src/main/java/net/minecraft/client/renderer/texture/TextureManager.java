// Stand-in for Minecraft's TextureManager: the textures registered under their ids.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new ConcurrentHashMap<>();

    public void register(Identifier id, DynamicTexture texture) { textures.put(id, texture); }

    public void release(Identifier id) { textures.remove(id); }

    /** Null for an id nothing was registered under, such as the textures the game ships. */
    public DynamicTexture getTexture(Identifier id) { return textures.get(id); }
}
