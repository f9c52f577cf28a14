package uk.co.fenroren.gridded_servers.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The footer and dock buttons of the grid. It is a plain button that runs its action when
 * pressed; the panel renderer draws it again over the dock background.
 */
public class GriddedButton extends Button {

    public GriddedButton(int x, int y, int width, int height, Component label, Runnable onPress) {
        super(x, y, width, height, label, button -> onPress.run());
    }
}
