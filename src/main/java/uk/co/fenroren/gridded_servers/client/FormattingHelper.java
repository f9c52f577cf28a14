/*
 * Turns strings that contain Minecraft formatting codes, introduced by either '§' or '&', into
 * styled text components, and measures or trims them to a pixel width. parseFormattedText walks
 * the string once. Whenever a valid code appears, it flushes the text gathered so far as a styled
 * literal. trimFormattedText and getFormattedWidth build on that parser. getActiveFormatting
 * applies the same code rules to build the '§' prefix still in effect at the end of a string.
 */
package uk.co.fenroren.gridded_servers.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public class FormattingHelper {

    // Minecraft colour codes run '0'-'f' in ordinal order; formats follow up to 'r'
    private static boolean isColor(ChatFormatting f) {
        return f.compareTo(ChatFormatting.WHITE) <= 0;
    }

    public static Component parseFormattedText(String text) {
        if (text == null || text.isEmpty()) return Component.literal("");
        // Quick path: with no marker characters the whole string is one unstyled literal.
        if (!text.contains("§") && !text.contains("&")) {
            return Component.literal(text);
        }

        MutableComponent result = Component.empty();
        Style currentStyle = Style.EMPTY;
        StringBuilder segment = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A marker that is the last character, or that is followed by an unknown code, stays
            // as literal text, so "&z" renders as "&z".
            if ((c == '§' || c == '&') && i + 1 < text.length()) {
                ChatFormatting formatting = ChatFormatting.getByCode(text.charAt(i + 1));
                if (formatting != null) {
                    if (segment.length() > 0) {
                        result.append(Component.literal(segment.toString()).setStyle(currentStyle));
                        segment.setLength(0);
                    }
                    if (formatting == ChatFormatting.RESET) {
                        currentStyle = Style.EMPTY;
                    } else if (isColor(formatting)) {
                        // A colour code clears earlier formatting and applies the new colour only
                        currentStyle = Style.EMPTY.applyFormat(formatting);
                    } else {
                        // Formats such as bold stack on the current colour, e.g. "&cA&lB" renders
                        // B red and bold.
                        currentStyle = currentStyle.applyFormat(formatting);
                    }
                    // Skips the code character so it is not added to the text.
                    i++;
                    continue;
                }
            }
            segment.append(c);
        }

        // Flushes the final run, which no later code would otherwise emit.
        if (segment.length() > 0) {
            result.append(Component.literal(segment.toString()).setStyle(currentStyle));
        }

        return result;
    }

    public static Component trimFormattedText(Font textRenderer, String raw, int maxWidth) {
        Component full = parseFormattedText(raw);
        if (textRenderer.width(full) <= maxWidth) {
            return full;
        }

        // Tries ever shorter prefixes of the raw string and parses each one afresh. It skips any
        // length whose last character is a marker, so a prefix never ends in a lone '§' or '&'
        // that would render as literal text.
        for (int len = raw.length() - 1; len > 0; len--) {
            if (raw.charAt(len - 1) == '§' || raw.charAt(len - 1) == '&') continue;

            String trimmed = raw.substring(0, len);
            Component parsed = parseFormattedText(trimmed);

            if (textRenderer.width(parsed) <= maxWidth) {
                return parsed;
            }
        }

        // Reached only when not even the one-character prefix fits.
        return Component.literal("");
    }

    public static int getFormattedWidth(Font textRenderer, String raw) {
        return textRenderer.width(parseFormattedText(raw));
    }

    public static String getActiveFormatting(String text) {
        String lastColor = "";
        StringBuilder modifiers = new StringBuilder();

        for (int i = 0; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if ((c == '§' || c == '&') && i + 1 < text.length()) {
                char code = text.charAt(i + 1);
                ChatFormatting f = ChatFormatting.getByCode(code);
                if (f != null) {
                    if (f == ChatFormatting.RESET) {
                        lastColor = "";
                        modifiers.setLength(0);
                    } else if (isColor(f)) {
                        // A colour replaces the earlier colour and drops modifiers, as in
                        // parseFormattedText. The output always uses '§' and a lowercase code, so
                        // "&Cx&ly" yields "§c§l".
                        lastColor = "§" + Character.toLowerCase(code);
                        modifiers.setLength(0);
                    } else {
                        modifiers.append("§").append(Character.toLowerCase(code));
                    }
                    i++;
                }
            }
        }

        // Empty when the text has no codes or ends after a reset.
        return lastColor + modifiers.toString();
    }
}
