// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters and
// backspace while focused.
package net.minecraft.client.gui.components;

import java.awt.event.KeyEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";

    public EditBox(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    @Override
    public void onClick(MouseButtonEvent click, boolean doubleClick) {
        focused = true;
    }

    @Override
    public boolean charTyped(char c) {
        if (!focused || c < ' ' || c == 127) return false;
        // No length limit here; Minecraft's EditBox stops at its maximum length, 32 characters
        // unless set otherwise.
        value += c;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        // Only backspace at the end of the text; there is no cursor or selection, unlike
        // Minecraft.
        if (!focused || keyCode != KeyEvent.VK_BACK_SPACE || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        var font = Minecraft.getInstance().font;
        graphics.fill(getX(), getY(), getX() + width, getY() + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        String shown = value + (focused && (System.currentTimeMillis() / 300) % 2 == 0 ? "_" : "");
        graphics.text(font, shown, getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
