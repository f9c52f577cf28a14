package uk.co.fenroren.gridded_servers.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Draws the glass look of tiles, panels and menus, and block glass textures as nine-slices.
 */
public class GlassRenderer {
    /**
     * Indexed by tile state: 0 normal, 1 hovered, 2 selected, 3 drag source, 4 drag target. The
     * drag source fades out, while hover and selection grow more opaque.
     */
    private static final int[] INNER_ALPHA = {0x80, 0xA0, 0xB0, 0x38, 0xA0};
    private static final int[] BORDER_ALPHA = {0xA0, 0xD0, 0xFF, 0x50, 0xFF};

    /** Texels kept unstretched at each edge of a 16x16 block texture. */
    private static final int SLICE = 3;

    /**
     * Colours come without alpha. The border shows as a 1px rounded ring around the inner fill,
     * and a faint white line along the top gives the glass its sheen.
     */
    public static void drawGlassTile(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int radius,
                                     int innerRGB, int borderRGB, int state) {
        int s = Math.max(0, Math.min(4, state));
        int inner = innerRGB;
        int border = borderRGB;
        if (s == 1 || s == 2) {
            inner = lighten(innerRGB, s * 12);
            border = lighten(borderRGB, s * 32);
        } else if (s == 4) {
            border = 0x55FF55;
        }
        fillRounded(ctx, x, y, w, h, radius, (BORDER_ALPHA[s] << 24) | border);
        fillRounded(ctx, x + 1, y + 1, w - 2, h - 2, Math.max(0, radius - 1), (INNER_ALPHA[s] << 24) | inner);
        int sheenInset = Math.max(1, radius);
        ctx.fill(x + sheenInset, y + 1, x + w - sheenInset, y + 2, 0x30FFFFFF);
    }

    /**
     * Draws a 16x16 texture as a nine-slice: the corners keep their size, the edges stretch along
     * their length and the centre both ways. Boxes smaller than two corners shrink the corners.
     */
    public static void drawNineSlice(GuiGraphicsExtractor ctx, Identifier texture, int x, int y, int w, int h) {
        int cx = Math.min(SLICE, w / 2);
        int cy = Math.min(SLICE, h / 2);
        int[] xs = {x, x + cx, x + w - cx, x + w};
        int[] ys = {y, y + cy, y + h - cy, y + h};
        int[] uv = {0, SLICE, 16 - SLICE, 16};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int dw = xs[i + 1] - xs[i];
                int dh = ys[j + 1] - ys[j];
                if (dw <= 0 || dh <= 0) continue;
                ctx.blit(RenderPipelines.GUI_TEXTURED, texture, xs[i], ys[j], uv[i], uv[j], dw, dh,
                        uv[i + 1] - uv[i], uv[j + 1] - uv[j], 16, 16);
            }
        }
    }

    /**
     * Fills a rectangle with corners rounded to the radius, capped at half the shorter side: one
     * fill for the straight middle band, then one row at a time for the corner rows.
     */
    private static void fillRounded(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int radius, int color) {
        int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
        ctx.fill(x, y + r, x + w, y + h - r, color);
        for (int row = 0; row < r; row++) {
            double dy = r - row - 0.5;
            int inset = r - (int) Math.round(Math.sqrt(r * r - dy * dy));
            ctx.fill(x + inset, y + row, x + w - inset, y + row + 1, color);
            ctx.fill(x + inset, y + h - 1 - row, x + w - inset, y + h - row, color);
        }
    }

    private static int lighten(int rgb, int amount) {
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((rgb >> 8) & 0xFF) + amount);
        int b = Math.min(255, (rgb & 0xFF) + amount);
        return (r << 16) | (g << 8) | b;
    }
}
