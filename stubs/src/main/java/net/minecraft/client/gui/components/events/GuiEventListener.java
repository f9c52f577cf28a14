// Stand-in for Minecraft's GuiEventListener: every event is unhandled unless overridden.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.MouseButtonEvent;

/**
 * Keys and typed characters carry no modifier flags, and scrolls have one amount, where the game
 * has a horizontal and a vertical one.
 */
public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) { return false; }
    default boolean mouseReleased(MouseButtonEvent click) { return false; }
    default boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) { return false; }
    default boolean mouseScrolled(double mouseX, double mouseY, double amount) { return false; }
    /** Key codes are those of java.awt.event.KeyEvent. */
    default boolean keyPressed(int keyCode) { return false; }
    default boolean charTyped(char c) { return false; }
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }
    default void setFocused(boolean focused) {}
}
