package uk.co.fenroren.gridded_servers.client;

import uk.co.fenroren.gridded_servers.client.config.ServerListConfig;

public class PanelState {
    // --- Constants ---
    public static final int PANEL_MARGIN = 4;
    public static final int DEFAULT_PANEL_WIDTH = 180;
    public static final int BOTTOM_AREA_HEIGHT = 68;
    public static final int BUTTON_ROW_HEIGHT = 24;
    public static final int PANEL_X = 4;

    // --- Selection state ---
    public static int selectedIndex = -1;
    /**
     * All indices use -1 for none. They are static, so every screen that reads them shares one
     * state.
     */
    public static int hoveredIndex = -1;
    public static int lastPopulatedIndex = -1;

    // --- Mod-aware accessors ---

    /**
     * Returns the info panel width after GUI scale compensation.
     */
    public static int getPanelWidth() {
        // Returns the compensated width, e.g. 180 at a 3x GUI scale comes back as 120, and never
        // less than 60.
        return ServerListConfig.getInstance().getEffectivePanelWidth();
    }

    /**
     * Computes the panel X position based on the user's side preference.
     */
    public static int getPanelX(int screenWidth) {
        int side = ServerListConfig.getInstance().getPanelSide();
        int pw = getPanelWidth();
        // Bottom (2) and left (0) both start at the left margin. Only right (1) is measured from
        // the screen edge, e.g. width 427 with a 180 panel gives 427 - 180 - 4 = 243.
        if (side == 2) return PANEL_MARGIN; // bottom-left
        return side == 1 ? screenWidth - pw - PANEL_MARGIN : PANEL_MARGIN;
    }

    public static boolean isBottomPanel() {
        return ServerListConfig.getInstance().getPanelSide() == 2;
    }

    /**
     * Returns the height reserved at the bottom of the screen; larger when
     * the panel sits at the bottom.
     */
    public static int getBottomReservedHeight() {
        return isBottomPanel() ? BOTTOM_AREA_HEIGHT : BUTTON_ROW_HEIGHT;
    }

    /**
     * Returns the index of the server currently shown in the info panel.
     * Selection takes priority over hover; returns -1 if neither is active.
     */
    public static int getDisplayedIndex() {
        // Selection wins over hover, so a pinned server stays shown while the pointer moves over
        // others.
        return selectedIndex >= 0 ? selectedIndex : hoveredIndex;
    }

    /** True when a server is pinned via selection OR hovered. */
    public static boolean isPanelVisible() {
        return getDisplayedIndex() >= 0;
    }

    /** Clears the selection, hover and last populated indices. */
    public static void reset() {
        selectedIndex = -1;
        hoveredIndex = -1;
        lastPopulatedIndex = -1;
    }
}
