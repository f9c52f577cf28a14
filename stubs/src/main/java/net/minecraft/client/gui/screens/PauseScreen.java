// Stand-in for Minecraft's PauseScreen: Back to Game and Disconnect.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"),
                b -> minecraft.gui.setScreen(null)).bounds(width / 2 - 102, height / 4 + 24, 204, 20).build());
        // Always back to the title screen here; Minecraft returns a player leaving a server to the
        // server list.
        addRenderableWidget(Button.builder(Component.translatable("menu.disconnect"),
                b -> minecraft.disconnect(new TitleScreen(), false)).bounds(width / 2 - 102, height / 4 + 48, 204, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(font, title, (width - font.width(title)) / 2, 40, 0xFFFFFFFF, true);
    }
}
