// Stand-in for Minecraft's Font: fixed metrics (6 px a character, 4 a space, one more when bold,
// line height 9) and real word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int charWidth(char c, Style style) {
        return (c == ' ' ? 4 : 6) + (style.isBold() ? 1 : 0);
    }

    /**
     * Every character is measured here, § formatting codes included, whereas the game's Font skips
     * formatting codes when it measures a string.
     */
    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += charWidth(text.charAt(i), Style.EMPTY);
        return w;
    }

    public int width(Component text) {
        return width(FormattedCharSequence.of(text));
    }

    public int width(FormattedCharSequence text) {
        int w = 0;
        for (FormattedCharSequence.Piece p : text.pieces()) {
            for (int i = 0; i < p.text().length(); i++) w += charWidth(p.text().charAt(i), p.style());
        }
        return w;
    }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += charWidth(text.charAt(i), Style.EMPTY);
            if (w > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /**
     * Wraps at spaces so each line fits in maxWidth; a word longer than a line is broken, and a
     * newline always starts a new line.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<Character> chars = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        for (FormattedCharSequence.Piece p : FormattedCharSequence.of(text).pieces()) {
            for (int i = 0; i < p.text().length(); i++) {
                chars.add(p.text().charAt(i));
                styles.add(p.style());
            }
        }
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0, lastSpace = -1, w = 0;
        for (int i = 0; i < chars.size(); i++) {
            char c = chars.get(i);
            if (c == '\n') {
                lines.add(line(chars, styles, start, i));
                start = i + 1;
                lastSpace = -1;
                w = 0;
                continue;
            }
            if (c == ' ') lastSpace = i;
            w += charWidth(c, styles.get(i));
            if (w > maxWidth && i > start) {
                int end = lastSpace > start ? lastSpace : i;
                lines.add(line(chars, styles, start, end));
                start = lastSpace > start ? lastSpace + 1 : i;
                lastSpace = -1;
                w = 0;
                for (int j = start; j <= i; j++) w += charWidth(chars.get(j), styles.get(j));
            }
        }
        lines.add(line(chars, styles, start, chars.size()));
        return lines;
    }

    private static FormattedCharSequence line(List<Character> chars, List<Style> styles, int from, int to) {
        List<FormattedCharSequence.Piece> pieces = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (run.length() > 0 && styles.get(i) != styles.get(i - 1)) {
                pieces.add(new FormattedCharSequence.Piece(run.toString(), styles.get(i - 1)));
                run.setLength(0);
            }
            run.append(chars.get(i));
        }
        if (run.length() > 0) pieces.add(new FormattedCharSequence.Piece(run.toString(), styles.get(to - 1)));
        return new FormattedCharSequence(pieces);
    }
}
