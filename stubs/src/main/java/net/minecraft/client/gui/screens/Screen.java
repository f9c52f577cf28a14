// Stand-in for Minecraft's Screen: a title, widgets in the order they were added, and the event
// dispatch (the child that takes a press becomes focused and dragging; drags and the release go
// to it; Esc closes).
package net.minecraft.client.gui.screens;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        children.clear();
        focused = null;
        init();
    }

    /** Called when the window changes size; by default the widgets are built again. */
    protected void repositionElements() {
        rebuildWidgets();
    }

    public void tick() {}

    public void removed() {}

    public List<? extends GuiEventListener> children() { return children; }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractBackground(graphics, mouseX, mouseY, delta);
        for (AbstractWidget widget : new ArrayList<>(children)) widget.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Flat fills here; Minecraft draws its panorama with no world loaded and a blurred, dimmed
        // backdrop over a world.
        graphics.fill(0, 0, width, height, minecraft.level == null ? 0xFF2B2B33 : 0xC0101010);
    }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseClicked(click, doubleClick)) {
                setFocused(child);
                if (click.button() == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent click) {
        dragging = false;
        return focused != null && focused.mouseReleased(click);
    }

    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        return focused != null && dragging && focused.mouseDragged(click, deltaX, deltaY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, amount)) return true;
        }
        return false;
    }

    public boolean keyPressed(int keyCode) {
        // Key codes are AWT here; Minecraft compares GLFW key codes.
        if (keyCode == KeyEvent.VK_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Tab and arrow keys do not move focus here, unlike Minecraft.
        return focused != null && focused.keyPressed(keyCode);
    }

    public boolean charTyped(char c) {
        return focused != null && focused.charTyped(c);
    }

    protected void setFocused(GuiEventListener child) {
        if (focused != null && focused != child) focused.setFocused(false);
        focused = child;
        if (child != null) child.setFocused(true);
    }
}
