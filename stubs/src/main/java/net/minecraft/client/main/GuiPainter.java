// Stand-in renderer: paints a recorded frame of the stand-in GuiGraphicsExtractor with Java2D at
// GUI scale 2. It is not Minecraft's renderer, and the textures the game ships are plain placeholders.
package net.minecraft.client.main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix3x2f;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public final class GuiPainter {
    private static final int SCALE = 2;
    private static final Map<Identifier, BufferedImage> PLACEHOLDERS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> DYES = Map.ofEntries(
            Map.entry("white", 0xF9FFFE), Map.entry("orange", 0xF9801D), Map.entry("magenta", 0xC74EBD),
            Map.entry("light_blue", 0x3AB3DA), Map.entry("yellow", 0xFED83D), Map.entry("lime", 0x80C71F),
            Map.entry("pink", 0xF38BAA), Map.entry("gray", 0x474F52), Map.entry("light_gray", 0x9D9D97),
            Map.entry("cyan", 0x169C9C), Map.entry("purple", 0x8932B8), Map.entry("blue", 0x3C44AA),
            Map.entry("brown", 0x835432), Map.entry("green", 0x5E7C16), Map.entry("red", 0xB02E26),
            Map.entry("black", 0x1D1D21));

    private GuiPainter() {}

    /** Paints the ops in order onto g, whose user space is the window's pixels. */
    public static void paint(Graphics2D g, List<GuiGraphicsExtractor.Op> ops, TextureManager textures) {
        for (GuiGraphicsExtractor.Op op : ops) {
            Graphics2D gg = (Graphics2D) g.create();
            try {
                gg.scale(SCALE, SCALE);
                GuiGraphicsExtractor.Clip c = op.clip();
                if (c != null) gg.clipRect(c.x0(), c.y0(), c.x1() - c.x0(), c.y1() - c.y0());
                Matrix3x2f m = op.pose();
                gg.transform(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
                gg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                if (op instanceof GuiGraphicsExtractor.Fill f) {
                    if (alpha(f.color()) == 0) continue;
                    gg.setColor(new Color(f.color(), true));
                    gg.fillRect(f.x0(), f.y0(), f.x1() - f.x0(), f.y1() - f.y0());
                } else if (op instanceof GuiGraphicsExtractor.Text t) {
                    if (t.shadow()) drawText(gg, t, 1, true);
                    drawText(gg, t, 0, false);
                } else if (op instanceof GuiGraphicsExtractor.Blit b) {
                    drawBlit(gg, b, textures);
                }
            } finally {
                gg.dispose();
            }
        }
    }

    private static int alpha(int argb) { return argb >>> 24; }

    /**
     * Draws each character at the advance the stand-in Font gives it, so drawn and measured widths
     * agree; the shadow pass draws everything one pixel down-right in a quarter of the brightness.
     */
    private static void drawText(Graphics2D g, GuiGraphicsExtractor.Text t, int offset, boolean shadow) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int x = t.x() + offset, y = t.y() + offset;
        for (FormattedCharSequence.Piece p : t.text().pieces()) {
            Style s = p.style();
            int color = s.getColor() != null ? (t.color() & 0xFF000000) | (s.getColor() & 0xFFFFFF) : t.color();
            if (shadow) color = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            int style = (s.isBold() ? Font.BOLD : 0) | (s.isItalic() ? Font.ITALIC : 0);
            g.setFont(new Font(Font.MONOSPACED, style, 9));
            g.setColor(new Color(color, true));
            int start = x;
            for (int i = 0; i < p.text().length(); i++) {
                char ch = p.text().charAt(i);
                if (alpha(color) != 0 && ch != ' ') g.drawString(String.valueOf(ch), x, y + 7);
                // Every character but a space advances 6 here, plus 1 when bold; the game's bitmap
                // font gives narrow glyphs such as i, l and ! less, so text drawn by this stub
                // runs wider.
                x += (ch == ' ' ? 4 : 6) + (s.isBold() ? 1 : 0);
            }
            if (alpha(color) == 0) continue;
            if (s.isUnderlined()) g.fillRect(start - 1, y + 8, x - start + 1, 1);
            if (s.isStrikethrough()) g.fill(new Rectangle2D.Float(start - 1, y + 3.5f, x - start + 1, 1));
        }
    }

    /**
     * Draws the u0..u1, v0..v1 part of the texture into the box. Placeholder button and frame
     * sprites keep a two-texel border unstretched, as the game's nine-sliced sprites do.
     */
    private static void drawBlit(Graphics2D g, GuiGraphicsExtractor.Blit b, TextureManager textures) {
        DynamicTexture tex = textures.getTexture(b.texture());
        BufferedImage img = tex != null && tex.getPixels() != null ? tex.getPixels().image()
                : PLACEHOLDERS.computeIfAbsent(b.texture(), GuiPainter::placeholder);
        int iw = img.getWidth(), ih = img.getHeight();
        int sx0 = Math.round(b.u0() * iw), sx1 = Math.round(b.u1() * iw);
        int sy0 = Math.round(b.v0() * ih), sy1 = Math.round(b.v1() * ih);
        String path = b.texture().getPath();
        boolean sliced = tex == null && b.sprite() && (path.startsWith("widget/") || path.equals("hud/hotbar_selection"));
        if (!sliced) {
            g.drawImage(img, b.x(), b.y(), b.x() + b.w(), b.y() + b.h(), sx0, sy0, sx1, sy1, null);
            return;
        }
        int bx = Math.min(2, b.w() / 2), by = Math.min(2, b.h() / 2);
        int[] dx = {b.x(), b.x() + bx, b.x() + b.w() - bx, b.x() + b.w()};
        int[] dy = {b.y(), b.y() + by, b.y() + b.h() - by, b.y() + b.h()};
        int[] sx = {0, 2, iw - 2, iw}, sy = {0, 2, ih - 2, ih};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (dx[i + 1] > dx[i] && dy[j + 1] > dy[j]) {
                    g.drawImage(img, dx[i], dy[j], dx[i + 1], dy[j + 1], sx[i], sy[j], sx[i + 1], sy[j + 1], null);
                }
            }
        }
    }

    /** A plain drawing standing in for a texture the game ships; anything unknown is a checkerboard. */
    private static BufferedImage placeholder(Identifier id) {
        String p = id.namespace().equals("minecraft") ? id.getPath() : "";
        switch (p) {
            case "widget/button": return button(0xFF6F6F6F, 0xFF2B2B2B, 0xFFA8A8A8);
            case "widget/button_highlighted": return button(0xFF8E8E8E, 0xFFFFFFFF, 0xFFC6C6C6);
            case "widget/button_disabled": return button(0xFF3C3C3C, 0xFF1C1C1C, 0xFF4A4A4A);
            case "textures/misc/unknown_server.png": return unknownServer();
            case "server_list/unreachable", "server_list/incompatible": return cross();
            case "hud/hotbar_selection": return hotbarSelection();
            default: break;
        }
        if (p.equals("textures/block/glass.png")) return glass(0xDDEEF2, 0x28, 0xA0);
        if (p.startsWith("textures/block/") && p.endsWith("_stained_glass.png")) {
            Integer dye = DYES.get(p.substring("textures/block/".length(), p.length() - "_stained_glass.png".length()));
            if (dye != null) return glass(dye, 0x80, 0xD0);
        }
        if (p.matches("server_list/ping_[1-5]")) return bars(p.charAt(p.length() - 1) - '0', false);
        if (p.matches("server_list/pinging_[1-5]")) return bars(p.charAt(p.length() - 1) - '0', true);
        if (p.startsWith("skins/")) return skin(p.substring("skins/".length()).hashCode());
        BufferedImage img = image(16, 16);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
        return img;
    }

    private static BufferedImage image(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB); }

    private static void rect(BufferedImage img, int x0, int y0, int x1, int y1, int argb) {
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) img.setRGB(x, y, argb);
    }

    /** A 20x20 box with a 1-texel border, a light top edge and a darker bottom edge. */
    private static BufferedImage button(int fill, int border, int top) {
        BufferedImage img = image(20, 20);
        rect(img, 0, 0, 20, 20, border);
        rect(img, 1, 1, 19, 19, fill);
        rect(img, 1, 1, 19, 2, top);
        rect(img, 1, 18, 19, 19, (fill & 0xFF000000) | ((fill & 0xFEFEFE) >> 1) + ((fill & 0xFCFCFC) >> 2));
        return img;
    }

    /** A translucent 16x16 pane with a more opaque frame and a light diagonal streak. */
    private static BufferedImage glass(int rgb, int fillAlpha, int frameAlpha) {
        BufferedImage img = image(16, 16);
        rect(img, 0, 0, 16, 16, (frameAlpha << 24) | rgb);
        rect(img, 1, 1, 15, 15, (fillAlpha << 24) | rgb);
        for (int i = 0; i < 4; i++) img.setRGB(3 + i, 6 - i, 0xA0FFFFFF);
        return img;
    }

    private static BufferedImage unknownServer() {
        BufferedImage img = image(64, 64);
        rect(img, 0, 0, 64, 64, 0xFF5A5A5A);
        rect(img, 2, 2, 62, 62, 0xFF8B8B8B);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.setColor(Color.WHITE);
        g.drawString("?", 32 - g.getFontMetrics().stringWidth("?") / 2, 46);
        g.dispose();
        return img;
    }

    /** Five rising bars, 10x8: the first n green, or (pinging) all grey with bar n lit. */
    private static BufferedImage bars(int n, boolean pinging) {
        BufferedImage img = image(10, 8);
        for (int i = 0; i < 5; i++) {
            int color = pinging ? (i == n - 1 ? 0xFFB0FFB0 : 0xFF4A4A4A) : (i < n ? 0xFF3CC83C : 0xFF383838);
            rect(img, i * 2, 6 - i - (i + 1) / 2, i * 2 + 1, 8, color);
        }
        return img;
    }

    private static BufferedImage cross() {
        BufferedImage img = image(10, 8);
        for (int i = 0; i < 8; i++) {
            rect(img, i + 1, i, i + 3, i + 1, 0xFFE02020);
            rect(img, 7 - i, i, 9 - i, i + 1, 0xFFE02020);
        }
        return img;
    }

    private static BufferedImage hotbarSelection() {
        BufferedImage img = image(24, 24);
        rect(img, 0, 0, 24, 24, 0xFF202020);
        rect(img, 1, 1, 23, 23, 0xFFE8E8E8);
        rect(img, 2, 2, 22, 22, 0x00000000);
        return img;
    }

    /** A 64x64 skin whose face (8..16 x 8..16) has a skin tone and hair picked by the hash. */
    private static BufferedImage skin(int hash) {
        int[] tones = {0xFFF1C27D, 0xFFE0AC69, 0xFFC68642, 0xFF8D5524, 0xFFFFDBAC};
        int[] hairs = {0xFF2C1B10, 0xFF6A4E23, 0xFFD8B45A, 0xFFA33A1C, 0xFF111111, 0xFF888888};
        int tone = tones[Math.floorMod(hash, tones.length)], hair = hairs[Math.floorMod(hash / 7, hairs.length)];
        BufferedImage img = image(64, 64);
        rect(img, 8, 8, 16, 16, tone);
        rect(img, 8, 8, 16, 10, hair);
        rect(img, 8, 10, 9, 12, hair);
        rect(img, 15, 10, 16, 12, hair);
        int[][] eyes = {{9, 0xFFFFFFFF}, {10, 0xFF3050A0}, {13, 0xFF3050A0}, {14, 0xFFFFFFFF}};
        for (int[] e : eyes) img.setRGB(e[0], 12, e[1]);
        rect(img, 11, 14, 13, 15, 0xFF8A4A3A);
        return img;
    }
}
