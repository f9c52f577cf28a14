// Stand-in for Minecraft's AbstractContainerWidget: hands a press to the child under the mouse,
// which becomes focused and gets the drags and the release.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's container, drags and releases go to the clicked child for any mouse button,
 * with no dragging state, and no child's setFocused is ever called.
 */
public abstract class AbstractContainerWidget extends AbstractScrollArea {
    private GuiEventListener focusedChild;

    public AbstractContainerWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract List<? extends GuiEventListener> children();

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (!isMouseOver(click.x(), click.y())) return false;
        focusedChild = null;
        for (GuiEventListener child : children()) {
            if (child.isMouseOver(click.x(), click.y()) && child.mouseClicked(click, doubleClick)) {
                focusedChild = child;
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        return focusedChild != null && focusedChild.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        return focusedChild != null && focusedChild.mouseReleased(click);
    }
}
