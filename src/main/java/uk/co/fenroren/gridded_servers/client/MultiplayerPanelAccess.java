package uk.co.fenroren.gridded_servers.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Implemented by the multiplayer screen through its mixin. ScreenRenderMixin calls it after every
 * screen has rendered, so the info panel is drawn on top.
 */
public interface MultiplayerPanelAccess {
    void gridded_servers$renderPanel(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta);
}
