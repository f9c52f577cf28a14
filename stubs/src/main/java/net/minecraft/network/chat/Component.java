// Stand-in for Minecraft's Component: text with a style and sibling components.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.client.resources.language.I18n;

public interface Component {
    /** The text of this component alone, without its siblings. */
    String contents();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and all its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(I18n.get(key, args));
    }
}
