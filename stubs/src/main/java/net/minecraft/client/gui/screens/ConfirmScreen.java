// Stand-in for Minecraft's ConfirmScreen: a question, a wrapped message and two answers.
package net.minecraft.client.gui.screens;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Unlike the game's confirm screen, there is no setDelay, so both answer buttons can be pressed as
 * soon as the screen opens.
 */
public class ConfirmScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final Component message, yes, no;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yes, Component no) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yes = yes;
        this.no = no;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(yes, b -> callback.accept(true)).bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(no, b -> callback.accept(false)).bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(font, title, (width - font.width(title)) / 2, 70, 0xFFFFFFFF, true);
        List<FormattedCharSequence> lines = font.split(message, width - 50);
        for (int i = 0; i < lines.size(); i++) {
            graphics.text(font, lines.get(i), (width - font.width(lines.get(i))) / 2, 90 + i * 9, 0xFFFFFFFF, true);
        }
    }

    @Override
    public void onClose() {
        callback.accept(false);
    }
}
