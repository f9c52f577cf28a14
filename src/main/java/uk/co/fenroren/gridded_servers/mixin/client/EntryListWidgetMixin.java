/*
 * Replaces the server list on the multiplayer screen with a grid of square tiles whenever the
 * configured column count is above one, by hooking the selection list's render, hit-test,
 * content-height and row-geometry methods at their heads and cancelling them. The render hook
 * checks the column count and the current screen's server list, cancels the list's own drawing,
 * then lays out tiles by index (row = i / columns, col = i % columns), animates them in, draws
 * each tile and records hover geometry in instance fields that the tooltip pass at the end of the
 * same frame reads. Static maps keep favicon and custom-icon textures across frames, keyed by
 * server address. Static fields on DragState and PanelState receive the hovered index and star
 * position for use elsewhere. Every hook shares the same layout formulas (centred start X, rows
 * spaced rowHeight + gap, scroll subtracted), so a change to one formula must be made in all of
 * them.
 */
package uk.co.fenroren.gridded_servers.mixin.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractScrollArea;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.fenroren.gridded_servers.client.DragState;
import uk.co.fenroren.gridded_servers.client.GlassRenderer;
import uk.co.fenroren.gridded_servers.client.PanelState;

/**
 * The mixin targets AbstractSelectionList, so it is woven into every selection list;
 * getGridColumns returns 1 for anything but the server selection list, and each hook then returns
 * early and leaves the list's own behaviour alone.
 */
@Mixin(AbstractSelectionList.class)
public abstract class EntryListWidgetMixin {

    /**
     * Shadow declarations bind to the target class's members with the same name and signature, so
     * their bodies here are never used and calls reach the real list.
     */
    @Shadow
    public abstract int getItemCount();

    @Shadow
    public abstract int getRowWidth();

    @Shadow
    public abstract int getRowLeft();

    /**
     * Raw List of the list's entries; selection checks and hit-testing pair index i of this list
     * with index i of the ServerList, so both orderings are expected to match.
     */
    @Shadow
    public abstract List children();

    @Shadow
    public abstract AbstractSelectionList.Entry getSelected();

    @Shadow
    protected abstract void extractListBackground(GuiGraphicsExtractor context);

    @Shadow
    protected abstract void extractListSeparators(GuiGraphicsExtractor context);

    @Shadow
    @Final
    protected int defaultEntryHeight;
    @Shadow
    @Final
    protected Minecraft minecraft;

    /**
     * The animation state is static, so it is shared by every list instance and only restarts when
     * a different screen object is seen.
     */
    @Unique
    private static long gridded_servers$animStartTime = 0;
    /**
     * Set once the start time has been taken for the current screen; cleared when the screen
     * object changes so the next frame restarts the entrance animation.
     */
    @Unique
    private static boolean gridded_servers$animTriggered = false;
    /**
     * Screen object the current animation belongs to, compared by identity each frame.
     */
    @Unique
    private static net.minecraft.client.gui.screens.Screen gridded_servers$animScreen = null;
    /**
     * Pixels a tile starts below its final position at animation progress 0; the offset shrinks to
     * 0 as progress reaches 1.
     */
    @Unique
    private static final int ANIM_SLIDE_DISTANCE = 12;

    /**
     * Server address to the texture id registered from that server's favicon bytes.
     */
    @Unique
    private static final Map<String, Identifier> gridded_servers$iconCache = new HashMap<>();
    /**
     * Copy of the favicon bytes each cached texture was built from; comparing it with the server's
     * current bytes decides whether the texture must be rebuilt.
     */
    @Unique
    private static final Map<String, byte[]> gridded_servers$faviconBytes = new HashMap<>();
    /**
     * Cache key to custom icon texture id; a null value is stored on purpose so that containsKey
     * reports a file that failed before and it is not read again.
     */
    @Unique
    private static final Map<String, Identifier> gridded_servers$customIconCache = new HashMap<>();

    /**
     * Ping bar sprites; getPingTexture picks PING_5 for the lowest latency down to PING_1 for the
     * highest.
     */
    @Unique
    private static final Identifier PING_5_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/ping_5");
    @Unique
    private static final Identifier PING_4_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/ping_4");
    @Unique
    private static final Identifier PING_3_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/ping_3");
    @Unique
    private static final Identifier PING_2_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/ping_2");
    @Unique
    private static final Identifier PING_1_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/ping_1");
    /**
     * Frames of the animated indicator shown while ping is not yet a positive number.
     */
    @Unique
    private static final Identifier PINGING_1_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/pinging_1");
    @Unique
    private static final Identifier PINGING_2_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/pinging_2");
    @Unique
    private static final Identifier PINGING_3_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/pinging_3");
    @Unique
    private static final Identifier PINGING_4_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/pinging_4");
    @Unique
    private static final Identifier PINGING_5_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/pinging_5");
    /**
     * Incompatible and unreachable sprites are declared alongside the others; getPingTexture only
     * returns the ping and pinging sprites.
     */
    @Unique
    private static final Identifier PING_INCOMPATIBLE_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/incompatible");
    @Unique
    private static final Identifier PING_UNREACHABLE_TEX = Identifier.fromNamespaceAndPath("minecraft", "server_list/unreachable");
    /**
     * Full texture path with a .png suffix, unlike the sprite ids above, because the placeholder
     * draws it with blit and explicit 64 by 64 texture dimensions rather than blitSprite.
     */
    @Unique
    private static final Identifier UNKNOWN_SERVER_TEX = Identifier.fromNamespaceAndPath("minecraft", "textures/misc/unknown_server.png");
    /**
     * Button sprites used as tile backgrounds in the vanilla-texture style; the highlighted one
     * marks selected, hovered and drop-target tiles.
     */
    @Unique
    private static final Identifier WIDGET_BUTTON_TEX = Identifier.fromNamespaceAndPath("minecraft", "widget/button");
    @Unique
    private static final Identifier WIDGET_BUTTON_HIGHLIGHTED_TEX = Identifier.fromNamespaceAndPath("minecraft", "widget/button_highlighted");
    @Unique
    private static final Identifier HOTBAR_SELECTION_TEX = Identifier.fromNamespaceAndPath("minecraft", "hud/hotbar_selection");

    /**
     * Lazily built on first use from the configured glass texture names and reused afterwards.
     */
    @Unique
    private static Identifier[] gridded_servers$blockGlassTexIds = null;

    /**
     * Resolves a configured glass colour index to a block texture id, building the id array on the
     * first call.
     */
    @Unique
    private static Identifier gridded_servers$getBlockGlassTexId(int colorIdx) {
        if (gridded_servers$blockGlassTexIds == null) {
            String[] names = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.BLOCK_GLASS_TEXTURES;
            gridded_servers$blockGlassTexIds = new Identifier[names.length];
            for (int i = 0; i < names.length; i++) {
                gridded_servers$blockGlassTexIds[i] = Identifier.fromNamespaceAndPath("minecraft", "textures/block/" + names[i] + ".png");
            }
        }
        // Clamps out-of-range indices to the nearest end; with four names, 7 becomes 3 and -2
        // becomes 0.
        colorIdx = Math.max(0, Math.min(colorIdx, gridded_servers$blockGlassTexIds.length - 1));
        return gridded_servers$blockGlassTexIds[colorIdx];
    }

    /**
     * The mixin class is not a subtype of the widget classes at compile time, so these accessors
     * cast through Object; at run time this is the list instance, which is an AbstractWidget.
     */
    @Unique
    private int gridded_servers$widgetGetY() {
        return ((net.minecraft.client.gui.components.AbstractWidget) (Object) this).getY();
    }

    @Unique
    private int gridded_servers$widgetGetWidth() {
        return ((net.minecraft.client.gui.components.AbstractWidget) (Object) this).getWidth();
    }

    @Unique
    private int gridded_servers$widgetGetX() {
        return ((net.minecraft.client.gui.components.AbstractWidget) (Object) this).getX();
    }

    @Unique
    private int gridded_servers$widgetGetHeight() {
        return ((net.minecraft.client.gui.components.AbstractWidget) (Object) this).getHeight();
    }

    /**
     * Vertical scroll offset in pixels; subtracted from tile Y positions and added to mouse Y in
     * hit-testing.
     */
    @Unique
    private double gridded_servers$widgetGetScrollY() {
        return ((AbstractScrollArea) (Object) this).scrollAmount();
    }

    /**
     * Adds the same amount to red, green and blue, clamping each at 255 and keeping alpha;
     * 0xFF2030F0 lightened by 24 gives 0xFF3848FF.
     */
    @Unique
    private static int gridded_servers$lighten(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int b = Math.min(255, (color & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Moves each colour channel of base toward target by factor/255 and keeps base's alpha; red
     * 0x20 (32) toward 0x55 (85) with factor 60 gives 32 + 53 * 60 / 255 = 32 + 12 = 44, since
     * integer division truncates.
     */
    @Unique
    private static int gridded_servers$blend(int base, int target, int factor) {
        int a = (base >> 24) & 0xFF;
        int r1 = (base >> 16) & 0xFF;
        int r2 = (target >> 16) & 0xFF;
        int g1 = (base >> 8) & 0xFF;
        int g2 = (target >> 8) & 0xFF;
        int b1 = base & 0xFF;
        int b2 = target & 0xFF;
        int r = r1 + (r2 - r1) * factor / 255;
        int g = g1 + (g2 - g1) * factor / 255;
        int b = b1 + (b2 - b1) * factor / 255;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Replaces the alpha byte and keeps the RGB bits; alpha is expected in 0 to 255.
     */
    @Unique
    private static int gridded_servers$withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Maps latency to a sprite; zero or negative ping shows the animated pinging sprite, and the
     * thresholds give 149 ms PING_5, 150 ms PING_4, 999 ms PING_2 and 1000 ms or more PING_1.
     */
    @Unique
    private static Identifier gridded_servers$getPingTexture(long ping) {
        if (ping <= 0) {
            // Advances one frame every 100 ms over a 500 ms loop; at 12345 ms, 12345 / 100 = 123
            // and 123 % 5 = 3 selects PINGING_4.
            int frame = (int) ((Util.getMillis() / 100L) % 5L);
            return switch (frame) {
                case 0 -> PINGING_1_TEX;
                case 1 -> PINGING_2_TEX;
                case 2 -> PINGING_3_TEX;
                case 3 -> PINGING_4_TEX;
                default -> PINGING_5_TEX;
            };
        }
        if (ping < 150) return PING_5_TEX;
        if (ping < 300) return PING_4_TEX;
        if (ping < 600) return PING_3_TEX;
        if (ping < 1000) return PING_2_TEX;
        return PING_1_TEX;
    }

    /**
     * Fills a rectangle with anti-aliased rounded corners; the central column and two side strips
     * cover everything outside the four radius-sized corner squares, and those regions never
     * overlap, so a translucent colour is not blended twice.
     */
    @Unique
    private void gridded_servers$drawRoundedRect(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                                                 int radius, int color) {
        if (radius <= 0) {
            ctx.fill(x, y, x + w, y + h, color);
            return;
        }
        // The radius is capped at half the shorter side, so a 40 by 10 rectangle asked for radius
        // 8 gets radius 5 and its ends become semicircles.
        radius = Math.min(radius, Math.min(w / 2, h / 2));

        int baseAlpha = (color >> 24) & 0xFF;
        int colorRGB = color & 0x00FFFFFF;
        double r = radius;

        ctx.fill(x + radius, y, x + w - radius, y + h, color);
        ctx.fill(x, y + radius, x + radius, y + h - radius, color);
        ctx.fill(x + w - radius, y + radius, x + w, y + h - radius, color);

        // Each corner is computed once in top-left coordinates, measuring from pixel centres to
        // the arc centre at (r, r), and then mirrored into all four corners by the fill helpers.
        for (int cy = 0; cy < radius; cy++) {
            double dyc = cy + 0.5 - r;
            int solidRunStart = -1;
            for (int cx = 0; cx < radius; cx++) {
                double dxc = cx + 0.5 - r;
                double dist = Math.sqrt(dxc * dxc + dyc * dyc);
                // Pixels whose centre lies at least half a pixel inside the arc are solid;
                // consecutive solid pixels are collected into one run so each row of a corner
                // costs four fills instead of one per pixel.
                if (dist <= r - 0.5) {
                    if (solidRunStart < 0) solidRunStart = cx;
                    continue;
                }
                if (solidRunStart >= 0) {
                    gridded_servers$fillCornerRun(ctx, x, y, w, h, radius, solidRunStart, cx, cy, color);
                    solidRunStart = -1;
                }
                // Pixels within half a pixel of the arc get alpha scaled by the covered fraction;
                // with r = 4, cy = 0, cx = 1 the distance is sqrt(2.5² + 3.5²) ≈ 4.30, coverage ≈
                // 0.20, so an opaque colour gets alpha 50, and pixels farther out are skipped.
                if (dist < r + 0.5) {
                    double coverage = r + 0.5 - dist;
                    int aaAlpha = (int)(baseAlpha * coverage);
                    if (aaAlpha > 0) {
                        int aaColor = (aaAlpha << 24) | colorRGB;
                        gridded_servers$fillCornerPixel(ctx, x, y, w, h, radius, cx, cy, aaColor);
                    }
                }
            }
            // In the top-left quadrant distance falls as cx grows, so a solid run normally reaches
            // the inner edge and is flushed here with its end at radius.
            if (solidRunStart >= 0) {
                gridded_servers$fillCornerRun(ctx, x, y, w, h, radius, solidRunStart, radius, cy, color);
            }
        }
    }

    /**
     * Mirrors the half-open run [fromCx, toCx) of corner row cy into all four corners; the right
     * side reflects X as w - toCx to w - fromCx and the bottom side uses row h - 1 - cy.
     */
    @Unique
    private void gridded_servers$fillCornerRun(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                                               int radius, int fromCx, int toCx, int cy, int color) {
        ctx.fill(x + fromCx, y + cy, x + toCx, y + cy + 1, color);
        ctx.fill(x + w - toCx, y + cy, x + w - fromCx, y + cy + 1, color);
        ctx.fill(x + fromCx, y + h - 1 - cy, x + toCx, y + h - cy, color);
        ctx.fill(x + w - toCx, y + h - 1 - cy, x + w - fromCx, y + h - cy, color);
    }

    /**
     * Single-pixel version of the corner mirroring, used for the anti-aliased edge pixels that
     * each carry their own alpha.
     */
    @Unique
    private void gridded_servers$fillCornerPixel(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                                                 int radius, int cx, int cy, int color) {
        ctx.fill(x + cx, y + cy, x + cx + 1, y + cy + 1, color);
        ctx.fill(x + w - 1 - cx, y + cy, x + w - cx, y + cy + 1, color);
        ctx.fill(x + cx, y + h - 1 - cy, x + cx + 1, y + h - cy, color);
        ctx.fill(x + w - 1 - cx, y + h - 1 - cy, x + w - cx, y + h - cy, color);
    }

    /**
     * Draws a five-pointed star inside a size by size box at (x, y), either solid by scanline
     * filling or as an outline of line segments.
     */
    @Unique
    private void gridded_servers$drawStar(GuiGraphicsExtractor ctx, int x, int y, int size, int color, boolean filled) {
        double cx = size / 2.0;
        double cy = size / 2.0;
        double outerR = size / 2.0;
        // Ten vertices alternate between the outer radius and 0.38 of it, starting straight up at
        // angle π/2 and stepping 36°; Y uses cy - r·sin because screen Y grows downward, so for
        // size 8 vertex 0 sits at (4, 0).
        double innerR = outerR * 0.38;

        double[] vx = new double[10];
        double[] vy = new double[10];

        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2.0 + i * Math.PI / 5.0;
            double r = (i % 2 == 0) ? outerR : innerR;
            vx[i] = cx + r * Math.cos(angle);
            vy[i] = cy - r * Math.sin(angle);
        }

        if (filled) {
            // Even-odd scanline fill sampled at each row's centre: every edge crossing the
            // scanline adds an interpolated X, and the sorted crossings are filled in pairs.
            for (int row = 0; row < size; row++) {
                double scanY = row + 0.5;
                List<Double> intersections = new ArrayList<>();

                for (int i = 0; i < 10; i++) {
                    int j = (i + 1) % 10;
                    double y1 = vy[i], y2 = vy[j];

                    // The half-open test counts an edge only when one end is at or above the
                    // scanline and the other strictly below, so a vertex lying exactly on the
                    // scanline is counted once and the pairing stays even; horizontal edges never
                    // match, which avoids dividing by zero.
                    if ((y1 <= scanY && y2 > scanY) || (y2 <= scanY && y1 > scanY)) {
                        double xInt = vx[i] + (scanY - y1) / (y2 - y1) * (vx[j] - vx[i]);
                        intersections.add(xInt);
                    }
                }

                intersections.sort(Double::compareTo);

                for (int i = 0; i + 1 < intersections.size(); i += 2) {
                    int left = (int) Math.round(intersections.get(i));
                    int right = (int) Math.round(intersections.get(i + 1));
                    // Rounded span ends are clamped to the star's box so nothing is drawn outside
                    // it.
                    if (left < 0) left = 0;
                    if (right > size) right = size;
                    if (left < right) {
                        ctx.fill(x + left, y + row, x + right, y + row + 1, color);
                    }
                }
            }
        } else {
            // The outline connects truncated vertex positions, so it can differ by a pixel from
            // the filled shape.
            for (int i = 0; i < 10; i++) {
                int j = (i + 1) % 10;
                gridded_servers$drawLine(ctx, x + (int)vx[i], y + (int)vy[i], x + (int)vx[j], y + (int)vy[j], color);
            }
        }
    }

    /**
     * Integer Bresenham line drawing one pixel per step in all octants, including both endpoints;
     * err tracks the accumulated offset from the ideal line and decides whether X, Y or both
     * advance.
     */
    @Unique
    private void gridded_servers$drawLine(GuiGraphicsExtractor ctx, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;

        while (true) {
            ctx.fill(x0, y0, x0 + 1, y0 + 1, color);
            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; x0 += sx; }
            if (e2 < dx) { err += dx; y0 += sy; }
        }
    }

    /**
     * Only the server selection list gets the configured column count; every other list gets 1,
     * which makes all grid hooks fall through.
     */
    @Unique
    private int gridded_servers$getGridColumns() {
        if (!((Object) this instanceof net.minecraft.client.gui.screens.multiplayer.ServerSelectionList)) return 1;
        return uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().getColumns();
    }

    /**
     * Tiles are square: width and height both come from the same configured tile size, and the
     * column count does not affect width.
     */
    @Unique
    private int gridded_servers$getTileWidth(int columns) {
        return uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().getEffectiveTileSize();
    }

    @Unique
    private int gridded_servers$getTileHeight() {
        return uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().getEffectiveTileSize();
    }

    /**
     * Rows are spaced rowHeight + gap apart while only the top tileHeight pixels of a row count as
     * the tile, so any extra row height holds the name drawn below the tile and is not clickable.
     */
    @Unique
    private int gridded_servers$getRowHeight() {
        return uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().getEffectiveRowHeight();
    }

    /**
     * Centres the grid in the row area; three 64-pixel columns with gap 8 span 3 * 64 + 2 * 8 =
     * 208, so with rowLeft 100 and rowWidth 220 the grid starts at 100 + (220 - 208) / 2 = 106,
     * and a grid wider than the row starts left of rowLeft.
     */
    @Unique
    private int gridded_servers$getStartX(int columns, int tileWidth) {
        int gap = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().getEffectiveTileGap();
        int totalGridWidth = columns * tileWidth + (columns - 1) * gap;
        return getRowLeft() + (getRowWidth() - totalGridWidth) / 2;
    }

    /**
     * Inverts the render layout to find the tile under the mouse, returning -1 for gaps, areas
     * outside the grid or indices past the last server.
     */
    @Unique
    private int gridded_servers$getIndexAtPosition(double mouseX, double mouseY) {
        int columns = gridded_servers$getGridColumns();
        if (columns <= 1) return -1;

        ServerList sl = gridded_servers$getServerList();
        // The server list's size is preferred as the tile count so hit-testing matches the tiles
        // drawn; the list's own item count is used only when no multiplayer screen is open.
        int entryCount = sl != null ? sl.size() : getItemCount();
        if (entryCount == 0) return -1;

        int gap = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().getEffectiveTileGap();
        int tileWidth = gridded_servers$getTileWidth(columns);
        int tileHeight = gridded_servers$getTileHeight();
        int rowHeight = gridded_servers$getRowHeight();
        int startX = gridded_servers$getStartX(columns, tileWidth);
        int topY = gridded_servers$widgetGetY();
        double scrollY = gridded_servers$widgetGetScrollY();

        double relX = mouseX - startX;
        if (relX < 0) return -1;

        // With startX 106, tile 64 and gap 8, mouseX 180 gives relX 74, column 74 / 72 = 1 and
        // posInCell 2, inside the second tile, while mouseX 175 gives posInCell 69, which is in
        // the gap and returns -1.
        int col = (int) (relX / (tileWidth + gap));
        double posInCell = relX - col * (tileWidth + gap);
        if (col >= columns || posInCell > tileWidth) return -1;

        // Adding scroll converts the mouse position to content coordinates; rows then follow the
        // same rowHeight + gap pitch as rendering.
        double relY = mouseY - topY + scrollY;
        if (relY < 0) return -1;

        int row = (int) (relY / (rowHeight + gap));
        double posInRow = relY - row * (rowHeight + gap);
        if (posInRow > tileHeight) return -1;

        int index = row * columns + col;
        return (index >= 0 && index < entryCount) ? index : -1;
    }

    /**
     * Returns the server list only while the current screen is the multiplayer screen; null makes
     * every hook defer to the list's own logic.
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
     * Runs before the list's own drawing; the server list lookup happens before ci.cancel(), so an
     * exception there or a null list leaves the list to draw itself.
     */
    @Inject(method = "extractWidgetRenderState", at = @At("HEAD"), cancellable = true)
    private void gridded_servers$renderWidget(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
        int columns = gridded_servers$getGridColumns();
        if (columns <= 1) return;

        ServerList serverList;
        try {
            serverList = gridded_servers$getServerList();
        } catch (Exception e) {
            return;
        }
        if (serverList == null) return;

        ci.cancel();

        // If grid drawing throws after the cancel, the scissor is released and separators are
        // drawn so the rest of the frame is not left clipped; each cleanup step has its own catch
        // because the scissor may never have been enabled.
        try {
            gridded_servers$doRenderWidget(context, mouseX, mouseY, deltaTicks, serverList, columns);
        } catch (Exception e) {
            try { context.disableScissor(); } catch (Exception ignored) {}
            try { extractListSeparators(context); } catch (Exception ignored) {}
        }
    }

    /**
     * Draws one frame of the grid; the order is background, hidden per-entry pass, tiles under a
     * scissor, published hover state, tooltips and finally separators.
     */
    @Unique
    private void gridded_servers$doRenderWidget(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks, ServerList serverList, int columns) {
        // Without a font or window nothing can be measured or drawn, so the frame is skipped
        // silently.
        if (minecraft == null || minecraft.font == null || minecraft.getWindow() == null) return;

        net.minecraft.client.gui.screens.Screen currentScreen = minecraft.gui.screen();
        // A different screen object resets the trigger, so the next lines restart the entrance
        // animation from the current time.
        if (currentScreen != gridded_servers$animScreen) {
            gridded_servers$animTriggered = false;
            gridded_servers$animScreen = currentScreen;
        }
        if (!gridded_servers$animTriggered) {
            gridded_servers$animStartTime = Util.getMillis();
            gridded_servers$animTriggered = true;
        }

        // Cleared every grid frame before anything is drawn.
        DragState.cachedHeaderHeight = 0;

        extractListBackground(context);

        int serverCount = serverList.size();
        // An empty server list still gets background and separators but no tiles or tooltips.
        if (serverCount == 0) {
            extractListSeparators(context);
            return;
        }

        // Let the vanilla entries run their render logic under an empty scissor so nothing is drawn
        context.enableScissor(0, 0, 0, 0);
        try {
            List pingerEntries = children();
            for (int pi = 0; pi < pingerEntries.size(); pi++) {
                try {
                    AbstractSelectionList.Entry entry = (AbstractSelectionList.Entry) pingerEntries.get(pi);
                    // The entries are drawn far off screen at Y -10000 under the zero-size
                    // scissor; one failing entry is ignored so the rest still run, and the finally
                    // always pops the scissor.
                    entry.extractContent(context, pi, -10000, false, deltaTicks);
                } catch (Exception ignored) {}
            }
        } finally {
            context.disableScissor();
        }

        // Layout values are read once per frame with the same helpers the hit-test and row hooks
        // use, keeping drawn tiles and clickable areas in step.
        int gap = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().getEffectiveTileGap();
        int tileWidth = gridded_servers$getTileWidth(columns);
        int tileHeight = gridded_servers$getTileHeight();
        int rowHeight = gridded_servers$getRowHeight();
        int startX = gridded_servers$getStartX(columns, tileWidth);
        int topY = gridded_servers$widgetGetY();
        int bottomY = topY + gridded_servers$widgetGetHeight();
        double scrollY = gridded_servers$widgetGetScrollY();
        int widgetX = gridded_servers$widgetGetX();
        int widgetW = gridded_servers$widgetGetWidth();

        // Clips tiles that are partly scrolled past the top or bottom of the widget.
        context.enableScissor(widgetX, topY, widgetX + widgetW, bottomY);

        int frameHoveredIndex = -1;

        // Hover state is cleared before the loop; renderServerTile sets it again only for the tile
        // under the mouse, so stale rectangles from the previous frame cannot trigger tooltips.
        gridded_servers$hovPingValid = false;
        gridded_servers$hovPlayerValid = false;
        gridded_servers$hovInfo = null;
        uk.co.fenroren.gridded_servers.client.DragState.starIndex = -1;

        long now = Util.getMillis();
        var animCfg = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance();
        long animDuration = animCfg.getAnimDurationMs();
        long animStagger = animCfg.getAnimStaggerMs();

        // Tiles are placed row-major; with 3 columns tile 7 lands in row 2, column 1, at startX +
        // (tileWidth + gap) and topY + 2 * (rowHeight + gap) - scroll.
        for (int i = 0; i < serverCount; i++) {
            int col = i % columns;
            int row = i / columns;
            int x = startX + col * (tileWidth + gap);
            int y = topY + row * (rowHeight + gap) - (int) scrollY;

            // Rows entirely above or below the widget are skipped before any drawing work.
            if (y + rowHeight < topY || y > bottomY) continue;

            Object selectedEntry = getSelected();

            List allChildren = children();
            // Selection is matched by object identity between the list's selected entry and the
            // entry at the same index.
            boolean selected = selectedEntry != null && i < allChildren.size() && allChildren.get(i) == selectedEntry;
            // Hover uses a half-open rectangle over the tile only, excluding the gap and any extra
            // row height.
            boolean hovered = mouseX >= x && mouseX < x + tileWidth && mouseY >= y && mouseY < y + tileHeight;
            if (hovered) {
                frameHoveredIndex = i;
            }

            boolean isDragSource = DragState.isDragging && i == DragState.dragFromIndex;
            // A drop target is only marked when it differs from the tile being dragged.
            boolean isDragTarget = DragState.isDragging && i == DragState.dragToIndex && DragState.dragToIndex != DragState.dragFromIndex;

            float animProgress = 1.0f;
            // Each tile starts animStagger ms after the previous one and eases out with a cubic
            // curve; with duration 300, stagger 40 and tile 5 starting 200 ms after the trigger,
            // at 350 ms elapsed is 150, t = 0.5 and progress = 1 - 0.5³ = 0.875.
            if (animDuration > 0 && gridded_servers$animTriggered) {
                long tileStart = gridded_servers$animStartTime + i * animStagger;
                long elapsed = now - tileStart;
                // A tile whose stagger delay has not passed has progress 0 and is skipped
                // entirely, and a tile past its duration keeps progress 1 and draws with no
                // transform.
                if (elapsed < 0) {
                    animProgress = 0.0f;
                } else if (elapsed < animDuration) {
                    float t = (float) elapsed / animDuration;
                    animProgress = 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);
                }
            }

            boolean animating = animProgress < 1.0f;

            // The pose is moved to the tile centre plus the slide, scaled and moved back, so
            // scaling happens about the centre; at progress 0.875 the tile is 1.5 pixels low and
            // scaled 0.99375.
            if (animating) {
                if (animProgress <= 0.0f) continue;
                float slideY = (1.0f - animProgress) * ANIM_SLIDE_DISTANCE;
                float scale = 0.95f + 0.05f * animProgress;
                float centerX = x + tileWidth / 2.0f;
                float centerY = y + tileHeight / 2.0f;

                context.pose().pushMatrix();
                context.pose().translate(centerX, centerY + slideY);
                context.pose().scale(scale, scale);
                context.pose().translate(-centerX, -centerY);
            }

            ServerData info = serverList.get(i);
            // A null server record gets a neutral placeholder tile instead of content.
            if (info != null) {
                gridded_servers$renderServerTile(context, info, x, y, tileWidth, tileHeight, selected, hovered, isDragSource, isDragTarget);
                // The status dot is omitted on the tile being dragged, which may be drawn faded or
                // with no background.
                if (!isDragSource) {
                    gridded_servers$drawStatusDot(context, info, x, y);
                }
            } else {
                gridded_servers$renderFallbackTile(context, x, y, tileWidth, tileHeight, selected, hovered);
            }

            if (animating) {
                context.pose().popMatrix();
            }
        }

        // Published after the loop, so other code sees -1 when no tile is hovered in this frame.
        PanelState.hoveredIndex = frameHoveredIndex;
        uk.co.fenroren.gridded_servers.client.DragState.starIndex = frameHoveredIndex;

        // Scissor is released before tooltips so they may extend past the list area.
        context.disableScissor();

        var tooltipCfg = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance();
        // In hover-info-only mode tooltips follow any hovered tile: ping text to the left of the
        // cursor, offset by its width plus 28 pixels, and the player list 16 pixels to the right.
        if (tooltipCfg.isHoverInfoOnly() && gridded_servers$hovInfo != null) {
            long ttPing = gridded_servers$hovInfo.ping;
            String pingLabel = ttPing <= 0 ? "Pinging..." : ttPing + "ms";
            int pingTipW = minecraft.font.width(pingLabel) + 28;
            context.setTooltipForNextFrame(minecraft.font, Component.literal(pingLabel), mouseX - pingTipW, mouseY);
            var players = gridded_servers$hovInfo.playerList;
            if (players != null && !players.isEmpty()) {
                context.setComponentTooltipForNextFrame(minecraft.font, players, mouseX + 16, mouseY);
            }
        } else {
            // Otherwise tooltips need the cursor over the exact 10 by 8 ping icon or the
            // player-count text whose rectangles renderServerTile recorded for the hovered tile in
            // this frame.
            if (gridded_servers$hovPingValid && gridded_servers$hovInfo != null &&
                    mouseX >= gridded_servers$hovPingIconX && mouseX < gridded_servers$hovPingIconX + 10 &&
                    mouseY >= gridded_servers$hovPingIconY && mouseY < gridded_servers$hovPingIconY + 8) {
                long ttPing = gridded_servers$hovInfo.ping;
                String pingLabel = ttPing <= 0 ? "Pinging..." : ttPing + "ms";
                context.setTooltipForNextFrame(minecraft.font, Component.literal(pingLabel), mouseX, mouseY);
            }

            if (gridded_servers$hovPlayerValid && gridded_servers$hovInfo != null &&
                    mouseX >= gridded_servers$hovPlayerX && mouseX < gridded_servers$hovPlayerX + gridded_servers$hovPlayerW &&
                    mouseY >= gridded_servers$hovPlayerY && mouseY < gridded_servers$hovPlayerY + gridded_servers$hovPlayerH) {
                var players = gridded_servers$hovInfo.playerList;
                if (players != null && !players.isEmpty()) {
                    context.setComponentTooltipForNextFrame(minecraft.font, players, mouseX, mouseY);
                }
            }
        }

        // Separators are drawn last so they sit over tiles that scroll under the widget edges.
        extractListSeparators(context);
    }

    /**
     * Per-frame hover rectangles written while drawing the hovered tile and read by the tooltip
     * pass after the loop; the valid flags guard against using coordinates from an earlier frame.
     */
    @Unique private int gridded_servers$hovPingIconX, gridded_servers$hovPingIconY;
    @Unique private boolean gridded_servers$hovPingValid;
    @Unique private int gridded_servers$hovPlayerX, gridded_servers$hovPlayerY, gridded_servers$hovPlayerW, gridded_servers$hovPlayerH;
    @Unique private boolean gridded_servers$hovPlayerValid;
    @Unique private ServerData gridded_servers$hovInfo;

    /**
     * Draws one tile: a background in the first enabled style (vanilla texture, glass, block
     * glass, else flat rounded rectangle), then icon or emoji, accent bar, name, favourite star,
     * ping icon and player count; borderWidth chosen by the background insets the later content.
     */
    @Unique
    private void gridded_servers$renderServerTile(GuiGraphicsExtractor context, ServerData info, int x, int y,
                                                   int tileWidth, int tileHeight, boolean selected, boolean hovered,
                                                   boolean isDragSource, boolean isDragTarget) {
        Font textRenderer = minecraft.font;
        int fontH = minecraft.font.lineHeight;
        var cfg = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance();
        int radius = cfg.getEffectiveCornerRadius();
        int iconSize = cfg.getEffectiveIconSize();

        boolean vanillaStyle = cfg.isUseVanillaTexture();
        boolean glassStyle = cfg.isUseGlassStyle();
        int borderWidth = 1;

        if (vanillaStyle) {
            Identifier tileTex;
            if (isDragSource) {
                tileTex = WIDGET_BUTTON_TEX;
            } else if (isDragTarget || selected) {
                tileTex = WIDGET_BUTTON_HIGHLIGHTED_TEX;
            } else if (hovered) {
                tileTex = WIDGET_BUTTON_HIGHLIGHTED_TEX;
            } else {
                tileTex = WIDGET_BUTTON_TEX;
            }
            context.blitSprite(RenderPipelines.GUI_TEXTURED, tileTex, x, y, tileWidth, tileHeight);
        } else if (glassStyle) {
            // Alpha is stripped from the configured colours before they reach the glass renderer.
            int baseInner = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.parseHexColor(cfg.getInnerColor()) & 0x00FFFFFF;
            int baseBorder = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.parseHexColor(cfg.getBorderColor()) & 0x00FFFFFF;
            // Glass state codes in priority order: drag source 3, drop target 4, selected 2,
            // hovered 1, otherwise 0.
            int state = 0;
            if (isDragSource) state = 3;
            else if (isDragTarget) state = 4;
            else if (selected) state = 2;
            else if (hovered) state = 1;
            GlassRenderer.drawGlassTile(context, x, y, tileWidth, tileHeight, radius, baseInner, baseBorder, state);
            borderWidth = 1;
        } else if (cfg.isUseBlockGlass()) {
            gridded_servers$drawBlockGlassTile(context, x, y, tileWidth, tileHeight, cfg.getBlockGlassColor(),
                    selected, hovered, isDragSource, isDragTarget);
            // Block glass has no separate border, so content may reach the tile edge.
            borderWidth = 0;
        } else {
            // The flat style keeps the configured alpha so translucent tiles are possible.
            int baseInner = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.parseHexColor(cfg.getInnerColor());
            int baseBorder = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.parseHexColor(cfg.getBorderColor());

            int bgColor;
            int borderColor;
            // The tile being dragged is drawn translucent without a border; a drop target is
            // tinted toward green with a 2-pixel green border.
            if (isDragSource) {
                bgColor = gridded_servers$withAlpha(baseInner, 170);
                borderColor = 0;
                borderWidth = 0;
            } else if (isDragTarget) {
                bgColor = gridded_servers$blend(baseInner, 0xFF55FF55, 60);
                borderColor = 0xFF55FF55;
                borderWidth = 2;
            } else if (selected) {
                bgColor = gridded_servers$lighten(baseInner, 24);
                borderColor = 0xFF000000;
                borderWidth = 1;
            } else if (hovered) {
                bgColor = gridded_servers$lighten(baseInner, 16);
                borderColor = gridded_servers$lighten(baseBorder, 32);
                borderWidth = 1;
            } else {
                bgColor = baseInner;
                borderColor = baseBorder;
                borderWidth = 1;
            }

            // Borders are drawn as a full rounded rectangle in the border colour with the
            // background on top, inset by borderWidth and with the radius reduced to match, so the
            // border follows the corners.
            if (borderWidth > 0) {
                gridded_servers$drawRoundedRect(context, x, y, tileWidth, tileHeight, radius, borderColor);
                gridded_servers$drawRoundedRect(context, x + borderWidth, y + borderWidth,
                        tileWidth - borderWidth * 2, tileHeight - borderWidth * 2,
                        Math.max(0, radius - borderWidth), bgColor);
            } else {
                gridded_servers$drawRoundedRect(context, x, y, tileWidth, tileHeight, radius, bgColor);
            }
        }

        // Content of the tile being dragged is drawn at about 40 percent opacity.
        int textAlpha = isDragSource ? 0x66 : 0xFF;

        int iconX = x + (tileWidth - iconSize) / 2;
        int iconY = y + (tileHeight - iconSize) / 2;

        uk.co.fenroren.gridded_servers.client.config.ServerCustomization.ServerStyle style =
                uk.co.fenroren.gridded_servers.client.config.ServerCustomization.getStyle(info.ip);

        // An emoji replaces the favicon and is scaled so one text line fills the icon box; with
        // iconSize 32 and font height 9 the scale is about 3.56, and it is drawn centred on the
        // icon centre in white unless a style colour parses.
        if (style != null && style.emoji != null && !style.emoji.isEmpty()) {
            float emojiScale = iconSize / (float) fontH;
            context.pose().pushMatrix();
            try {
                context.pose().translate(iconX + iconSize / 2.0f, iconY + iconSize / 2.0f);
                context.pose().scale(emojiScale, emojiScale);
                int ew = textRenderer.width(style.emoji);
                int emojiColor = 0x00FFFFFF;
                if (style.color != null) {
                    int parsedColor = uk.co.fenroren.gridded_servers.client.config.ServerCustomization.parseColor(style.color);
                    if (parsedColor != -1) {
                        emojiColor = parsedColor & 0x00FFFFFF;
                    }
                }
                context.text(textRenderer, style.emoji, -ew / 2, -fontH / 2, (textAlpha << 24) | emojiColor, true);
            } finally {
                context.pose().popMatrix();
            }
        } else {
            // Favicon texture or custom icon; a missing texture or a draw error falls back to the
            // placeholder icon.
            Identifier texId = gridded_servers$getOrCreateFavicon(info);
            if (texId != null) {
                try {
                    context.blit(RenderPipelines.GUI_TEXTURED, texId, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
                } catch (Exception e) {
                    gridded_servers$drawIconPlaceholder(context, textRenderer, iconX, iconY, iconSize, fontH, radius);
                }
            } else {
                gridded_servers$drawIconPlaceholder(context, textRenderer, iconX, iconY, iconSize, fontH, radius);
            }
        }

        // A 3-pixel accent bar along the bottom inner edge, inset by the radius at both ends to
        // stay clear of the corners; tile 64, border 1 and radius 4 give a 54-pixel bar.
        if (style != null && style.color != null) {
            int cc = uk.co.fenroren.gridded_servers.client.config.ServerCustomization.parseColor(style.color);
            if (cc != -1) {
                int accentH = 3;
                int accentY = y + tileHeight - borderWidth - accentH;
                int accentX = x + borderWidth + radius;
                int accentW = tileWidth - borderWidth * 2 - radius * 2;
                if (accentW > 0) {
                    context.fill(accentX, accentY, accentX + accentW, accentY + accentH, cc);
                }
            }
        }

        // Name mode 0 overlays the name inside the tile's bottom edge, mode 1 draws it scaled
        // below the tile, and any other value draws no name.
        int nameDisplay = cfg.getNameDisplay();
        String name = info.name;

        if (nameDisplay == 0 && name != null && !name.isEmpty()) {
            // A darkening band behind the name, at least two text lines plus 6 pixels tall; with
            // tile 64 and font height 9 it is max(25, 24) = 25 rows, and alpha rises quadratically
            // to nearly 180, so row 20 gets 0.64 * 180 = 115.
            int gradientH = Math.max(tileHeight * 2 / 5, fontH * 2 + 6);
            int gradientTopY = y + tileHeight - gradientH;
            float gradAlphaScale = isDragSource ? 0.4f : 1.0f;
            for (int gy = 0; gy < gradientH; gy++) {
                float progress = gy / (float) gradientH;
                int gradAlpha = (int) (progress * progress * 180f * gradAlphaScale);
                if (gradAlpha > 0) {
                    context.fill(x + borderWidth, gradientTopY + gy, x + tileWidth - borderWidth, gradientTopY + gy + 1, gradAlpha << 24);
                }
            }

            int contentWidth = tileWidth - borderWidth * 2 - 4;
            int nameLeftX = x + borderWidth + 2;
            int nameBaseColor = (textAlpha << 24) | 0xFFFFFF;

            // Names of two or more words are tried as two lines, the first word alone and the rest
            // below; formatting still active at the end of line one is prefixed to line two so its
            // colour and style carry over.
            String[] words = name.split("\\s+");
            if (words.length >= 2) {
                String nameLine1 = words[0];
                StringBuilder sb = new StringBuilder();
                for (int wi = 1; wi < words.length; wi++) {
                    if (wi > 1) sb.append(' ');
                    sb.append(words[wi]);
                }
                String nameLine2Raw = uk.co.fenroren.gridded_servers.client.FormattingHelper.getActiveFormatting(nameLine1) + sb.toString();

                // The two-line layout is used only when both lines fit the inner width; otherwise
                // the whole name is trimmed onto one line.
                if (uk.co.fenroren.gridded_servers.client.FormattingHelper.getFormattedWidth(textRenderer, nameLine1) <= contentWidth &&
                        uk.co.fenroren.gridded_servers.client.FormattingHelper.getFormattedWidth(textRenderer, nameLine2Raw) <= contentWidth) {
                    // Lines are placed upward from the tile's bottom inner edge, one font height
                    // plus 1 pixel apart.
                    int nl2Y = y + tileHeight - borderWidth - fontH - 1;
                    int nl1Y = nl2Y - fontH - 1;
                    context.text(textRenderer,
                            uk.co.fenroren.gridded_servers.client.FormattingHelper.parseFormattedText(nameLine1),
                            nameLeftX, nl1Y, nameBaseColor, true);
                    context.text(textRenderer,
                            uk.co.fenroren.gridded_servers.client.FormattingHelper.parseFormattedText(nameLine2Raw),
                            nameLeftX, nl2Y, nameBaseColor, true);
                } else {
                    Component trimmed = uk.co.fenroren.gridded_servers.client.FormattingHelper.trimFormattedText(textRenderer, name, contentWidth);
                    int nameY = y + tileHeight - borderWidth - fontH - 1;
                    context.text(textRenderer, trimmed, nameLeftX, nameY, nameBaseColor, true);
                }
            } else {
                Component trimmed = uk.co.fenroren.gridded_servers.client.FormattingHelper.trimFormattedText(textRenderer, name, contentWidth);
                int nameY = y + tileHeight - borderWidth - fontH - 1;
                context.text(textRenderer, trimmed, nameLeftX, nameY, nameBaseColor, true);
            }
        } else if (nameDisplay == 1 && name != null && !name.isEmpty()) {
            // Mode 1 scale is the style's text scale or 0.75, times a compensation factor; the
            // wrap width is divided by the scale so scaled lines fit the tile, for example 64 /
            // 0.75 gives 85 unscaled units.
            float baseScale = (style != null && style.textScale != null) ? style.textScale.floatValue() : 0.75f;
            float scale = baseScale * uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getScaleCompensation();
            int maxNameWidth = (int) (tileWidth / scale);
            Component formattedName = uk.co.fenroren.gridded_servers.client.FormattingHelper.parseFormattedText(name);
            List<FormattedCharSequence> wrappedLines = textRenderer.split(formattedName, maxNameWidth);
            // At most two wrapped lines are drawn, each centred under the tile starting 2 pixels
            // below it, white when hovered and grey otherwise.
            int maxLines = Math.min(wrappedLines.size(), 2);
            int nameColor = hovered ? 0xFFFFFFFF : 0xFFAAAAAA;
            if (isDragSource) nameColor = (0x66 << 24) | (nameColor & 0x00FFFFFF);
            int lineH = (int) (textRenderer.lineHeight * scale) + 1;
            int nameStartY = y + tileHeight + 2;
            for (int li = 0; li < maxLines; li++) {
                FormattedCharSequence line = wrappedLines.get(li);
                int linePixelW = (int) (textRenderer.width(line) * scale);
                int lineX = x + (tileWidth - linePixelW) / 2;
                int lineY = nameStartY + li * lineH;
                context.pose().pushMatrix();
                try {
                    context.pose().translate(lineX, lineY);
                    context.pose().scale(scale, scale);
                    context.text(textRenderer, line, 0, 0, nameColor, true);
                } finally {
                    context.pose().popMatrix();
                }
            }
        }

        // Favourite star: filled when favourited, outline while hovered
        boolean isFav = uk.co.fenroren.gridded_servers.client.config.ServerCustomization.isFavorite(info.ip);
        if (hovered || isFav) {
            // The star is at least 7 pixels, otherwise a quarter of the icon size, placed in the
            // top-right corner; only the hovered tile publishes its position to DragState.
            int starSz = Math.max(7, iconSize / 4);
            int starDrawX = x + tileWidth - borderWidth - starSz - 2;
            int starDrawY = y + borderWidth + 2;
            int starColor = isFav ? 0xFFFFD700 : 0x88AAAAAA;
            gridded_servers$drawStar(context, starDrawX, starDrawY, starSz, starColor, isFav);
            if (hovered) {
                uk.co.fenroren.gridded_servers.client.DragState.starX = starDrawX;
                uk.co.fenroren.gridded_servers.client.DragState.starY = starDrawY;
                uk.co.fenroren.gridded_servers.client.DragState.starSize = starSz;
            }
        }

        // Only the hovered tile's server record is kept for the tooltip pass.
        if (hovered) gridded_servers$hovInfo = info;

        // The ping icon sits centred in the space left of the favicon, and only when that space is
        // at least 10 pixels; tile 64, icon 32 and border 1 leave 15 pixels, placing it at x + 3.
        if (!cfg.isHoverInfoOnly()) {
            int pingIconW = 10;
            int pingIconH = 8;
            int leftGap = iconX - x - borderWidth;
            if (leftGap >= pingIconW) {
                int pingIconX = x + borderWidth + (leftGap - pingIconW) / 2;
                int pingIconY = iconY + (iconSize - pingIconH) / 2;
                Identifier pingTex = gridded_servers$getPingTexture(info.ping);
                context.blitSprite(RenderPipelines.GUI_TEXTURED, pingTex, pingIconX, pingIconY, pingIconW, pingIconH);
                if (hovered) {
                    gridded_servers$hovPingValid = true;
                    gridded_servers$hovPingIconX = pingIconX;
                    gridded_servers$hovPingIconY = pingIconY;
                }
            }

            // Status text is drawn right of the icon and trimmed to the remaining width; the hover
            // rectangle uses the trimmed text's width so the tooltip area matches what is visible.
            Component playerCount = info.status;
            if (playerCount != null) {
                String countStr = playerCount.getString();
                if (!countStr.isEmpty()) {
                    int pcLeft = iconX + iconSize + 4;
                    int maxPcWidth = (x + tileWidth - borderWidth - 2) - pcLeft;
                    if (maxPcWidth > 0) {
                        String trimmed = textRenderer.plainSubstrByWidth(countStr, maxPcWidth);
                        int pcY = iconY + (iconSize - fontH) / 2;
                        int pcW = textRenderer.width(trimmed);
                        context.text(textRenderer, trimmed, pcLeft, pcY, (textAlpha << 24) | 0xAAAAAA, true);
                        if (hovered) {
                            gridded_servers$hovPlayerValid = true;
                            gridded_servers$hovPlayerX = pcLeft;
                            gridded_servers$hovPlayerY = pcY;
                            gridded_servers$hovPlayerW = pcW;
                            gridded_servers$hovPlayerH = fontH;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the unknown-server texture scaled from its 64 by 64 source to iconSize; if that
     * throws, a dark rounded square with a centred question mark is drawn instead.
     */
    @Unique
    private void gridded_servers$drawIconPlaceholder(GuiGraphicsExtractor context, Font textRenderer,
                                                      int iconX, int iconY, int iconSize, int fontH, int tileRadius) {
        try {
            context.blit(RenderPipelines.GUI_TEXTURED, UNKNOWN_SERVER_TEX, iconX, iconY, 0, 0, iconSize, iconSize, 64, 64, 64, 64);
        } catch (Exception e) {
            int iconRadius = Math.max(0, tileRadius / 2);
            gridded_servers$drawRoundedRect(context, iconX, iconY, iconSize, iconSize, iconRadius, 0xFF252535);
            String q = "?";
            int qW = textRenderer.width(q);
            context.text(textRenderer, q, iconX + (iconSize - qW) / 2, iconY + (iconSize - fontH) / 2, 0xFF666666, false);
        }
    }

    /**
     * Returns the texture for a server's icon, preferring a configured custom icon file and
     * otherwise using the favicon bytes, or null when neither yields a texture.
     */
    @Unique
    private Identifier gridded_servers$getOrCreateFavicon(ServerData info) {
        uk.co.fenroren.gridded_servers.client.config.ServerCustomization.ServerStyle style =
                uk.co.fenroren.gridded_servers.client.config.ServerCustomization.getStyle(info.ip);

        if (style != null && style.iconFile != null && !style.iconFile.isEmpty()) {
            Identifier customId = gridded_servers$getOrCreateCustomIcon(info.ip, style.iconFile);
            if (customId != null) return customId;
        }

        if (info.getIconBytes() == null || info.getIconBytes().length == 0) return null;

        String key = info.ip;
        if (key == null) return null;

        // The cached texture is reused while the stored byte copy equals the server's current
        // bytes, so decoding happens only when the favicon changes.
        byte[] cached = gridded_servers$faviconBytes.get(key);
        if (cached != null && Arrays.equals(cached, info.getIconBytes())) {
            return gridded_servers$iconCache.get(key);
        }

        // The previous texture for this address is released before a replacement is registered
        // under a fresh id.
        Identifier oldId = gridded_servers$iconCache.get(key);
        if (oldId != null) {
            minecraft.getTextureManager().release(oldId);
        }

        try {
            NativeImage image = NativeImage.read(new ByteArrayInputStream(info.getIconBytes()));
            String safeName = "csl_" + Math.abs(key.hashCode());
            DynamicTexture texture = new DynamicTexture(() -> safeName, image);
            Identifier texId = Identifier.fromNamespaceAndPath("gridded_servers", "server_icon/" + Math.abs(key.hashCode()));
            minecraft.getTextureManager().register(texId, texture);
            gridded_servers$iconCache.put(key, texId);
            // A copy of the bytes is stored so later changes to the server's array are seen as a
            // change. On a decode failure nothing is cached, so the next frame tries again.
            gridded_servers$faviconBytes.put(key, info.getIconBytes().clone());
            return texId;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads a custom icon file once per address and file name pair; a missing file or decode error
     * is cached as null, and nothing in this class removes entries, so the file is not read again
     * here.
     */
    @Unique
    private Identifier gridded_servers$getOrCreateCustomIcon(String address, String iconFile) {
        String cacheKey = "custom_" + address + "_" + iconFile;
        if (gridded_servers$customIconCache.containsKey(cacheKey)) {
            return gridded_servers$customIconCache.get(cacheKey);
        }
        Path iconPath = uk.co.fenroren.gridded_servers.client.config.ServerCustomization.getIconPath(iconFile);
        if (iconPath == null || !Files.exists(iconPath)) {
            gridded_servers$customIconCache.put(cacheKey, null);
            return null;
        }
        try {
            // The input stream is closed by try-with-resources whether or not decoding succeeds.
            try (FileInputStream fis = new FileInputStream(iconPath.toFile())) {
                NativeImage image = NativeImage.read(fis);
                String safeName = "csl_custom_" + Math.abs(cacheKey.hashCode());
                DynamicTexture texture = new DynamicTexture(() -> safeName, image);
                Identifier texId = Identifier.fromNamespaceAndPath("gridded_servers", "custom_icon/" + Math.abs(cacheKey.hashCode()));
                minecraft.getTextureManager().register(texId, texture);
                gridded_servers$customIconCache.put(cacheKey, texId);
                return texId;
            }
        } catch (Exception e) {
            gridded_servers$customIconCache.put(cacheKey, null);
            return null;
        }
    }

    /**
     * Draws a block glass texture as a nine-slice over the tile; for the tile being dragged
     * nothing is drawn, leaving only its content.
     */
    @Unique
    private void gridded_servers$drawBlockGlassTile(GuiGraphicsExtractor context, int x, int y, int w, int h, int glassColorIdx, boolean selected, boolean hovered, boolean isDragSource, boolean isDragTarget) {
        if (isDragSource) {
            return;
        }

        Identifier glassTex = gridded_servers$getBlockGlassTexId(glassColorIdx);
        uk.co.fenroren.gridded_servers.client.GlassRenderer.drawNineSlice(context, glassTex, x, y, w, h);
    }

    /**
     * Draws a 2 by 2 pixel dot near the top-left corner, offset to clear the rounding; radius 4
     * gives ceil(1.2) + 1 = 3 and radius 0 gives the minimum 2.
     */
    @Unique
    private void gridded_servers$drawStatusDot(GuiGraphicsExtractor context, ServerData info, int tileX, int tileY) {
        if (!uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().isShowStatusDot()) return;
        int r = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().getEffectiveCornerRadius();
        int offset = Math.max(2, (int) Math.ceil(r * 0.3) + 1);
        int dotX = tileX + offset;
        int dotY = tileY + offset;
        int dotColor;
        // Positive ping is green, negative is red and zero is grey, whereas getPingTexture shows
        // the pinging animation for both zero and negative values.
        if (info.ping > 0) {
            dotColor = 0xFF44CC44;
        } else if (info.ping < 0) {
            dotColor = 0xFFCC4444;
        } else {
            dotColor = 0xFF888888;
        }
        context.fill(dotX, dotY, dotX + 2, dotY + 2, dotColor);
    }

    /**
     * Background for a tile whose server record is null, with the same style precedence as
     * renderServerTile but no drag states, plus a centred "..." label.
     */
    @Unique
    private void gridded_servers$renderFallbackTile(GuiGraphicsExtractor context, int x, int y, int tileWidth, int tileHeight, boolean selected, boolean hovered) {
        Font textRenderer = minecraft.font;
        var cfg = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance();

        if (cfg.isUseVanillaTexture()) {
            Identifier tex = selected ? WIDGET_BUTTON_HIGHLIGHTED_TEX : hovered ? WIDGET_BUTTON_HIGHLIGHTED_TEX : WIDGET_BUTTON_TEX;
            context.blitSprite(RenderPipelines.GUI_TEXTURED, tex, x, y, tileWidth, tileHeight);
        } else if (cfg.isUseGlassStyle()) {
            int radius = cfg.getEffectiveCornerRadius();
            int baseInner = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.parseHexColor(cfg.getInnerColor()) & 0x00FFFFFF;
            int baseBorder = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.parseHexColor(cfg.getBorderColor()) & 0x00FFFFFF;
            int state = selected ? 2 : hovered ? 1 : 0;
            GlassRenderer.drawGlassTile(context, x, y, tileWidth, tileHeight, radius, baseInner, baseBorder, state);
        } else if (cfg.isUseBlockGlass()) {
            gridded_servers$drawBlockGlassTile(context, x, y, tileWidth, tileHeight, cfg.getBlockGlassColor(), selected, hovered, false, false);
        } else {
            int radius = cfg.getEffectiveCornerRadius();
            int baseInner = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.parseHexColor(cfg.getInnerColor());
            int baseBorder = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.parseHexColor(cfg.getBorderColor());

            int bgColor;
            int borderColor;
            int borderWidth;

            if (selected) {
                bgColor = gridded_servers$lighten(baseInner, 24);
                borderColor = 0xFF000000;
                borderWidth = 1;
            } else if (hovered) {
                bgColor = gridded_servers$lighten(baseInner, 16);
                borderColor = gridded_servers$lighten(baseBorder, 32);
                borderWidth = 1;
            } else {
                bgColor = baseInner;
                borderColor = baseBorder;
                borderWidth = 1;
            }

            gridded_servers$drawRoundedRect(context, x, y, tileWidth, tileHeight, radius, borderColor);
            gridded_servers$drawRoundedRect(context, x + borderWidth, y + borderWidth,
                    tileWidth - borderWidth * 2, tileHeight - borderWidth * 2,
                    Math.max(0, radius - borderWidth), bgColor);
        }

        String text = "...";
        int textWidth = textRenderer.width(text);
        context.text(textRenderer, text, x + (tileWidth - textWidth) / 2, y + (tileHeight - textRenderer.lineHeight) / 2, 0xFFAAAAAA, true);
    }

    /**
     * In grid mode this hook always supplies the result, null over gaps or empty space, so the
     * list's row-based lookup never runs for the server grid.
     */
    @Inject(method = "getEntryAtPosition", at = @At("HEAD"), cancellable = true)
    private void gridded_servers$getEntryAtPosition(double mouseX, double mouseY, CallbackInfoReturnable cir) {
        int columns = gridded_servers$getGridColumns();
        if (columns <= 1) return;
        ServerList serverList = gridded_servers$getServerList();
        if (serverList == null) return;

        int index = gridded_servers$getIndexAtPosition(mouseX, mouseY);
        List entries = children();

        if (index >= 0 && index < entries.size()) {
            cir.setReturnValue(entries.get(index));
        } else {
            cir.setReturnValue(null);
        }
    }

    /**
     * Total scrollable height of the grid; 7 servers in 3 columns need ceil(7 / 3) = 3 rows, so
     * rowHeight 80 and gap 8 give 3 * 80 + 2 * 8 = 256, and an empty list gives 0.
     */
    @Inject(method = "contentHeight", at = @At("HEAD"), cancellable = true)
    private void gridded_servers$getContentsHeightWithPadding(CallbackInfoReturnable<Integer> cir) {
        int columns = gridded_servers$getGridColumns();
        if (columns <= 1) return;
        ServerList sl;
        try {
            sl = gridded_servers$getServerList();
        } catch (Exception e) {
            return;
        }
        if (sl == null) return;
        int count = sl.size();
        int rowHeight = gridded_servers$getRowHeight();
        int gap = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().getEffectiveTileGap();
        int rows = (int) Math.ceil((double) count / columns);
        cir.setReturnValue(rows * rowHeight + Math.max(0, rows - 1) * gap);
    }

    /**
     * Row top for an entry index using the same formula as the render loop; with 3 columns index 7
     * is in row 2, so every entry in that row shares one top.
     */
    @Inject(method = "getRowTop", at = @At("HEAD"), cancellable = true)
    private void gridded_servers$getRowTop(int index, CallbackInfoReturnable<Integer> cir) {
        int columns = gridded_servers$getGridColumns();
        if (columns <= 1) return;
        ServerList serverList = gridded_servers$getServerList();
        if (serverList == null) return;
        int rowHeight = gridded_servers$getRowHeight();
        int gap = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().getEffectiveTileGap();
        int row = index / columns;
        int topY = gridded_servers$widgetGetY();
        double scrollY = gridded_servers$widgetGetScrollY();
        cir.setReturnValue(topY + row * (rowHeight + gap) - (int) scrollY);
    }

    /**
     * Row bottom is the row top plus rowHeight, so the gap below a row is not included.
     */
    @Inject(method = "getRowBottom", at = @At("HEAD"), cancellable = true)
    private void gridded_servers$getRowBottom(int index, CallbackInfoReturnable<Integer> cir) {
        int columns = gridded_servers$getGridColumns();
        if (columns <= 1) return;
        ServerList serverList = gridded_servers$getServerList();
        if (serverList == null) return;
        int rowHeight = gridded_servers$getRowHeight();
        int gap = uk.co.fenroren.gridded_servers.client.config.ServerListConfig.getInstance().getEffectiveTileGap();
        int row = index / columns;
        int topY = gridded_servers$widgetGetY();
        double scrollY = gridded_servers$widgetGetScrollY();
        cir.setReturnValue(topY + row * (rowHeight + gap) + rowHeight - (int) scrollY);
    }
}
