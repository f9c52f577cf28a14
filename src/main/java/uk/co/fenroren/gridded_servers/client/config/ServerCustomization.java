package uk.co.fenroren.gridded_servers.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Per-server customization (custom icons, border colors, favorites, emoji,
 * text scale and last-played time).
 * Stored in the config directory as gridded_servers_servers.json.
 */
public class ServerCustomization {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("gridded_servers_servers.json");
    public static final Path ICONS_DIR = FabricLoader.getInstance().getConfigDir().resolve("gridded_servers_icons");

    /** Stored style for a single server */
    public static class ServerStyle {
        /** Border color as hex string, e.g. "#FF5733" */
        public String color;
        /** Custom icon filename in the gridded_servers_icons directory */
        public String iconFile;
        /** Whether this server is marked as a favorite */
        public boolean favorite;
        /** Single emoji to use as tile content */
        public String emoji;
        /** Per-server text scale override (null = none) */
        public Float textScale;
        /** Timestamp of last time this server was joined (epoch millis, null = never) */
        public Long lastPlayed;

        public ServerStyle() {}

        public ServerStyle(String color, String iconFile) {
            this.color = color;
            this.iconFile = iconFile;
        }

        public boolean isEmpty() {
            return color == null && iconFile == null && !favorite && emoji == null && textScale == null && lastPlayed == null;
        }
    }

    /**
     * Keyed by server address. Loaded from disk on first access, then kept in memory, and every
     * change is written back.
     */
    private static Map<String, ServerStyle> styles;

    public static Map<String, ServerStyle> getStyles() {
        if (styles == null) {
            styles = load();
        }
        return styles;
    }

    /**
     * Returns null for a null address or for an address with no stored style.
     */
    public static ServerStyle getStyle(String address) {
        if (address == null) return null;
        return getStyles().get(address);
    }

    public static void setStyle(String address, String color, String iconFile) {
        if (address == null) return;
        
        // Trim empty strings to null
        String cleanColor = (color == null || color.trim().isEmpty()) ? null : color.trim();
        String cleanIcon = (iconFile == null || iconFile.trim().isEmpty()) ? null : iconFile.trim();
        
        // Only color and icon are replaced. Favorite, emoji, text scale and last-played carry over
        // from the existing entry.
        ServerStyle existing = getStyles().get(address);
        boolean wasFav = existing != null && existing.favorite;

        ServerStyle newStyle = new ServerStyle(cleanColor, cleanIcon);
        newStyle.favorite = wasFav;
        if (existing != null) { newStyle.emoji = existing.emoji; newStyle.textScale = existing.textScale; newStyle.lastPlayed = existing.lastPlayed; }
        
        // An entry with no field set is dropped rather than stored, so clearing everything removes
        // the server from the file.
        if (newStyle.isEmpty()) {
            getStyles().remove(address);
        } else {
            getStyles().put(address, newStyle);
        }
        save();
    }

    public static boolean isFavorite(String address) {
        if (address == null) return false;
        ServerStyle style = getStyle(address);
        return style != null && style.favorite;
    }

    public static void setFavorite(String address, boolean favorite) {
        if (address == null) return;
        ServerStyle style = getStyles().get(address);
        if (style == null) {
            if (!favorite) return; // nothing to remove
            style = new ServerStyle(null, null);
            getStyles().put(address, style);
        }
        style.favorite = favorite;
        if (style.isEmpty()) {
            getStyles().remove(address);
        }
        save();
    }

    public static java.util.List<String> getFavoriteAddresses() {
        java.util.List<String> favorites = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, ServerStyle> entry : getStyles().entrySet()) {
            if (entry.getValue().favorite) {
                favorites.add(entry.getKey());
            }
        }
        return favorites;
    }

    // --- Last-played tracking ---

    public static void setLastPlayed(String address) {
        if (address == null) return;
        ServerStyle style = getStyles().get(address);
        if (style == null) {
            // This entry is never empty, because lastPlayed is set just below.
            style = new ServerStyle();
            getStyles().put(address, style);
        }
        style.lastPlayed = System.currentTimeMillis();
        save();
    }

    /** Returns addresses with lastPlayed set, ordered by most recent first. */
    public static java.util.List<String> getRecentlyPlayed(java.util.Set<String> exclude) {
        java.util.List<java.util.Map.Entry<String, ServerStyle>> played = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, ServerStyle> entry : getStyles().entrySet()) {
            if (entry.getValue().lastPlayed != null) {
                // A null exclude set filters nothing.
                if (exclude != null && exclude.contains(entry.getKey())) continue;
                played.add(entry);
            }
        }
        // Comparing b against a sorts newest first.
        played.sort((a, b) -> Long.compare(b.getValue().lastPlayed, a.getValue().lastPlayed));
        java.util.List<String> result = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, ServerStyle> entry : played) {
            result.add(entry.getKey());
        }
        return result;
    }

    // --- Emoji ---

    public static void setEmoji(String address, String emoji) {
        if (address == null) return;
        ServerStyle style = getStyles().get(address);
        if (style == null) {
            // Clearing an emoji for a server with no entry does nothing and skips the save.
            if (emoji == null || emoji.isEmpty()) return;
            style = new ServerStyle();
            getStyles().put(address, style);
        }
        style.emoji = (emoji == null || emoji.isEmpty()) ? null : emoji;
        if (style.isEmpty()) {
            getStyles().remove(address);
        }
        save();
    }

    public static void setTextScale(String address, Float scale) {
        if (address == null) return;
        ServerStyle style = getStyles().get(address);
        if (style == null) {
            if (scale == null) return;
            style = new ServerStyle();
            getStyles().put(address, style);
        }
        // A null scale clears the override, which can leave the entry empty.
        style.textScale = scale;
        if (style.isEmpty()) {
            getStyles().remove(address);
        }
        save();
    }

    public static void resetStyle(String address) {
        if (address == null) return;
        getStyles().remove(address);
        save();
    }

    /** Parses a hex color string like "#FF5733" to ARGB int. Returns white if invalid. */
    public static int parseColor(String hex) {
        if (hex == null || hex.isEmpty()) return 0xFFFFFFFF;
        try {
            String clean = hex.startsWith("#") ? hex.substring(1) : hex;
            if (clean.length() != 6) return 0xFFFFFFFF;
            // Needs exactly six hex digits after an optional '#', and alpha is forced opaque, e.g.
            // "#FF5733" gives 0xFFFF5733.
            return (int) Long.parseLong(clean, 16) | 0xFF000000;
        } catch (NumberFormatException e) {
            return 0xFFFFFFFF;
        }
    }

    /** Resolves an icon filename inside the custom icons directory; null if no filename is given. */
    public static Path getIconPath(String iconFile) {
        if (iconFile == null || iconFile.isEmpty()) return null;
        return ICONS_DIR.resolve(iconFile);
    }

    /**
     * A missing file, an unreadable file or JSON that reads as null all give an empty map. Errors
     * are printed, not thrown. An unreadable file is first copied to
     * gridded_servers_servers.json.bak, so the next save does not wipe what it held.
     */
    private static Map<String, ServerStyle> load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                Type type = new TypeToken<Map<String, ServerStyle>>() {}.getType();
                Map<String, ServerStyle> loaded = GSON.fromJson(reader, type);
                if (loaded != null) return loaded;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Files.copy(CONFIG_PATH, CONFIG_PATH.resolveSibling("gridded_servers_servers.json.bak"), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception copyError) {
                    copyError.printStackTrace();
                }
            }
        }
        return new HashMap<>();
    }

    /**
     * Rewrites the whole file from the in-memory map. A failed write is only printed, and the
     * in-memory change stays.
     */
    private static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(getStyles(), writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
