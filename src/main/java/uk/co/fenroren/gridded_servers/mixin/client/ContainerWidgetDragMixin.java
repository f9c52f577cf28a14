/*
 * Turns the multiplayer server list into a clickable, draggable grid whenever more than one column
 * is configured. It hooks the press, drag and release handlers of container widgets, but acts only
 * for the server selection list. A press can go to an open context menu, open one on right-click,
 * toggle a favourite star, join on a double click, or select a tile and record it in DragState as
 * a drag source. Dragging updates the target tile, and release swaps the two entries both in the
 * saved list and in the widget's children. Tiles are hit-tested from the config's tile size, gap
 * and row height, plus the cached header height and scroll amount.
 */
package uk.co.fenroren.gridded_servers.mixin.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractContainerWidget;
import net.minecraft.client.gui.components.AbstractScrollArea;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.ManageServerScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.fenroren.gridded_servers.client.ContextMenuState;
import uk.co.fenroren.gridded_servers.client.DragState;
import uk.co.fenroren.gridded_servers.client.PanelState;
import uk.co.fenroren.gridded_servers.client.config.ConfigScreen;
import uk.co.fenroren.gridded_servers.client.config.ServerCustomization;
import uk.co.fenroren.gridded_servers.client.config.ServerListConfig;

/**
 * Targets AbstractContainerWidget because the mouse handlers live there. Each injection first
 * checks that the instance is a ServerSelectionList, so other containers keep their normal
 * behaviour.
 */
@Mixin(AbstractContainerWidget.class)
public abstract class ContainerWidgetDragMixin {

    /**
     * Returns the servers of the JoinMultiplayerScreen that is currently shown, or null on any
     * other screen. A null result makes the handlers return without setting a value, so the list's
     * own logic runs.
     */
    @Unique
    private ServerList gridded_servers$getServerList() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() instanceof JoinMultiplayerScreen mpScreen) {
            return mpScreen.getServers();
        }
        return null;
    }

    /**
     * Runs before the list's own click handling. Setting a return value cancels that handling, so
     * an early return without one leaves the click to the list.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void gridded_servers$mouseClicked(MouseButtonEvent click, boolean handled, CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof ServerSelectionList)) return;

        int columns = ServerListConfig.getInstance().getColumns();
        // With one column or fewer the grid is off and the single-column list handles the click as
        // usual.
        if (columns <= 1) return;

        double mouseX = click.x();
        double mouseY = click.y();
        int button = click.button();

        // If context menu is open, handle clicks for it first
        if (ContextMenuState.isOpen()) {
            // While the menu is open, every click is consumed. A left click is hit-tested against
            // the menu; any other button just closes it.
            cir.setReturnValue(true);
            if (button == 0) {
                gridded_servers$handleContextMenuClick(mouseX, mouseY);
            } else {
                ContextMenuState.close();
            }
            return;
        }

        // Right-click: open context menu
        if (button != 0) {
            // Non-left buttons are always consumed in grid mode. Only button 1 opens a menu, and
            // only over an existing tile; the tile's address and index are stored for the menu
            // actions.
            cir.setReturnValue(true);
            if (button == 1) {
                ServerList rcList = gridded_servers$getServerList();
                if (rcList != null) {
                    int rcIndex = gridded_servers$getIndexAtPos(mouseX, mouseY, columns);
                    if (rcIndex >= 0 && rcIndex < rcList.size()) {
                        ServerData rcInfo = rcList.get(rcIndex);
                        if (rcInfo != null) {
                            ContextMenuState.open((int) mouseX, (int) mouseY, rcInfo.ip, rcIndex);
                        }
                    }
                }
            }
            return;
        }

        // Modal buttons always pass through (bottom bar, server panel)
        int screenWidth = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        int screenHeight = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        int bottomReserved = PanelState.getBottomReservedHeight();

        // Buttons area at bottom — let vanilla handle
        if (mouseY >= screenHeight - bottomReserved) {
            // Setting false cancels the list's own handling but reports the click as unhandled, so
            // the screen's other children can take it.
            cir.setReturnValue(false);
            return;
        }

        // Panel area with left panel expanded — let panel handle clicks
        int panelX = PanelState.getPanelX(screenWidth);
        // Only a side panel that is visible claims a vertical strip; the bottom layout does not.
        // The strip's x range is inclusive at both ends.
        if (!PanelState.isBottomPanel() && PanelState.isPanelVisible()) {
            if (mouseX >= panelX && mouseX <= panelX + PanelState.getPanelWidth()) {
                cir.setReturnValue(false);
                return;
            }
        }

        ServerList serverList = gridded_servers$getServerList();
        // Without the multiplayer screen there are no servers to map tiles to, so the list handles
        // the click.
        if (serverList == null) return;

        // Grid mode — check if click is inside the grid area
        cir.setReturnValue(true);
        AbstractSelectionList widget = (AbstractSelectionList) (Object) this;
        int entryCount = serverList.size();
        // The index is -1 for gaps between tiles, space past the last entry, and anything above
        // the grid's first row. All of these go to the deselect branch.
        int index = gridded_servers$getIndexAtPos(mouseX, mouseY, columns);

        // Rendering caches the star square for one tile in DragState; starSize 0 means no star is
        // cached. A click inside that half-open square toggles the favourite and plays the sound,
        // then returns early, so it neither selects the tile nor arms a drag.
        if (index >= 0 && index < entryCount) {
            // Check star click
            if (DragState.starIndex == index && DragState.starSize > 0) {
                int sx = DragState.starX, sy = DragState.starY, ss = DragState.starSize;
                if (mouseX >= sx && mouseX < sx + ss && mouseY >= sy && mouseY < sy + ss) {
                    ServerData starInfo = serverList.get(index);
                    if (starInfo != null) {
                        boolean wasFav = ServerCustomization.isFavorite(starInfo.ip);
                        ServerCustomization.setFavorite(starInfo.ip, !wasFav);
                        Minecraft starMc = Minecraft.getInstance();
                        starMc.getSoundManager().play(
                                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                                        net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    }
                    return;
                }
            }

            // Every other tile click plays the button sound before the code decides between
            // joining and selecting.
            Minecraft mc = Minecraft.getInstance();
            mc.getSoundManager().play(
                    net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                            net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));

            // Double-click connects via vanilla join
            if (DragState.isDoubleClick(index)) {
                // On a double click, any open world is first disconnected back to this screen, and
                // then the screen's own join runs. Drag tracking is cleared so that the following
                // release cannot swap.
                if (mc.gui.screen() instanceof JoinMultiplayerScreen mpScreen) {
                    ServerData serverInfo = serverList.get(index);
                    if (serverInfo != null) {
                        if (mc.level != null) mc.disconnect(mpScreen, false);
                        mpScreen.join(serverInfo);
                    }
                }
                DragState.reset();
                return;
            }

            // Single click — select
            List children = widget.children();
            // This assumes the grid index matches the widget's child order. If the children list
            // is shorter than the server list, selection is skipped, but the panel index is still
            // set.
            if (index < children.size()) {
                widget.setSelected((AbstractSelectionList.Entry) children.get(index));
            }
            PanelState.selectedIndex = index;

            // Track potential drag
            DragState.dragFromIndex = index;
            // A press only arms a drag: the source is recorded, the target is cleared, and
            // isDragging waits for mouseDragged. A press and release without motion therefore
            // never swaps.
            DragState.dragToIndex = -1;
            DragState.isDragging = false;
        } else {
            // A click on empty grid space is still passed to the double-click tracking with -1. It
            // then deselects, clears both panel indices and resets drag state.
            DragState.isDoubleClick(-1);
            ServerSelectionList mpWidget = (ServerSelectionList) (Object) this;
            mpWidget.setSelected((ServerSelectionList.Entry) null);
            PanelState.selectedIndex = -1;
            PanelState.lastPopulatedIndex = -1;
            DragState.reset();
        }
    }

    /**
     * Every drag is consumed in grid mode, so the list's own drag handling never runs while the
     * multiplayer screen is open.
     */
    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void gridded_servers$mouseDragged(MouseButtonEvent click, double deltaX, double deltaY, CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof ServerSelectionList)) return;

        int columns = ServerListConfig.getInstance().getColumns();
        if (columns <= 1) return;

        ServerList serverList = gridded_servers$getServerList();
        if (serverList == null) return;

        double mouseX = click.x();
        double mouseY = click.y();
        int button = click.button();

        if (button != 0) {
            cir.setReturnValue(true);
            return;
        }

        cir.setReturnValue(true);

        // A drag that did not start on a tile is ignored. Otherwise the first motion marks a real
        // drag, and the target follows the cursor. The target becomes -1 off any tile, so a
        // release there does nothing.
        if (DragState.dragFromIndex < 0) return;

        DragState.isDragging = true;

        int entryCount = serverList.size();
        int index = gridded_servers$getIndexAtPos(mouseX, mouseY, columns);
        if (index >= 0 && index < entryCount) {
            DragState.dragToIndex = index;
        } else {
            DragState.dragToIndex = -1;
        }
    }

    /**
     * A swap needs motion, and both ends must be on tiles and must differ. Every release in grid
     * mode then clears drag state.
     */
    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private void gridded_servers$mouseReleased(MouseButtonEvent click, CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof ServerSelectionList)) return;

        int columns = ServerListConfig.getInstance().getColumns();
        if (columns <= 1) return;

        ServerList serverList = gridded_servers$getServerList();
        if (serverList == null) return;

        cir.setReturnValue(true);

        int button = click.button();
        if (button != 0) {
            // A non-left release cancels any pending drag without swapping.
            DragState.reset();
            return;
        }

        if (DragState.isDragging && DragState.dragFromIndex >= 0 && DragState.dragToIndex >= 0
                && DragState.dragFromIndex != DragState.dragToIndex) {
            gridded_servers$performSwap(DragState.dragFromIndex, DragState.dragToIndex);
        }

        DragState.reset();
    }

    // ---- Grid position mapping ----

    @Unique
    private int gridded_servers$getIndexAtPos(double mouseX, double mouseY, int columns) {
        // The grid is centred in the row width; columns are tileWidth+gap apart, and rows are
        // rowHeight+gap apart below the header. For example, with 3 columns, tile 60, gap 4, row
        // width 200 and row left 10, the grid is 188 wide and starts at x=16. mouseX 90 then gives
        // relX 74, col 1 and posInCell 10, which is a hit.
        ServerListConfig cfg = ServerListConfig.getInstance();
        int gap = cfg.getEffectiveTileGap();
        int rowHeight = cfg.getEffectiveRowHeight();
        AbstractSelectionList<?> widget = (AbstractSelectionList<?>) (Object) this;
        int rowWidth = widget.getRowWidth();
        int rowLeft = widget.getRowLeft();
        int tileWidth = cfg.getEffectiveTileSize();
        int totalGridWidth = columns * tileWidth + (columns - 1) * gap;
        int startX = rowLeft + (rowWidth - totalGridWidth) / 2;
        int topY = ((AbstractWidget)(Object)this).getY();
        double scrollY = ((AbstractScrollArea)(Object)this).scrollAmount();
        int headerHeight = DragState.cachedHeaderHeight;
        ServerList sl = gridded_servers$getServerList();
        int entryCount = sl != null ? sl.size() : 0;

        double relX = mouseX - startX;
        if (relX < 0) return -1;
        int col = (int)(relX / (tileWidth + gap));
        double posInCell = relX - col * (tileWidth + gap);
        // Points in the gap to the right of a tile, or past the last column, are misses. posInCell
        // exactly equal to tileWidth still counts as a hit.
        if (col >= columns || posInCell > tileWidth) return -1;

        // Adding scrollY turns a screen y into a content y, so rows scrolled above the top keep
        // their indices.
        double relY = mouseY - topY - headerHeight + scrollY;
        if (relY < 0) return -1;
        int row = (int)(relY / (rowHeight + gap));
        double posInRow = relY - row * (rowHeight + gap);
        if (posInRow > rowHeight) return -1;

        // Tiles are numbered row by row. Row 2, col 1 with 3 columns is index 7, which is a miss
        // when only 7 servers exist.
        int index = row * columns + col;
        return (index >= 0 && index < entryCount) ? index : -1;
    }

    // ---- Context menu click handling ----

    @Unique
    private void gridded_servers$handleContextMenuClick(double mouseX, double mouseY) {
        // Hit-tests a left click against the open context menu using the renderer's geometry. A
        // click outside both the open submenu and the main menu closes the menu.
        int mx = ContextMenuState.menuX, my = ContextMenuState.menuY;
        int mw = ContextMenuState.getMainMenuWidth(), mh = ContextMenuState.getMainMenuHeight();

        // Check submenu clicks first
        if (ContextMenuState.submenu != null) {
            int smX = mx + mw;
            int smY = my;

            // Submenus open to the right of the main menu, or to its left where the renderer
            // flips them off the screen edge, level with its top. They are checked
            // first because they lie outside the main menu's bounds. A click outside the open
            // submenu falls through to the main menu check.
            switch (ContextMenuState.submenu) {
                case "color" -> {
                    // Colour swatches sit four to a row in 16px cells, inset 3px. Below 32px a
                    // click picks a swatch; the strip underneath clears the colour. For example, a
                    // click 40px right of and 20px below the submenu corner gives relX 37 and relY
                    // 17, so col 2, row 1 and index 6.
                    int smW = 70, smH = 54;
                    smX = gridded_servers$submenuX(mx, mw, 68);
                    if (mouseX >= smX && mouseX < smX + smW && mouseY >= smY && mouseY < smY + smH) {
                        int relX = (int) mouseX - smX - 3;
                        int relY = (int) mouseY - smY - 3;
                        if (relY < 32) {
                            int col = relX / 16;
                            int row = relY / 16;
                            int idx = row * 4 + col;
                            if (idx >= 0 && idx < ContextMenuState.COLOR_VALUES.length) {
                                ServerCustomization.setStyle(ContextMenuState.serverAddress,
                                        ContextMenuState.COLOR_VALUES[idx], null);
                            }
                        } else {
                            ServerCustomization.setStyle(ContextMenuState.serverAddress, null, null);
                        }
                        ContextMenuState.close();
                        return;
                    }
                }
                case "textsize" -> {
                    // Each 16px row is one size option. Choosing 0.75 stores null instead of the
                    // value. A click inside the box but past the last option still closes the
                    // menu.
                    int smW = 86, smH = 54;
                    smX = gridded_servers$submenuX(mx, mw, 86);
                    if (mouseX >= smX && mouseX < smX + smW && mouseY >= smY && mouseY < smY + smH) {
                        int relY = (int) mouseY - smY - 3;
                        int idx = relY / 16;
                        if (idx >= 0 && idx < ContextMenuState.SIZE_VALUES.length) {
                            float val = ContextMenuState.SIZE_VALUES[idx];
                            ServerCustomization.setTextScale(ContextMenuState.serverAddress,
                                    val == 0.75f ? null : val);
                        }
                        ContextMenuState.close();
                        return;
                    }
                }
                case "emoji" -> {
                    // Emojis sit five to a row over four rows, which is 64px. The strip below
                    // those rows clears the server's emoji.
                    int smW = 86, smH = 86;
                    smX = gridded_servers$submenuX(mx, mw, 86);
                    if (mouseX >= smX && mouseX < smX + smW && mouseY >= smY && mouseY < smY + smH) {
                        int relX = (int) mouseX - smX - 3;
                        int relY = (int) mouseY - smY - 3;
                        if (relY < 64) {
                            int col = relX / 16;
                            int row = relY / 16;
                            int idx = row * 5 + col;
                            if (idx >= 0 && idx < ContextMenuState.EMOJI_OPTIONS.length) {
                                ServerCustomization.setEmoji(ContextMenuState.serverAddress,
                                        ContextMenuState.EMOJI_OPTIONS[idx]);
                            }
                        } else {
                            ServerCustomization.setEmoji(ContextMenuState.serverAddress, null);
                        }
                        ContextMenuState.close();
                        return;
                    }
                }
            }
        }

        // Check main menu click
        if (mouseX >= mx && mouseX < mx + mw && mouseY >= my && mouseY < my + mh) {
            // getItemAtY turns the click's y offset from the menu top into an item index. The
            // first ACTION_ITEM_COUNT items are actions; the rest are customisations, offset by
            // that count.
            int idx = ContextMenuState.getItemAtY(my, mouseY);
            if (idx >= 0 && idx < ContextMenuState.MAIN_ITEM_COUNT) {
                // Map index to action
                if (idx < ContextMenuState.ACTION_ITEM_COUNT) {
                    // Core actions: Join, Edit, Delete
                    gridded_servers$handleActionItem(idx);
                } else {
                    // Custom actions: 3 = color, 4 = text size, 5 = emoji, 6 = reset, 7 = config screen
                    int customIdx = idx - ContextMenuState.ACTION_ITEM_COUNT;
                    // Opening a submenu leaves the menu open so the next click can land in it. The
                    // reset and config items close it.
                    switch (customIdx) {
                        case 0 -> ContextMenuState.submenu = "color";
                        case 1 -> ContextMenuState.submenu = "textsize";
                        case 2 -> ContextMenuState.submenu = "emoji";
                        case 3 -> {
                            ServerCustomization.resetStyle(ContextMenuState.serverAddress);
                            ContextMenuState.close();
                        }
                        case 4 -> {
                            // The menu is closed before the config screen opens, and the current
                            // screen is passed as the config screen's parent.
                            ContextMenuState.close();
                            Minecraft mc = Minecraft.getInstance();
                            mc.gui.setScreen(new ConfigScreen(mc.gui.screen()));
                        }
                    }
                }
            }
        } else {
            // A click outside both menus simply dismisses the menu.
            ContextMenuState.close();
        }
    }

    /**
     * The renderer draws a submenu drawnW wide 1px right of the main menu, or 1px left of it when
     * it would run off the screen, so clicks are tested on the side it was drawn.
     */
    @Unique
    private static int gridded_servers$submenuX(int mx, int mw, int drawnW) {
        // With mx 300, mw 80 and an 86px submenu on a 450-wide screen, 300+80+1+86=467 is more
        // than 450. The submenu therefore flips left, and its hit box starts at 300-86-1=213.
        int screenWidth = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        return mx + mw + 1 + drawnW > screenWidth ? mx - drawnW - 1 : mx + mw;
    }

    @Unique
    private void gridded_servers$handleActionItem(int idx) {
        // Acts on the server recorded when the menu opened. The menu is closed on every path
        // before acting, and a missing list or out-of-range index just closes it.
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() instanceof JoinMultiplayerScreen mpScreen) {
            ServerList sl = mpScreen.getServers();
            int serverIdx = ContextMenuState.serverIndex;
            if (sl == null || serverIdx < 0 || serverIdx >= sl.size()) {
                ContextMenuState.close();
                return;
            }
            ServerData info = sl.get(serverIdx);
            ContextMenuState.close();

            switch (idx) {
                case 0 -> { // Join
                    if (info != null) mpScreen.join(info);
                }
                case 1 -> { // Edit
                    if (info != null) {
                        // Edits go to a copy, so cancelling leaves the stored entry untouched. On
                        // confirm, the name, address and remaining fields are copied back, the
                        // list is saved and the widget is refreshed from it.
                        ServerData editCopy = new ServerData(info.name, info.ip, ServerData.Type.OTHER);
                        editCopy.copyFrom(info);
                        mc.gui.setScreen(new ManageServerScreen(mpScreen,
                                Component.translatable("manageServer.edit.title"), confirmed -> {
                            if (confirmed) {
                                info.name = editCopy.name;
                                info.ip = editCopy.ip;
                                info.copyFrom(editCopy);
                                sl.save();
                                ServerSelectionList widget = (ServerSelectionList) (Object) this;
                                widget.updateOnlineServers(sl);
                            }
                            // Both confirm and cancel return to the multiplayer screen.
                            mc.gui.setScreen(mpScreen);
                        }, editCopy));
                    }
                }
                case 2 -> { // Delete
                    // Delete asks for confirmation and names the server. On confirm, the entry is
                    // removed and saved, and the selection and both panel indices are cleared,
                    // because the indices after it shift down by one.
                    if (info != null && info.name != null) {
                        mc.gui.setScreen(new ConfirmScreen(confirmed -> {
                            if (confirmed) {
                                sl.remove(info);
                                sl.save();
                                ServerSelectionList widget = (ServerSelectionList) (Object) this;
                                widget.setSelected(null);
                                widget.updateOnlineServers(sl);
                                PanelState.selectedIndex = -1;
                                PanelState.lastPopulatedIndex = -1;
                            }
                            mc.gui.setScreen(mpScreen);
                        }, Component.translatable("selectServer.deleteQuestion"),
                                Component.translatable("selectServer.deleteWarning", info.name),
                                Component.translatable("selectServer.deleteButton"),
                                CommonComponents.GUI_CANCEL));
                    }
                }
            }
        } else {
            ContextMenuState.close();
        }
    }

    @Unique
    private void gridded_servers$performSwap(int fromIndex, int toIndex) {
        // Swaps the persisted ServerList first and saves it, then swaps the widget's children so
        // the grid matches without a rebuild. Negative indices never reach here, because
        // mouseReleased requires both to be 0 or more.
        ServerList serverList = gridded_servers$getServerList();
        if (serverList == null) return;
        if (fromIndex >= serverList.size() || toIndex >= serverList.size()) return;

        serverList.swap(fromIndex, toIndex);
        serverList.save();
        // The pressed tile stays selected, so the panel follows it to its new index.
        if (PanelState.selectedIndex == fromIndex) PanelState.selectedIndex = toIndex;

        // If either index is beyond the widget's children, the swap is skipped and the widget's
        // order stays unchanged.
        List children = ((AbstractSelectionList)(Object)this).children();
        if (fromIndex < children.size() && toIndex < children.size()) {
            Object first = children.get(fromIndex);
            Object second = children.get(toIndex);
            children.set(fromIndex, second);
            children.set(toIndex, first);
        }
    }
}
