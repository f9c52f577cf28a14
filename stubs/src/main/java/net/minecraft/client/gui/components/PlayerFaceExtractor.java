// Stand-in for Minecraft's PlayerFaceExtractor: draws the 8x8 face of a 64x64 skin at a size.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerFaceExtractor {
    public static void extractRenderState(GuiGraphicsExtractor graphics, PlayerSkin skin, int x, int y, int size) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, skin.texture(), x, y, 8, 8, size, size, 8, 8, 64, 64);
    }
}
