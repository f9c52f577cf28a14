/*
 * Extends the multiplayer server-selection screen with a grid layout that is active only when the
 * configured column count exceeds one. In that mode, init hides the vanilla footer buttons,
 * shrinks the server list and adds its own Add Server, Direct Conn., Refresh and Back buttons,
 * either as a 2×2 grid in a bottom dock or as a row at the bottom right. A render entry point
 * draws a details panel for the server index PanelState reports, then the context menu and its
 * submenus from ContextMenuState. The constructor resets PanelState and init clears its last
 * populated index.
 */
package uk.co.fenroren.gridded_servers.mixin.client;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.ManageServerScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.fenroren.gridded_servers.client.ContextMenuState;
import uk.co.fenroren.gridded_servers.client.GlassRenderer;
import uk.co.fenroren.gridded_servers.client.GriddedButton;
import uk.co.fenroren.gridded_servers.client.MultiplayerPanelAccess;
import uk.co.fenroren.gridded_servers.client.PanelState;
import uk.co.fenroren.gridded_servers.client.config.ServerCustomization;
import uk.co.fenroren.gridded_servers.client.config.ServerListConfig;

/**
 * Extends Screen so that width, height, font, minecraft and addRenderableWidget resolve against
 * the real multiplayer screen this class is merged into. Panel drawing is exposed through
 * MultiplayerPanelAccess.
 */
@Mixin(JoinMultiplayerScreen.class)
public abstract class MultiplayerScreenMixin extends Screen implements MultiplayerPanelAccess {

    /**
     * Sprite of the standard button, stretched over the whole panel when the vanilla-texture
     * option is on.
     */
    @Unique
    private static final Identifier WIDGET_BUTTON_TEX = Identifier.fromNamespaceAndPath("minecraft", "widget/button");

    /**
     * Needed only because Screen has no constructor without arguments, so the class would not
     * compile without it.
     */
    protected MultiplayerScreenMixin(Component title) { super(title); }

    /**
     * Shadowed target fields: the server list widget, the stored server list and the screen to go
     * back to, which Refresh passes to the new screen.
     */
    @Shadow protected ServerSelectionList serverSelectionList;
    @Shadow private ServerList servers;
    @Shadow @Final private Screen lastScreen;

    /**
     * Inner padding for both panel layouts; it is also added to the right outset of the dock
     * button grid.
     */
    @Unique
    private static final int PANEL_PAD = 6;

    /**
     * Runs after the vanilla init, so the vanilla buttons already exist and can be found among the
     * children.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void gridded_servers$initPanel(CallbackInfo ci) {
        // Cleared on every init, even in single-column mode, because it runs before the early
        // return.
        PanelState.lastPopulatedIndex = -1;
        ServerListConfig cfg = ServerListConfig.getInstance();
        // A column count of one or less leaves the vanilla layout untouched.
        if (cfg.getColumns() <= 1) return;

        // Hide vanilla footer buttons in grid mode; the actions needed are recreated below.
        int footerTop = this.height - 60;
        // A button counts as footer when its top lies in the bottom 60 pixels; with height 240
        // that means y >= 180. Clearing both visible and active keeps it from being drawn or
        // clicked while it stays among the children.
        for (GuiEventListener child : this.children()) {
            if (child instanceof Button btn && btn.getY() >= footerTop) {
                btn.visible = false;
                btn.active = false;
            }
        }

        // reposition the server list, accounting for bottom-docked panel (no-op in right mode)
        int bottomReserved = PanelState.getBottomReservedHeight();
        // The list keeps 33 pixels clear plus whatever PanelState reserves at the bottom; with
        // height 240 and nothing reserved it gets 207.
        int newHeight = this.height - 33 - bottomReserved;
        if (this.serverSelectionList != null) {
            this.serverSelectionList.setHeight(newHeight);
        }

        // extract button action lambdas so both bar branches can use them
        Runnable backPress = () -> this.onClose();
        // Refresh builds a new screen around the same previous screen, so the constructor hook
        // below runs again and resets PanelState, unpinning any server.
        Runnable refreshPress = () -> this.minecraft.gui.setScreen(
                new JoinMultiplayerScreen(this.lastScreen));
        // Add opens the vanilla edit screen on a new entry with the translated default name and an
        // empty address; the answer comes back through gridded_servers$onAddEntry. The (Object)
        // cast lets the mixin pass itself as the screen type it is at runtime.
        Runnable addPress = () -> {
            ServerData newEntry = new ServerData(
                    I18n.get("selectServer.defaultName"), "",
                    ServerData.Type.OTHER);
            this.minecraft.gui.setScreen(new ManageServerScreen(
                    (JoinMultiplayerScreen)(Object) this,
                    Component.translatable("manageServer.add.title"),
                    (confirmed) -> gridded_servers$onAddEntry(confirmed, newEntry),
                    newEntry));
        };
        // Direct connect gives the direct-join screen its own scratch entry;
        // gridded_servers$onDirectConnect then decides whether that entry is stored.
        Runnable directPress = () -> {
            ServerData dcEntry = new ServerData(
                    I18n.get("selectServer.defaultName"), "",
                    ServerData.Type.OTHER);
            this.minecraft.gui.setScreen(new DirectJoinServerScreen(
                    (JoinMultiplayerScreen)(Object) this,
                    (confirmed) -> gridded_servers$onDirectConnect(confirmed, dcEntry),
                    dcEntry));
        };

        // Replaced on each grid-mode init, so buttons from an earlier init are not drawn again
        // from this list; it stays empty in the right layout.
        gridded_servers$dockButtons = new ArrayList<>();

        // Bottom layout: the buttons are registered as widgets and also kept in the list, so the
        // panel renderer can redraw them over its background.
        if (PanelState.isBottomPanel()) {
            // 2×2 button grid at the right end of the dock panel
            // (Add Server / Direct Conn. / Refresh / Back).
            int PANEL_GUTTER = 2, BTN_OUTSET = 4;
            // The panel spans the reserved bottom area less a 2-pixel gutter at top and bottom,
            // the same box gridded_servers$doRenderPanel draws.
            int panelTop = this.height - PanelState.BOTTOM_AREA_HEIGHT + PANEL_GUTTER;
            int panelBottom = this.height - PANEL_GUTTER;
            int btnW = DOCK_BTN_W, btnH = DOCK_BTN_H, btnGap = DOCK_BTN_GAP;
            int gridH = btnH * 2 + btnGap;
            // Vertically center the grid inside the dock panel.
            int gridTop = panelTop + (panelBottom - panelTop - gridH) / 2;
            // Columns are placed from the right: rightEdge = width - 10, col2X = width - 86 and
            // col1X = width - 165. At width 427 these are 417, 341 and 262, and col1X equals
            // gridded_servers$dockButtonsLeft(). gridH is 43, so a 58-pixel panel puts gridTop 7
            // pixels below panelTop.
            int rightEdge = this.width - BTN_OUTSET - PANEL_PAD;
            int col2X = rightEdge - btnW;
            int col1X = col2X - btnGap - btnW;
            int row2Y = gridTop + btnH + btnGap;
            // List order is row-major: Add Server and Direct Conn. on top, Refresh and Back below.
            gridded_servers$dockButtons.add(addRenderableWidget(new GriddedButton(col1X, gridTop, btnW, btnH, Component.literal("Add Server"), addPress)));
            gridded_servers$dockButtons.add(addRenderableWidget(new GriddedButton(col2X, gridTop, btnW, btnH, Component.literal("Direct Conn."), directPress)));
            gridded_servers$dockButtons.add(addRenderableWidget(new GriddedButton(col1X, row2Y, btnW, btnH, Component.literal("Refresh"), refreshPress)));
            gridded_servers$dockButtons.add(addRenderableWidget(new GriddedButton(col2X, row2Y, btnW, btnH, Component.literal("Back"), backPress)));
        } else {
            // button bar (right-docked layout)
            int btnW = 72;
            int btnH = 20;
            int btnSp = 3;
            int btnRowY = this.height - btnH - 2;
            int btnX = this.width - btnW - 4;

            addRenderableWidget(new GriddedButton(btnX, btnRowY, btnW, btnH, Component.literal("Back"), backPress));
            btnX -= btnW + btnSp;
            addRenderableWidget(new GriddedButton(btnX, btnRowY, btnW, btnH, Component.literal("Refresh"), refreshPress));
            btnX -= btnW + btnSp;
            addRenderableWidget(new GriddedButton(btnX, btnRowY, btnW, btnH, Component.literal("Add Server"), addPress));
            btnX -= btnW + btnSp;
            addRenderableWidget(new GriddedButton(btnX, btnRowY, btnW, btnH, Component.literal("Direct Conn."), directPress));
        }
    }

    /** Left edge X of the 4-button dock grid (2 columns × 76w + 3px gap, 4px outset + panel padding). */
    @Unique private int gridded_servers$dockButtonsLeft() {
        // Gives the same left edge as col1X in init without needing the buttons to exist; width
        // 427 gives 427 - 4 - 6 - 155 = 262.
        return this.width - 4 - PANEL_PAD - (DOCK_BTN_W * 2 + DOCK_BTN_GAP);
    }

    /** Dock button width. */
    @Unique private static final int DOCK_BTN_W = 76;
    /**
     * Height and gap shared by init's grid and gridded_servers$dockButtonsLeft, so the dock text
     * column stops short of the buttons.
     */
    @Unique private static final int DOCK_BTN_H = 20;
    @Unique private static final int DOCK_BTN_GAP = 3;

    /** 2×2 dock buttons added via init() in bottom-panel mode; empty in right-panel mode. */
    @Unique private List<GriddedButton> gridded_servers$dockButtons;

    /**
     * Runs on resize after the screen has placed its own widgets, so the reduced list height set
     * here is the one that remains; it uses the same single-column guard as init.
     */
    @Inject(method = "repositionElements", at = @At("TAIL"))
    private void gridded_servers$refreshPositions(CallbackInfo ci) {
        ServerListConfig cfg = ServerListConfig.getInstance();
        if (cfg.getColumns() <= 1) return;

        // re-apply reduced server list height so resize respects bottom-reserved space
        int bottomReserved = PanelState.getBottomReservedHeight();
        // Must use the same formula as init, or the list would change size on the first resize.
        int newHeight = this.height - 33 - bottomReserved;
        if (this.serverSelectionList != null) {
            this.serverSelectionList.setHeight(newHeight);
        }
    }

    /**
     * A newly made screen starts with no pinned server. Returning from Edit, Settings or a
     * confirm screen reuses this one, so its pin stays.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void gridded_servers$resetPanel(Screen lastScreen, CallbackInfo ci) {
        PanelState.reset();
    }

    /**
     * Every join from this screen passes here: a double-click, the context menu's Join and a
     * direct connection. It records the server for the title screen's recents.
     */
    @Inject(method = "join", at = @At("HEAD"))
    private void gridded_servers$recordJoin(ServerData server, CallbackInfo ci) {
        // Runs at the head, before the screen's own join handling, and stores only the address
        // string.
        ServerCustomization.setLastPlayed(server.ip);
    }

    @Unique
    private void gridded_servers$onAddEntry(boolean confirmed, ServerData entry) {
        // Entries are matched by address. An existing entry with the same ip takes the new name
        // and icon instead of being duplicated; otherwise the new entry is appended. Either way
        // the list is saved, the selection cleared and the widget reloaded from the stored list.
        if (confirmed && this.servers != null) {
            ServerData existing = this.servers.get(entry.ip);
            if (existing != null) {
                existing.copyNameIconFrom(entry);
            } else {
                this.servers.add(entry, false);
            }
            this.servers.save();
            if (this.serverSelectionList != null) {
                this.serverSelectionList.setSelected(null);
                this.serverSelectionList.updateOnlineServers(this.servers);
            }
        }
        // Returns to this same instance whether or not the edit was confirmed, so the constructor
        // hook does not run and PanelState keeps its pin.
        this.minecraft.gui.setScreen((JoinMultiplayerScreen)(Object) this);
    }

    @Unique
    private void gridded_servers$onDirectConnect(boolean confirmed, ServerData entry) {
        // On confirm, a stored server with the same address is joined as it is. An unknown address
        // is added with the flag true and saved before the join, and the join then passes through
        // gridded_servers$recordJoin. When servers is null nothing is stored and the scratch entry
        // is joined.
        if (confirmed) {
            ServerData existing = (this.servers != null) ? this.servers.get(entry.ip) : null;
            if (existing == null && this.servers != null) {
                this.servers.add(entry, true);
                this.servers.save();
            }
            ((JoinMultiplayerScreen)(Object) this).join(existing != null ? existing : entry);
        } else {
            // Only a cancel sets this screen again here; a confirmed direct connection leaves the
            // next screen to join.
            this.minecraft.gui.setScreen((JoinMultiplayerScreen)(Object) this);
        }
    }

    @Override
    public void gridded_servers$renderPanel(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        try {
            gridded_servers$doRenderPanel(context, mouseX, mouseY, delta);
        } catch (Exception ignored) {
            // Rendering errors are ignored so the panel never breaks the screen
        }
    }

    @Unique
    private void gridded_servers$doRenderPanel(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        ServerListConfig cfg = ServerListConfig.getInstance();
        int columns = cfg.getColumns();
        // A single column draws no panel, no placeholder and no context menu.
        if (columns <= 1) return;

        // A panel side of 2 selects the bottom dock; any other value draws the side panel.
        boolean bottom = cfg.getPanelSide() == 2;

        if (bottom) {
            // Dock panel along the bottom: [ server details ] | [ 2×2 buttons ]
            int PANEL_GUTTER = 2;
            int PANEL_INSET  = 4;   // gap from right/left screen edge to panel edge
            // The dock box spans the width less 4 pixels on each side, vertically in the same band
            // init used for the buttons.
            int dockX      = PANEL_INSET;
            int dockW      = this.width - 2 * PANEL_INSET;
            int dockTop    = this.height - PanelState.BOTTOM_AREA_HEIGHT + PANEL_GUTTER;
            int dockBottom = this.height - PANEL_GUTTER;
            int dockH      = dockBottom - dockTop;
            gridded_servers$drawPanelBackground(context, cfg, dockX, dockTop, dockW, dockH);
            // The buttons are drawn again after the background so they sit on top of it, although
            // init also registered them as widgets.
            if (gridded_servers$dockButtons != null) {
                for (GriddedButton btn : gridded_servers$dockButtons) {
                    btn.extractRenderState(context, mouseX, mouseY, delta);
                }
            }
        }

        // The displayed index can be out of range: -1, or an index at or past the list size such
        // as 3 for a three-entry list, yields no server.
        int displayIdx = PanelState.getDisplayedIndex();
        ServerList sl = ((JoinMultiplayerScreen)(Object) this).getServers();
        ServerData info = (displayIdx >= 0 && sl != null && displayIdx < sl.size())
                ? sl.get(displayIdx) : null;

        if (info != null) {
            if (bottom) {
                gridded_servers$renderDockInfo(context, info, cfg);
            } else {
                gridded_servers$renderInfoPanel(context, info, cfg);
            }
        } else {
            // With no server the populated index is cleared; the dock shows a placeholder centered
            // vertically in its panel, while the side layout draws nothing.
            PanelState.lastPopulatedIndex = -1;
            if (bottom) {
                int panelTop = this.height - PanelState.BOTTOM_AREA_HEIGHT + 2;
                int panelBottom = this.height - 2;
                int infoMidY = panelTop + (panelBottom - panelTop - this.font.lineHeight) / 2;
                context.text(this.font, "Hover or select a server for details", 10, infoMidY, 0xFF666677, false);
            }
        }

        // The context menu is drawn last so it overlaps either panel.
        if (ContextMenuState.isOpen()) {
            gridded_servers$renderContextMenu(context, mouseX, mouseY);
        }
    }

    /**
     * Compact dock detail renderer used in bottom-panel mode. Renders name, IP and MOTD
     * in the left text column and ping, players, version and player heads in the right one.
     */
    @Unique
    private void gridded_servers$renderDockInfo(GuiGraphicsExtractor context, ServerData info, ServerListConfig cfg) {
        Font tr = this.font;
        int PANEL_GUTTER = 2, PANEL_INSET = 4;
        int dockTop    = this.height - PanelState.BOTTOM_AREA_HEIGHT + PANEL_GUTTER;
        int dockBottom = this.height - PANEL_GUTTER;
        // Text starts 10 pixels in, and totalW stops 8 pixels before the button grid. At width 427
        // that is 262 - 8 - 10 = 244, giving rightW = min(110, 97) = 97, leftW = 244 - 97 - 12 =
        // 135 and rightX = 157.
        int labelX = PANEL_INSET + PANEL_PAD;
        // available text width = left edge of button grid minus gap minus left text start
        int totalW = gridded_servers$dockButtonsLeft() - 8 - labelX;
        // With under 60 pixels of room the dock shows no details at all.
        if (totalW < 60) return;
        int lineH = tr.lineHeight + 1;
        // Each line is drawn only if its full height ends at or above maxY, 3 pixels above the
        // dock bottom, so later lines drop out instead of spilling past the dock.
        int maxY = dockBottom - 3;
        int rightW = Math.min(110, totalW * 2 / 5);
        int leftW = totalW - rightW - 12;
        int rightX = labelX + leftW + 12;
        int y = dockTop + PANEL_PAD;

        String name = info.name != null ? info.name : "";
        // Name and address are cut to the left column width rather than wrapped.
        if (!name.isEmpty() && y + tr.lineHeight <= maxY) {
            context.text(tr, tr.plainSubstrByWidth(name, leftW), labelX, y, 0xFFFFFFFF, true);
            y += lineH;
        }

        String address = info.ip != null ? info.ip : "";
        if (!address.isEmpty() && y + tr.lineHeight <= maxY) {
            context.text(tr, tr.plainSubstrByWidth(address, leftW), labelX, y, 0xFF888888, true);
            y += lineH + 1;
        }

        Component motdText = info.motd;
        if (motdText != null && !motdText.getString().isEmpty()) {
            List<FormattedCharSequence> motdLines = tr.split(motdText, leftW);
            // The MOTD is wrapped to the left column width and shows at most two lines.
            for (int li = 0; li < motdLines.size() && li < 2; li++) {
                if (y + tr.lineHeight > maxY) break;
                context.text(tr, motdLines.get(li), labelX, y, 0xFFCCCCCC, false);
                y += lineH;
            }
        }

        // The right column restarts at the top of the dock, however far down the left column
        // ended.
        y = dockTop + PANEL_PAD;
        long ping = info.ping;
        if (ping > 0 && y + tr.lineHeight <= maxY) {
            // Ping under 150 takes the first color, under 300 the second and anything else the
            // third, so 200 ms takes the second; a ping of zero or less is not shown.
            int pingColor = ping < 150 ? 0xFF55FF55 : ping < 300 ? 0xFFFFFF55 : 0xFFFF5555;
            context.text(tr, "Ping: " + ping + "ms", rightX, y, pingColor, true);
            y += lineH;
        }

        Component pc = info.status;
        // Player count and version are cut to the right column width.
        if (pc != null && !pc.getString().isEmpty() && y + tr.lineHeight <= maxY) {
            context.text(tr, tr.plainSubstrByWidth("Players: " + pc.getString(), rightW), rightX, y, 0xFFAAAAAA, true);
            y += lineH;
        }

        Component version = info.version;
        if (version != null && !version.getString().isEmpty() && y + tr.lineHeight <= maxY) {
            context.text(tr, tr.plainSubstrByWidth("Version: " + version.getString(), rightW), rightX, y, 0xFFAAAAAA, true);
            y += lineH;
        }

        // Player-head samples in right column.
        if (y + 8 <= maxY) {
            // Heads are 8 pixels with a 1-pixel gap, in one row across the right column; 97 pixels
            // fits (97 + 1) / 9 = 10 heads.
            gridded_servers$renderPlayerHeads(context, info, rightX, y + 1, 8, 1, rightW);
        }
    }

    /** Renders one row of player faces from info.players.sample (if any) starting at (x,y). */
    @Unique
    private void gridded_servers$renderPlayerHeads(GuiGraphicsExtractor ctx, ServerData info,
                                                    int x, int y, int size, int gap, int maxWidth) {
        if (info.players == null) return;
        List<NameAndId> sample = info.players.sample();
        if (sample == null || sample.isEmpty()) return;
        // perRow counts the size-plus-gap cells that fit when the last cell needs no trailing gap,
        // and is never below 1.
        int perRow = Math.max(1, (maxWidth + gap) / (size + gap));
        int drawn = 0;
        for (NameAndId p : sample) {
            if (drawn >= perRow) break;
            int cx = x + drawn * (size + gap);
            // Only a head that was actually drawn advances the slot, so skipped entries leave no
            // holes in the row.
            if (gridded_servers$drawHead(ctx, p, cx, y, size)) drawn++;
        }
    }

    /** Returns true if a head was drawn (id + name non-null). */
    @Unique
    private boolean gridded_servers$drawHead(GuiGraphicsExtractor ctx, NameAndId p,
                                              int x, int y, int size) {
        // Entries missing an id or a non-empty name are skipped. Otherwise a skin lookup is built
        // from a profile of that id and name on every call, and its supplier is read at once.
        if (p == null || p.id() == null || p.name() == null || p.name().isEmpty()) return false;
        Supplier<PlayerSkin> skin = this.minecraft.getSkinManager()
                .createLookup(new GameProfile(p.id(), p.name()), false);
        PlayerFaceExtractor.extractRenderState(ctx, skin.get(), x, y, size);
        return true;
    }

    /**
     * Side-panel details are drawn in two passes. The first measures contentH with the drawing
     * pass's spacing; the second centers a box of that height in the band below the header and
     * draws each item only while it fits above the bottom padding.
     */
    @Unique
    private void gridded_servers$renderInfoPanel(GuiGraphicsExtractor context, ServerData info, ServerListConfig cfg) {
        Font tr = this.font;
        // Horizontal placement and width come from PanelState, and text is inset by PANEL_PAD on
        // both sides.
        int panelX = PanelState.getPanelX(this.width);
        int panelW = PanelState.getPanelWidth();

        // text content dims (inset 6px each side)
        int contentW = panelW - PANEL_PAD * 2;
        int contentX = panelX + PANEL_PAD;

        // compute content height so we can center vertically in the available band
        int contentH = PANEL_PAD; // top padding
        String name = info.name != null ? info.name : "";
        if (!name.isEmpty()) {
            List<FormattedCharSequence> nameLines = tr.split(Component.literal(name), contentW);
            // The name takes up to two wrapped lines of lineHeight + 1 each, plus 4 pixels of
            // spacing.
            contentH += Math.min(nameLines.size(), 2) * (tr.lineHeight + 1) + 4;
        }
        String address = info.ip != null ? info.ip : "";
        if (!address.isEmpty()) contentH += tr.lineHeight + 4;
        Component motdText = info.motd;
        boolean hasMotd = motdText != null && !motdText.getString().isEmpty();
        if (hasMotd) {
            contentH += 3; // separator
            List<FormattedCharSequence> motdLines = tr.split(motdText, contentW);
            // The MOTD takes 3 pixels for the separator plus up to four wrapped lines.
            contentH += Math.min(motdLines.size(), 4) * (tr.lineHeight + 1) + 4;
        }
        long ping = info.ping;
        if (ping > 0) contentH += tr.lineHeight + 4;
        Component pc = info.status;
        boolean hasPlayers = pc != null && !pc.getString().isEmpty();
        if (hasPlayers) contentH += tr.lineHeight + 4;
        Component version = info.version;
        boolean hasVersion = version != null && !version.getString().isEmpty();
        if (hasVersion) contentH += tr.lineHeight + 4;
        List<Component> playerList = info.playerList;
        boolean hasPlayerList = playerList != null && !playerList.isEmpty();
        // Room is reserved for the Online: heading and up to 10 non-empty names; blank entries are
        // not counted.
        if (hasPlayerList) {
            contentH += tr.lineHeight + 2;
            int playerCount = 0;
            for (Component player : playerList) {
                if (player.getString().isEmpty()) continue;
                playerCount++;
                if (playerCount >= 10) break;
            }
            contentH += playerCount * (tr.lineHeight + 1);
        }
        contentH += PANEL_PAD; // bottom padding

        // vertical band: below the header, above bottom buttons
        int availableTop = 32;
        // The band runs from y 32 to the bottom reserve. Height 240 with nothing reserved gives
        // 208 pixels, so contentH 100 puts the panel at 86 to 186.
        int availableBottom = this.height - PanelState.getBottomReservedHeight(); // above bottom-docked button bar
        int availableH = availableBottom - availableTop;
        int panelTop = availableTop + (availableH - contentH) / 2;
        // Content taller than the band is clamped at both ends. With contentH 250 the centered top
        // would be 11, so the box becomes 32 to 240 and the fit checks drop the later items.
        if (panelTop < availableTop) panelTop = availableTop;
        int panelBottom = panelTop + contentH;
        if (panelBottom > availableBottom) panelBottom = availableBottom;

        gridded_servers$drawPanelBackground(context, cfg, panelX, panelTop, panelW, panelBottom - panelTop);

        int y = panelTop + PANEL_PAD;

        // name (wrapped, up to 2 lines)
        if (!name.isEmpty()) {
            List<FormattedCharSequence> nameLines = tr.split(Component.literal(name), contentW);
            for (int li = 0; li < nameLines.size() && li < 2; li++) {
                // Every fit check below uses panelBottom minus the padding, so no text enters the
                // bottom padding.
                if (y + tr.lineHeight > panelBottom - PANEL_PAD) break;
                context.text(tr, nameLines.get(li), contentX, y, 0xFFFFFFFF, true);
                y += tr.lineHeight + 1;
            }
            y += 3;
        }

        // IP grey
        if (!address.isEmpty()) {
            String addrDisplay = tr.plainSubstrByWidth(address, contentW);
            context.text(tr, addrDisplay, contentX, y, 0xFF888888, true);
            y += tr.lineHeight + 4;
        }

        // MOTD - separator line + word-wrapped server description
        if (hasMotd) {
            boolean vanilla = cfg.isUseVanillaTexture();
            // The separator is one pixel tall, just above y. It uses a fixed color with the
            // vanilla texture and the configured border color otherwise.
            int borderColor = vanilla ? 0xFF555555 : ServerListConfig.parseHexColor(cfg.getBorderColor());
            context.fill(contentX, y - 1, contentX + contentW, y, borderColor);
            y += 2;
            List<FormattedCharSequence> motdLines = tr.split(motdText, contentW);
            for (int li = 0; li < motdLines.size() && li < 4; li++) { // up to 4 lines
                if (y + tr.lineHeight > panelBottom - PANEL_PAD) break;
                context.text(tr, motdLines.get(li), contentX, y, 0xFFCCCCCC, false);
                y += tr.lineHeight + 1;
            }
            y += 3;
        }

        // ping
        if (ping > 0) {
            if (y + tr.lineHeight <= panelBottom - PANEL_PAD) {
                // Same ping thresholds and colors as the dock.
                int pingColor = ping < 150 ? 0xFF55FF55 : ping < 300 ? 0xFFFFFF55 : 0xFFFF5555;
                context.text(tr, "Ping: " + ping + "ms", contentX, y, pingColor, true);
                y += tr.lineHeight + 4;
            }
        }

        // player count (total)
        if (hasPlayers && y + tr.lineHeight <= panelBottom - PANEL_PAD) {
            context.text(tr, "Players: " + pc.getString(), contentX, y, 0xFFAAAAAA, true);
            y += tr.lineHeight + 4;
        }

        // version
        if (hasVersion && y + tr.lineHeight <= panelBottom - PANEL_PAD) {
            context.text(tr, "Version: " + version.getString(), contentX, y, 0xFFAAAAAA, true);
            y += tr.lineHeight + 4;
        }

        // player list: sampled players with faces when available
        List<NameAndId> sample =
                info.players != null ? info.players.sample() : null;
        boolean hasSample = sample != null && !sample.isEmpty();

        // The Online: section appears only when playerList is non-empty. If a player sample also
        // exists, its faces and names replace the list's plain names.
        if (hasPlayerList) {
            if (y + tr.lineHeight <= panelBottom - PANEL_PAD) {
                context.text(tr, "Online:", contentX, y, 0xFF888888, true);
                y += tr.lineHeight + 2;

                if (hasSample) {
                    // face (8×8) + space + name per line
                    int headSize = 8;
                    int gap = 3;
                    int nameX = contentX + headSize + gap;
                    int nameW = contentW - (headSize + gap);
                    // Each sample row must fit the 8-pixel head and advances by lineHeight + 2;
                    // entries without a name are skipped and use no row.
                    for (NameAndId p : sample) {
                        if (y + headSize > panelBottom - PANEL_PAD) break;
                        if (p.name() == null || p.name().isEmpty()) continue;
                        gridded_servers$drawHead(context, p, contentX, y, headSize);
                        String pn = tr.plainSubstrByWidth(p.name(), nameW);
                        context.text(tr, pn, nameX, y, 0xFFCCCCCC, false);
                        y += tr.lineHeight + 2;
                    }
                } else {
                    // fall back to the plain text player list
                    for (Component player : playerList) {
                        // Plain names are cut to the content width; blank entries use no row.
                        if (y + tr.lineHeight > panelBottom - PANEL_PAD) break;
                        if (player.getString().isEmpty()) continue;
                        String trimmed = tr.plainSubstrByWidth(player.getString(), contentW);
                        context.text(tr, trimmed, contentX, y, 0xFFCCCCCC, false);
                        y += tr.lineHeight + 1;
                    }
                }
            }
        }
    }

    @Unique
    private void gridded_servers$drawPanelBackground(GuiGraphicsExtractor context, ServerListConfig cfg, int x, int y, int w, int h) {
        // Styles are tried in the order vanilla sprite, glass, block glass and flat fill, so the
        // first enabled flag wins.
        boolean vanilla    = cfg.isUseVanillaTexture();
        boolean glass      = cfg.isUseGlassStyle();
        boolean blockGlass = cfg.isUseBlockGlass();

        if (vanilla) {
            // standard vanilla button sprite stretched over the panel
            context.blitSprite(RenderPipelines.GUI_TEXTURED, WIDGET_BUTTON_TEX, x, y, w, h);
        } else if (glass) {
            // Alpha bits are stripped from the configured colors before they go to GlassRenderer.
            int innerColor = ServerListConfig.parseHexColor(cfg.getInnerColor()) & 0xFFFFFF;
            int borderColor = ServerListConfig.parseHexColor(cfg.getBorderColor()) & 0xFFFFFF;
            GlassRenderer.drawGlassTile(context, x, y, w, h, 4, innerColor, borderColor, 0);
        } else if (blockGlass) {
            Identifier glassTex = gridded_servers$getPanelBlockGlassTexId(cfg.getBlockGlassColor());
            GlassRenderer.drawNineSlice(context, glassTex, x, y, w, h);
        } else {
            int borderColor = ServerListConfig.parseHexColor(cfg.getBorderColor());
            int innerColor = ServerListConfig.parseHexColor(cfg.getInnerColor());
            // The flat fill forces the inner color's alpha to 0xE8 whatever the config holds. The
            // border rectangle reaches one pixel above and below, and the inner fill is inset one
            // pixel at each side, which leaves a 1-pixel frame.
            innerColor = (innerColor & 0x00FFFFFF) | 0xE8000000;
            context.fill(x, y - 1, x + w, y + h + 1, borderColor);
            context.fill(x + 1, y, x + w - 1, y + h, innerColor);
        }
    }

    // Shared context menu drawing

    @Unique
    private void gridded_servers$renderContextMenu(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        Font tr = this.font;
        int mx = ContextMenuState.menuX;
        int my = ContextMenuState.menuY;
        int pad = ContextMenuState.MENU_PAD;
        int itemH = ContextMenuState.ITEM_HEIGHT;

        int mw = ContextMenuState.getMainMenuWidth();
        // The clamps below pull in right and bottom overflow before clamping negatives to 0, so a
        // menu larger than the screen keeps its top-left corner visible. For example, at width 427
        // a 100-pixel menu at x 400 moves to 327.
        int mh = ContextMenuState.getMainMenuHeight();

        // clamp to screen bounds
        if (mx + mw > this.width) mx = this.width - mw;
        if (my + mh > this.height) my = this.height - mh;
        if (mx < 0) mx = 0;
        if (my < 0) my = 0;
        // The clamped position is written back so later reads, including each submenu's flip to
        // menuX, use where the menu was actually drawn.
        ContextMenuState.menuX = mx;
        ContextMenuState.menuY = my;

        boolean glassMenu = ServerListConfig.getInstance().isUseGlassStyle();
        if (glassMenu) {
            int ic = ServerListConfig.parseHexColor(ServerListConfig.getInstance().getInnerColor()) & 0xFFFFFF;
            int bc = ServerListConfig.parseHexColor(ServerListConfig.getInstance().getBorderColor()) & 0xFFFFFF;
            GlassRenderer.drawGlassTile(context, mx, my, mw, mh, 4, ic, bc, 0);
        } else {
            // background + border
            context.fill(mx - 1, my - 1, mx + mw + 1, my + mh + 1, 0xFF444466);
            context.fill(mx, my, mx + mw, my + mh, 0xF01E1E2E);
        }

        // draw all 8 items
        for (int i = 0; i < ContextMenuState.MAIN_ITEM_COUNT; i++) {
            // Hover is a half-open box test across the full menu width and one item height.
            int itemY = ContextMenuState.getItemY(my, i);
            boolean hovered = mouseX >= mx && mouseX < mx + mw && mouseY >= itemY && mouseY < itemY + itemH;

            // items 3..5 open submenus (0=color, 1=textsize, 2=emoji)
            int customIdx = i - ContextMenuState.ACTION_ITEM_COUNT;
            // customIdx is negative for action items, while 0, 1 and 2 match the color, textsize
            // and emoji submenu keys. An item therefore stays highlighted while its submenu is
            // open, even with the mouse elsewhere.
            boolean isSubmenuOpen = (customIdx == 0 && "color".equals(ContextMenuState.submenu)) ||
                                    (customIdx == 1 && "textsize".equals(ContextMenuState.submenu)) ||
                                    (customIdx == 2 && "emoji".equals(ContextMenuState.submenu));

            if (hovered || isSubmenuOpen) {
                context.fill(mx + 1, itemY, mx + mw - 1, itemY + itemH, 0xFF3A3A5E);
            }

            String label = ContextMenuState.getItemLabel(i);
            context.text(tr, label, mx + pad + 2, itemY + 4, 0xFFDDDDDD, true);

            // draw submenu arrow for the submenu items
            if (customIdx >= 0 && customIdx < 3) {
                context.text(tr, ">", mx + mw - pad - tr.width(">") - 2, itemY + 4, 0xFF888888, true);
            }
        }

        // separator above item 3
        int sepY = ContextMenuState.getItemY(my, ContextMenuState.ACTION_ITEM_COUNT) - ContextMenuState.SEPARATOR_HEIGHT + 2;
        // The separator is one pixel tall and inset by the menu padding, placed from the first
        // non-action row's y less SEPARATOR_HEIGHT plus 2.
        context.fill(mx + pad + 2, sepY, mx + mw - pad - 2, sepY + 1, 0xFF555577);

        // submenu on hover
        if (ContextMenuState.submenu != null) {
            // Submenus open one pixel right of the menu and level with its top, and each flips
            // left on its own when that overflows. An unknown submenu key draws nothing.
            int smX = mx + mw + 1;

            switch (ContextMenuState.submenu) {
                case "color" -> gridded_servers$renderColorSubmenu(context, tr, smX, my, mouseX, mouseY);
                case "textsize" -> gridded_servers$renderTextSizeSubmenu(context, tr, smX, my, mouseX, mouseY);
                case "emoji" -> gridded_servers$renderEmojiSubmenu(context, tr, smX, my, mouseX, mouseY);
            }
        }
    }

    @Unique
    private void gridded_servers$renderColorSubmenu(GuiGraphicsExtractor context, Font tr,
            int x, int y, int mouseX, int mouseY) {
        // Sized for a 4×2 grid of 14-pixel swatches with 2-pixel gaps: gridW = 4 * 16 - 2 = 62,
        // smW = 68 and smH = 30 + 16 + 6 + 4 = 56, Clear row included.
        int pad = 3;
        int swatchSize = 14;
        int swatchGap = 2;
        int cols = 4;
        int rows = 2;
        int gridW = cols * (swatchSize + swatchGap) - swatchGap;
        int smW = gridW + pad * 2;
        int smH = rows * (swatchSize + swatchGap) - swatchGap + 16 + pad * 2 + 4; // +4 for divider

        // flip to the left of the menu if it would overflow the screen
        if (x + smW > this.width) {
            // The flipped box ends one pixel left of the main menu; a 68-wide submenu for a menu
            // at x 200 starts at 131.
            x = ContextMenuState.menuX - smW - 1;
        }

        // background + border
        if (ServerListConfig.getInstance().isUseGlassStyle()) {
            int ic = ServerListConfig.parseHexColor(ServerListConfig.getInstance().getInnerColor()) & 0xFFFFFF;
            int bc = ServerListConfig.parseHexColor(ServerListConfig.getInstance().getBorderColor()) & 0xFFFFFF;
            GlassRenderer.drawGlassTile(context, x, y, smW, smH, 4, ic, bc, 0);
        } else {
            context.fill(x - 1, y - 1, x + smW + 1, y + smH + 1, 0xFF444466);
            context.fill(x, y, x + smW, y + smH, 0xF01E1E2E);
        }

        // swatches
        for (int i = 0; i < ContextMenuState.COLOR_VALUES.length; i++) {
            // Swatches fill row-major, four per row, and the box is sized for two rows.
            int col = i % cols;
            int row = i / cols;
            int sx = x + pad + col * (swatchSize + swatchGap);
            int sy = y + pad + row * (swatchSize + swatchGap);

            int color = ServerCustomization.parseColor(ContextMenuState.COLOR_VALUES[i]);
            context.fill(sx, sy, sx + swatchSize, sy + swatchSize, color);

            // hover highlight
            if (mouseX >= sx && mouseX < sx + swatchSize && mouseY >= sy && mouseY < sy + swatchSize) {
                // The translucent overlay is drawn over the swatch color rather than replacing it.
                context.fill(sx, sy, sx + swatchSize, sy + swatchSize, 0x44FFFFFF);
            }
        }

        // "Clear" option below
        int clearY = y + pad + rows * (swatchSize + swatchGap) + 4;
        // The Clear row starts 4 pixels below the grid, at y + 3 + 32 + 4 = y + 39, and is 16
        // pixels tall; its hover spans the full submenu width.
        boolean clearHover = mouseX >= x && mouseX < x + smW && mouseY >= clearY && mouseY < clearY + 16;
        if (clearHover) {
            context.fill(x + 1, clearY, x + smW - 1, clearY + 16, 0xFF3A3A5E);
        }
        context.text(tr, "Clear", x + pad + 2, clearY + 4, 0xFFDDDDDD, true);
    }

    @Unique
    private void gridded_servers$renderTextSizeSubmenu(GuiGraphicsExtractor context, Font tr,
            int x, int y, int mouseX, int mouseY) {
        int pad = 3;
        int itemH = 16;
        // Fixed 80-pixel content width and three 16-pixel rows give smW 86 and smH 54.
        int smW = 80 + pad * 2;
        int smH = 3 * itemH + pad * 2;

        // flip to the left of the menu if it would overflow the screen
        if (x + smW > this.width) {
            x = ContextMenuState.menuX - smW - 1;
        }

        // background + border
        if (ServerListConfig.getInstance().isUseGlassStyle()) {
            int ic = ServerListConfig.parseHexColor(ServerListConfig.getInstance().getInnerColor()) & 0xFFFFFF;
            int bc = ServerListConfig.parseHexColor(ServerListConfig.getInstance().getBorderColor()) & 0xFFFFFF;
            GlassRenderer.drawGlassTile(context, x, y, smW, smH, 4, ic, bc, 0);
        } else {
            context.fill(x - 1, y - 1, x + smW + 1, y + smH + 1, 0xFF444466);
            context.fill(x, y, x + smW, y + smH, 0xF01E1E2E);
        }

        // get current scale for checkmark
        ServerCustomization.ServerStyle style = ServerCustomization.getStyle(ContextMenuState.serverAddress);
        // A server with no stored style or scale shows 0.75 as its current size.
        float currentScale = (style != null && style.textScale != null) ? style.textScale : 0.75f;

        // size options
        for (int i = 0; i < ContextMenuState.SIZE_NAMES.length; i++) {
            int itemY = y + pad + i * itemH;
            boolean hovered = mouseX >= x && mouseX < x + smW && mouseY >= itemY && mouseY < itemY + itemH;
            // The comparison allows 0.01 of float error, so a stored scale that differs only by
            // rounding still marks its row.
            boolean active = Math.abs(currentScale - ContextMenuState.SIZE_VALUES[i]) < 0.01f;

            if (hovered) {
                context.fill(x + 1, itemY, x + smW - 1, itemY + itemH, 0xFF3A3A5E);
            }

            // Rows without the check get two spaces, so their labels line up with the checked one.
            String label = (active ? "\u2713 " : "  ") + ContextMenuState.SIZE_NAMES[i];
            context.text(tr, label, x + pad + 2, itemY + 4, 0xFFDDDDDD, true);
        }
    }

    // Block-glass panel background (cached ids per color index)
    @Unique private static Identifier[] gridded_servers$panelBlockGlassTexIds;

    /**
     * The id cache is static, so all screen instances share it. It is filled on the first call
     * with one block texture path under the minecraft namespace for each entry of
     * BLOCK_GLASS_TEXTURES.
     */
    @Unique
    private static Identifier gridded_servers$getPanelBlockGlassTexId(int colorIdx) {
        if (gridded_servers$panelBlockGlassTexIds == null) {
            String[] names = ServerListConfig.BLOCK_GLASS_TEXTURES;
            gridded_servers$panelBlockGlassTexIds = new Identifier[names.length];
            for (int i = 0; i < names.length; i++) {
                gridded_servers$panelBlockGlassTexIds[i] = Identifier
                        .fromNamespaceAndPath("minecraft", "textures/block/" + names[i] + ".png");
            }
        }
        // Out-of-range indices are clamped: -1 gives the first texture and any index past the end
        // gives the last.
        colorIdx = Math.max(0, Math.min(colorIdx, gridded_servers$panelBlockGlassTexIds.length - 1));
        return gridded_servers$panelBlockGlassTexIds[colorIdx];
    }

    @Unique
    private void gridded_servers$renderEmojiSubmenu(GuiGraphicsExtractor context, Font tr,
            int x, int y, int mouseX, int mouseY) {
        int pad = 3;
        int cellSize = 16;
        int cols = 5;
        int rows = 4;
        int gridW = cols * cellSize;
        // Five 16-pixel cells per row and four rows with no gaps: gridW 80, smW 86 and smH = 64 +
        // 16 + 6 + 4 = 90.
        int smW = gridW + pad * 2;
        int smH = rows * cellSize + 16 + pad * 2 + 4;

        // flip to the left of the menu if it would overflow the screen
        if (x + smW > this.width) {
            x = ContextMenuState.menuX - smW - 1;
        }

        // background + border
        if (ServerListConfig.getInstance().isUseGlassStyle()) {
            int ic = ServerListConfig.parseHexColor(ServerListConfig.getInstance().getInnerColor()) & 0xFFFFFF;
            int bc = ServerListConfig.parseHexColor(ServerListConfig.getInstance().getBorderColor()) & 0xFFFFFF;
            GlassRenderer.drawGlassTile(context, x, y, smW, smH, 4, ic, bc, 0);
        } else {
            context.fill(x - 1, y - 1, x + smW + 1, y + smH + 1, 0xFF444466);
            context.fill(x, y, x + smW, y + smH, 0xF01E1E2E);
        }

        // emoji grid
        for (int i = 0; i < ContextMenuState.EMOJI_OPTIONS.length; i++) {
            // Emoji fill row-major, five per row.
            int col = i % cols;
            int row = i / cols;
            int cx = x + pad + col * cellSize;
            int cy = y + pad + row * cellSize;

            boolean hovered = mouseX >= cx && mouseX < cx + cellSize && mouseY >= cy && mouseY < cy + cellSize;
            if (hovered) {
                context.fill(cx, cy, cx + cellSize, cy + cellSize, 0xFF3A3A5E);
            }

            String emoji = ContextMenuState.EMOJI_OPTIONS[i];
            int ew = tr.width(emoji);
            // Each emoji is centered by its measured width, so a 9-pixel glyph starts at cx + 3.
            context.text(tr, emoji, cx + (cellSize - ew) / 2, cy + 4, 0xFFFFFFFF, false);
        }

        // "Clear" option below
        int clearY = y + pad + rows * cellSize + 4;
        // The Clear row sits at y + 3 + 64 + 4 = y + 71, with the same 16-pixel height and
        // full-width hover as in the color submenu.
        boolean clearHover = mouseX >= x && mouseX < x + smW && mouseY >= clearY && mouseY < clearY + 16;
        if (clearHover) {
            context.fill(x + 1, clearY, x + smW - 1, clearY + 16, 0xFF3A3A5E);
        }
        context.text(tr, "Clear", x + pad + 2, clearY + 4, 0xFFDDDDDD, true);
    }
}
