// Stand-in for Minecraft's GuiGraphicsExtractor. It draws nothing itself: it records what is
// drawn (fills, texts and textures, each with the pose and scissor then in force), and the
// stand-in window paints that record; tests read the same record.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    /** A scissor rectangle in GUI coordinates, or null for none. */
    public record Clip(int x0, int y0, int x1, int y1) {}

    public sealed interface Op permits Fill, Text, Blit {
        Matrix3x2f pose();
        Clip clip();
    }

    public record Fill(int x0, int y0, int x1, int y1, int color, Matrix3x2f pose, Clip clip) implements Op {}

    public record Text(FormattedCharSequence text, int x, int y, int color, boolean shadow,
                       Matrix3x2f pose, Clip clip) implements Op {}

    /** A texture drawn into x..x+w, y..y+h from the part u0..u1, v0..v1 (0 to 1) of the texture. */
    public record Blit(Identifier texture, int x, int y, int w, int h, float u0, float v0, float u1, float v1,
                       boolean sprite, Matrix3x2f pose, Clip clip) implements Op {}

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Clip> scissors = new ArrayDeque<>();
    private final List<Op> ops = new ArrayList<>();
    private List<FormattedCharSequence> tooltip;
    private int tooltipX, tooltipY;

    public List<Op> ops() { return ops; }

    public Matrix3x2fStack pose() { return pose; }

    private Clip clip() { return scissors.peek(); }

    /** What is drawn under an empty scissor shows nowhere, so it is not recorded. */
    private void record(Op op) {
        Clip c = clip();
        if (c == null || (c.x0 < c.x1 && c.y0 < c.y1)) ops.add(op);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        record(new Fill(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color,
                new Matrix3x2f(pose), clip()));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        text(font, Component.literal(text), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, FormattedCharSequence.of(text), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        record(new Text(text, x, y, color, shadow, new Matrix3x2f(pose), clip()));
    }

    /** Draws the w x h part at (u, v) of a texture of texW x texH, without stretching. */
    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int texW, int texH) {
        blit(pipeline, texture, x, y, u, v, w, h, w, h, texW, texH);
    }

    /** Draws the regionW x regionH part at (u, v) of a texture of texW x texH into w x h. */
    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int regionW, int regionH, int texW, int texH) {
        record(new Blit(texture, x, y, w, h, u / texW, v / texH, (u + regionW) / texW, (v + regionH) / texH,
                false, new Matrix3x2f(pose), clip()));
    }

    /** Draws a whole sprite of the game's GUI atlas stretched to w x h. */
    public void blitSprite(String pipeline, Identifier sprite, int x, int y, int w, int h) {
        record(new Blit(sprite, x, y, w, h, 0, 0, 1, 1, true, new Matrix3x2f(pose), clip()));
    }

    /** Scissors nest: each one is cut to the one around it. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Clip outer = clip();
        Clip c = new Clip(x0, y0, x1, y1);
        if (outer != null) {
            c = new Clip(Math.max(x0, outer.x0), Math.max(y0, outer.y0), Math.min(x1, outer.x1), Math.min(y1, outer.y1));
        }
        scissors.push(c);
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setComponentTooltipForNextFrame(font, List.of(text), x, y);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = new ArrayList<>();
        for (Component line : lines) tooltip.add(FormattedCharSequence.of(line));
        tooltipX = x;
        tooltipY = y;
    }

    /** Draws the tooltip set during this frame on top of everything, as the game does last. */
    public void extractTooltip(Font font) {
        if (tooltip == null) return;
        int w = 0;
        for (FormattedCharSequence line : tooltip) w = Math.max(w, font.width(line));
        int x = tooltipX + 12, y = tooltipY - 12, h = tooltip.size() * 10 - 2;
        pose.identity();
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0xFF5000FF);
        for (int i = 0; i < tooltip.size(); i++) text(font, tooltip.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        tooltip = null;
    }
}
