// Stand-in for Minecraft's FormattedCharSequence: one line of styled text, as runs.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public record FormattedCharSequence(List<Piece> pieces) {
    public record Piece(String text, Style style) {}

    /** Flattens a component tree into runs, each sibling inheriting what its parent sets. */
    public static FormattedCharSequence of(Component component) {
        List<Piece> out = new ArrayList<>();
        flatten(component, Style.EMPTY, out);
        return new FormattedCharSequence(out);
    }

    private static void flatten(Component c, Style parent, List<Piece> out) {
        Style style = c.getStyle().applyTo(parent);
        if (!c.contents().isEmpty()) out.add(new Piece(c.contents(), style));
        for (Component sibling : c.getSiblings()) flatten(sibling, style, out);
    }

    public String getString() {
        StringBuilder sb = new StringBuilder();
        for (Piece p : pieces) sb.append(p.text());
        return sb.toString();
    }
}
