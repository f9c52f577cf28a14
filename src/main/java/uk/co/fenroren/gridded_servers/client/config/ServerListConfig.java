package uk.co.fenroren.gridded_servers.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import uk.co.fenroren.gridded_servers.client.PanelState;

/**
 * User preferences for the server list overlay.
 * Stored in the config directory as gridded_servers.json via Gson.
 */
public class ServerListConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("gridded_servers.json");

    /**
     * Created lazily by getInstance. It is static, so Gson neither writes nor reads it.
     */
    private static ServerListConfig INSTANCE;
    public static final int DEFAULT_ICON_SIZE = 32;
    private static final int TILE_GAP = 4;

    public enum Preset {
        //                                  name            cols sz  pad  rad  vanilla glass  blockGlass hoverInfo nameDisplay
        VANILLA      ("Vanilla",            5, 32,  12,   0, true,  false, false, true, 1),
        SHOWCASE     ("Showcase",           3, 64,  20,  12, false, false, false, true, 1),
        CLEAN        ("Clean",              6, 32,   6,   4, false, false, false, true, 2),
        GLASS        ("Glass",              4, 48,  12,  12, false, true,  false, true, 1),
        VANILLA_GLASS("Vanilla Glass",      5, 32,  12,   0, false, false, true,  true, 1);

        public final String displayName;
        public final int columns, iconSize, tilePadding, cornerRadius;
        public final boolean useVanillaTexture, useGlassStyle, useBlockGlass, hoverInfoOnly;
        public final int nameDisplay;
        Preset(String displayName, int columns, int iconSize, int tilePadding, int cornerRadius,
               boolean useVanillaTexture, boolean useGlassStyle, boolean useBlockGlass, boolean hoverInfoOnly, int nameDisplay) {
            this.displayName = displayName;
            this.columns = columns;
            this.iconSize = iconSize;
            this.tilePadding = tilePadding;
            this.cornerRadius = cornerRadius;
            this.useVanillaTexture = useVanillaTexture;
            this.useGlassStyle = useGlassStyle;
            this.useBlockGlass = useBlockGlass;
            this.hoverInfoOnly = hoverInfoOnly;
            this.nameDisplay = nameDisplay;
        }
    }

    // Display names and texture ids of the block glass colors
    public static final String[] BLOCK_GLASS_NAMES = {
        "Clear", "White", "Orange", "Magenta", "Light Blue", "Yellow", "Lime", "Pink",
        "Gray", "Light Gray", "Cyan", "Purple", "Blue", "Brown", "Green", "Red", "Black"
    };
    /**
     * Indexed by blockGlassColor (0-16) in the same order as BLOCK_GLASS_NAMES. Both arrays must
     * stay 17 entries long to match that clamp.
     */
    public static final String[] BLOCK_GLASS_TEXTURES = {
        "glass", "white_stained_glass", "orange_stained_glass", "magenta_stained_glass",
        "light_blue_stained_glass", "yellow_stained_glass", "lime_stained_glass", "pink_stained_glass",
        "gray_stained_glass", "light_gray_stained_glass", "cyan_stained_glass", "purple_stained_glass",
        "blue_stained_glass", "brown_stained_glass", "green_stained_glass", "red_stained_glass",
        "black_stained_glass"
    };

    public enum ColorPreset {
        DEFAULT   ("Default",   "#333344", "#1E1E2E"),
        MIDNIGHT  ("Midnight",  "#2A3A6B", "#111833"),
        CRIMSON   ("Crimson",   "#6B2A2A", "#331111"),
        EMERALD   ("Emerald",   "#2A6B3A", "#113318"),
        AMETHYST  ("Amethyst",  "#5A2A6B", "#281133"),
        SUNSET    ("Sunset",    "#6B4A2A", "#332211"),
        ARCTIC    ("Arctic",    "#3A5A6B", "#182833"),
        ROSE      ("Rose",      "#6B3A5A", "#331828"),
        BLACK     ("Black",     "#444444", "#111111"),
        WHITE     ("White",     "#AAAAAA", "#E0E0E0"),
        GLASS     ("Glass",     "#5577AA", "#1A2540");

        public final String displayName, borderColor, innerColor;
        ColorPreset(String displayName, String borderColor, String innerColor) {
            this.displayName = displayName;
            this.borderColor = borderColor;
            this.innerColor = innerColor;
        }
    }

    // Defaults: Vanilla preset
    private int columns = 5;
    /**
     * Gson builds the object through the no-argument constructor, so these initial values stay in
     * place for any key missing from the JSON.
     */
    private int iconSize = DEFAULT_ICON_SIZE;
    private int cornerRadius = 0;
    private int tilePadding = 12;
    private String borderColor = "#333344";
    private String innerColor = "#1E1E2E";
    private boolean useVanillaTexture = true;
    private boolean useGlassStyle = false;
    private boolean useBlockGlass = false;
    private int blockGlassColor = 0; // 0 = clear glass, 1-16 = stained colors
    private boolean hoverInfoOnly = true;
    private int nameDisplay = 1;

    // Info panel settings
    private int panelSide = 2;          // 0=Left, 1=Right, 2=Bottom
    private int panelWidth = PanelState.DEFAULT_PANEL_WIDTH;
    private boolean showStatusDot = true;
    private int animationSpeed = 7;     // 0=instant, 1=slow, 10=fast

    public static ServerListConfig getInstance() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    // --- Getters ---

    public int getColumns() { return columns; }
    /**
     * Setters clamp instead of rejecting, e.g. setColumns(0) stores 1 and setColumns(12) stores
     * 10.
     */
    public void setColumns(int columns) { this.columns = Math.max(1, Math.min(10, columns)); }

    public int getCornerRadius() { return cornerRadius; }
    public void setCornerRadius(int cornerRadius) { this.cornerRadius = Math.max(0, Math.min(12, cornerRadius)); }

    public int getTilePadding() { return tilePadding; }
    public void setTilePadding(int tilePadding) { this.tilePadding = Math.max(4, Math.min(24, tilePadding)); }

    public String getBorderColor() { return borderColor; }
    /**
     * Null falls back to the Default color preset values.
     */
    public void setBorderColor(String borderColor) { this.borderColor = borderColor != null ? borderColor : "#333344"; }

    public String getInnerColor() { return innerColor; }
    public void setInnerColor(String innerColor) { this.innerColor = innerColor != null ? innerColor : "#1E1E2E"; }

    public boolean isUseVanillaTexture() { return useVanillaTexture; }
    public void setUseVanillaTexture(boolean v) { this.useVanillaTexture = v; }

    public boolean isUseGlassStyle() { return useGlassStyle; }
    public void setUseGlassStyle(boolean v) { this.useGlassStyle = v; }

    public boolean isUseBlockGlass() { return useBlockGlass; }
    public void setUseBlockGlass(boolean v) { this.useBlockGlass = v; }

    public int getBlockGlassColor() { return blockGlassColor; }
    public void setBlockGlassColor(int v) { this.blockGlassColor = Math.max(0, Math.min(16, v)); }

    public int getIconSize() { return iconSize; }
    public void setIconSize(int iconSize) { this.iconSize = Math.max(16, Math.min(64, iconSize)); }

    public boolean isHoverInfoOnly() { return hoverInfoOnly; }
    public void setHoverInfoOnly(boolean v) { this.hoverInfoOnly = v; }

    /** Name label display mode (0-2); 1 places the label below the tile */
    public int getNameDisplay() { return nameDisplay; }
    public void setNameDisplay(int v) { this.nameDisplay = Math.max(0, Math.min(2, v)); }

    /** Info panel side: 0=Left, 1=Right, 2=Bottom */
    public int getPanelSide() { return panelSide; }
    public void setPanelSide(int v) { this.panelSide = Math.max(0, Math.min(2, v)); }

    /** Info panel width in pixels (100-300) */
    public int getPanelWidth() { return panelWidth; }
    public void setPanelWidth(int v) { this.panelWidth = Math.max(100, Math.min(300, v)); }

    /** Whether the status dot is shown */
    public boolean isShowStatusDot() { return showStatusDot; }
    public void setShowStatusDot(boolean v) { this.showStatusDot = v; }

    /** Animation speed: 0=instant, 1=slow, 10=fast */
    public int getAnimationSpeed() { return animationSpeed; }
    public void setAnimationSpeed(int v) { this.animationSpeed = Math.max(0, Math.min(10, v)); }

    /** Per-tile animation duration in ms (0 for instant) */
    public long getAnimDurationMs() {
        if (animationSpeed == 0) return 0;
        // Linear from 505 ms at speed 1 down to 100 ms at speed 10. For example, speed 7 gives 550
        // - 315 = 235 ms.
        return 550 - animationSpeed * 45L;
    }

    /** Inter-tile stagger cascade in ms (0 for instant) */
    public long getAnimStaggerMs() {
        if (animationSpeed == 0) return 0;
        // The cast truncates, e.g. speed 7 gives 87 - 50.4 = 36.6, so 36 ms. Speed 1 gives 79 ms
        // and speed 10 gives 15 ms.
        return (long)(87 - animationSpeed * 7.2);
    }

    // --- Preset / Color Preset Application ---

    public void applyPreset(Preset preset) {
        // Goes through the setters so the clamps still apply. Colors, block glass color and info
        // panel settings are left as they are.
        setColumns(preset.columns);
        setIconSize(preset.iconSize);
        setTilePadding(preset.tilePadding);
        setCornerRadius(preset.cornerRadius);
        setUseVanillaTexture(preset.useVanillaTexture);
        setUseGlassStyle(preset.useGlassStyle);
        setUseBlockGlass(preset.useBlockGlass);
        setHoverInfoOnly(preset.hoverInfoOnly);
        setNameDisplay(preset.nameDisplay);
    }

    public void applyColorPreset(ColorPreset cp) {
        setBorderColor(cp.borderColor);
        setInnerColor(cp.innerColor);
    }

    /** Returns border color as [r, g, b] (0-255 each) */
    public int[] getBorderRGB() { return hexToRGB(borderColor); }
    /** Returns inner color as [r, g, b] (0-255 each) */
    public int[] getInnerRGB() { return hexToRGB(innerColor); }

    /** Sets border color from RGB values (0-255). Persisted as hex. */
    public void setBorderColorRGB(int r, int g, int b) { borderColor = rgbToHex(r, g, b); }
    /** Sets inner color from RGB values (0-255). Persisted as hex. */
    public void setInnerColorRGB(int r, int g, int b) { innerColor = rgbToHex(r, g, b); }

    // --- Layout helpers ---

    /** Tile size: icon plus padding on both sides */
    public int getTileSize() { return iconSize + 2 * tilePadding; }

    /** Tile box height */
    public int getTileHeight() { return getTileSize(); }

    /** Horizontal / vertical gap between tiles */
    public int getTileGap() { return TILE_GAP; }

    /** Total row height including name label below tile (only in "below" mode) */
    public int getRowHeight() {
        // In mode 1 the row adds 22 pixels for the label, e.g. icon 32 with padding 12 gives 56 +
        // 22 = 78.
        if (nameDisplay == 1) return getTileSize() + 22;
        return getTileSize();
    }

    // --- Static conversion helper ---

    /** Converts hex string (#RRGGBB) to ARGB int (0xAARRGGBB) */
    public static int parseHexColor(String hex) {
        // There is no length check, so "FFF" gives 0xFF000FFF and alpha is always forced opaque.
        // Eight digits above 7FFFFFFF overflow int, and like empty or non-hex input they return
        // the fallback.
        if (hex == null || hex.isEmpty()) return 0xFF1E1E2E;
        if (hex.startsWith("#")) hex = hex.substring(1);
        try {
            int rgb = Integer.parseInt(hex, 16);
            return 0xFF000000 | (rgb & 0x00FFFFFF);
        } catch (NumberFormatException e) {
            return 0xFF1E1E2E;
        }
    }

    /** Converts hex string (#RRGGBB) to [r, g, b] array (0-255 each) — static version */
    public static int[] hexToRGBStatic(String hex) {
        return hexToRGB(hex);
    }

    // --- Private helpers ---

    /** Converts hex string (#RRGGBB) to [r, g, b] array (0-255 each) */
    private static int[] hexToRGB(String hex) {
        // Parses like parseHexColor, and only the low six hex digits end up in the channels.
        if (hex == null || hex.isEmpty()) return new int[]{0x1E, 0x1E, 0x2E};
        if (hex.startsWith("#")) hex = hex.substring(1);
        try {
            int rgb = Integer.parseInt(hex, 16);
            return new int[]{(rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF};
        } catch (NumberFormatException e) {
            return new int[]{0x1E, 0x1E, 0x2E};
        }
    }

    /** Converts r, g, b (0-255 each) to hex string "#RRGGBB" */
    private static String rgbToHex(int r, int g, int b) {
        // Clamping keeps each channel to exactly two hex digits in the output.
        r = Math.max(0, Math.min(255, r));
        g = Math.max(0, Math.min(255, g));
        b = Math.max(0, Math.min(255, b));
        return String.format("#%02X%02X%02X", r, g, b);
    }

    // --- DPI / scale compensation ---

    /**
     * Returns a multiplier that compensates for GUI scale differences.
     * At 2× scale (baseline) returns 1.0. At higher scales it decreases,
     * making all visual elements proportionally smaller so they occupy
     * roughly the same on-screen pixels regardless of the GUI scale setting.
     */
    public static float getScaleCompensation() {
        // Any exception, or no client window yet, leaves sizes unscaled at 1.0.
        try {
            var mc = Minecraft.getInstance();
            if (mc == null || mc.getWindow() == null) return 1.0f;
            int scaledW = mc.getWindow().getGuiScaledWidth();
            // Integer ratio of physical to scaled width, never below 1. A scaled width of 0
            // assumes the 2x baseline. For example, 3840 / 1280 gives 3, and the compensation is
            // 2/3.
            int currentScale = (scaledW > 0)
                    ? Math.max(1, mc.getWindow().getScreenWidth() / scaledW) : 2;
            return 2.0f / currentScale;
        } catch (Exception e) {
            return 1.0f;
        }
    }

    /** Proportional getters that apply DPI compensation for rendering. */
    public int getEffectiveIconSize()     { return Math.max(8, Math.round(iconSize * getScaleCompensation())); }
    /**
     * Minimums keep elements visible at high scales. At 2/3, an icon of 32 becomes 21 and padding
     * of 12 becomes 8.
     */
    public int getEffectiveTilePadding()  { return Math.max(1, Math.round(tilePadding * getScaleCompensation())); }
    public int getEffectiveCornerRadius() { return Math.max(0, Math.round(cornerRadius * getScaleCompensation())); }
    public int getEffectiveTileSize()     { return getEffectiveIconSize() + 2 * getEffectiveTilePadding(); }
    public int getEffectiveTileGap()      { return Math.max(1, Math.round(TILE_GAP * getScaleCompensation())); }

    public int getEffectiveRowHeight() {
        // The label row shrinks with scale but never below 10 pixels.
        if (nameDisplay == 1) return getEffectiveTileSize() + Math.max(10, Math.round(22f * getScaleCompensation()));
        return getEffectiveTileSize();
    }

    /** Effective text scale — "small" text that compensates for GUI scale. */
    public float getEffectiveTextScale()  { return 0.75f * getScaleCompensation(); }

    /** Effective info panel width after DPI compensation. */
    public int getEffectivePanelWidth()   { return Math.max(60, Math.round(panelWidth * getScaleCompensation())); }

    // --- Load / Save ---

    private static ServerListConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                ServerListConfig config = GSON.fromJson(reader, ServerListConfig.class);
                if (config != null) {
                    // Gson sets fields directly and bypasses the setters, so loaded values are
                    // passed back through them to restore the clamps and null-color fallbacks.
                    config.setColumns(config.columns);
                    config.setIconSize(config.iconSize);
                    config.setCornerRadius(config.cornerRadius);
                    config.setTilePadding(config.tilePadding);
                    config.setBorderColor(config.borderColor);
                    config.setInnerColor(config.innerColor);
                    config.setNameDisplay(config.nameDisplay);
                    config.setPanelWidth(config.panelWidth);
                    config.setBlockGlassColor(config.blockGlassColor);
                    config.setPanelSide(config.panelSide);
                    config.setAnimationSpeed(config.animationSpeed);
                    return config;
                }
            } catch (Exception e) {
                // A missing, empty or unreadable file yields the defaults. Errors are printed, not
                // thrown. An unreadable file is first copied to gridded_servers.json.bak, so the
                // next save does not wipe what it held.
                e.printStackTrace();
                try {
                    Files.copy(CONFIG_PATH, CONFIG_PATH.resolveSibling("gridded_servers.json.bak"), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception copyError) {
                    copyError.printStackTrace();
                }
            }
        }
        return new ServerListConfig();
    }

    public void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                // Writes every instance field. Gson skips the static constants and INSTANCE.
                GSON.toJson(this, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
