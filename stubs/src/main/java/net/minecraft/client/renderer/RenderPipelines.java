// Stand-in for Minecraft's RenderPipelines: the stand-in renderer has one way to draw textures.
package net.minecraft.client.renderer;

public class RenderPipelines {
    public static final String GUI_TEXTURED = "gui_textured";
}
