// Stand-in for Minecraft's AbstractScrollArea: a scroll amount kept within the content.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Scrolling takes one vertical amount, and there is no scroll bar to draw or drag, unlike the
 * game's scroll area.
 */
public abstract class AbstractScrollArea extends AbstractWidget {
    private double scrollAmount;

    public AbstractScrollArea(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    protected abstract int contentHeight();

    protected double scrollRate() { return 10; }

    public double scrollAmount() { return scrollAmount; }

    public int maxScrollAmount() {
        return Math.max(0, contentHeight() - height + 4);
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(maxScrollAmount(), amount));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        if (!visible) return false;
        setScrollAmount(scrollAmount - amount * scrollRate());
        return true;
    }
}
