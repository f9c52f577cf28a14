// Stand-in for Minecraft's TitleScreen: the Multiplayer and Quit Game buttons under the title.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    protected void init() {
        int top = height / 4 + 24;
        // Minecraft also has Singleplayer, Realms and Options buttons; this stub has none.
        addRenderableWidget(Button.builder(Component.translatable("menu.multiplayer"),
                b -> minecraft.gui.setScreen(new JoinMultiplayerScreen(this))).bounds(width / 2 - 100, top, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"),
                b -> minecraft.stop()).bounds(width / 2 - 100, top + 24, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        // Scaled text here; Minecraft draws the title as a logo image.
        graphics.pose().pushMatrix();
        graphics.pose().translate(width / 2.0f, 30);
        graphics.pose().scale(3, 3);
        graphics.text(font, "MINECRAFT", -font.width("MINECRAFT") / 2, 0, 0xFFFFFFFF, true);
        graphics.pose().popMatrix();
        graphics.text(font, "Stand-in game", 2, height - 10, 0xFFFFFFFF, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
