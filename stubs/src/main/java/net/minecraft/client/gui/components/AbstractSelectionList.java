// Stand-in for Minecraft's AbstractSelectionList: a scrolling list of rows of one height, with
// one selected entry. Entries are laid out and drawn row by row.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's list, it has no scroll bar, no header and no arrow-key navigation. A click
 * never selects the clicked entry, because no setFocused is called; only setSelected changes the
 * selection.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerWidget {
    protected final Minecraft minecraft;
    protected final int defaultEntryHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.defaultEntryHeight = itemHeight;
    }

    /** The list itself, so changes to it change the entries. */
    @Override
    public List<E> children() { return children; }

    public int getItemCount() { return children.size(); }

    public E getSelected() { return selected; }

    public void setSelected(E entry) { selected = entry; }

    public int getRowWidth() { return 220; }

    public int getRowLeft() { return getX() + width / 2 - getRowWidth() / 2 + 2; }

    public int getRowTop(int index) {
        return getY() + 4 - (int) scrollAmount() + index * defaultEntryHeight;
    }

    public int getRowBottom(int index) {
        return getRowTop(index) + defaultEntryHeight;
    }

    @Override
    protected int contentHeight() {
        return getItemCount() * defaultEntryHeight + 4;
    }

    @Override
    protected double scrollRate() { return defaultEntryHeight / 2.0; }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int left = getRowLeft();
        if (mouseX < left || mouseX >= left + getRowWidth() || mouseY < getY() || mouseY >= getY() + height) return null;
        int index = (int) Math.floor((mouseY - getY() - 4 + scrollAmount()) / defaultEntryHeight);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractListBackground(graphics);
        graphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTop(i);
            if (top + defaultEntryHeight < getY() || top > getY() + height) continue;
            E entry = children.get(i);
            entry.setBounds(getRowLeft(), top, getRowWidth() - 4, defaultEntryHeight - 4);
            if (entry == selected) {
                graphics.fill(entry.x - 2, top - 2, entry.x + entry.width + 2, top + entry.height + 2, 0xFFFFFFFF);
                graphics.fill(entry.x - 1, top - 1, entry.x + entry.width + 1, top + entry.height + 1, 0xFF000000);
            }
            entry.extractContent(graphics, mouseX, mouseY, entry == hovered, delta);
        }
        graphics.disableScissor();
        extractListSeparators(graphics);
    }

    protected void extractListBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0x80000000);
    }

    protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY() - 1, getX() + width, getY(), 0xFF808080);
        graphics.fill(getX(), getY() + height, getX() + width, getY() + height + 1, 0xFF808080);
    }

    /** One row: it knows the box it was last laid out in. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        protected int x, y, width, height;

        void setBounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta);

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }
    }
}
