/*
 * Holds the state of one server context menu in static fields, along with its fixed layout sizes
 * and option tables. open records the screen position, server address and index, and clears any
 * submenu. close sets the address and submenu back to null and the index to -1. The layout helpers
 * compute the main menu's pixel box: three action items, a separator gap, then five custom items.
 * They also map between a logical item index and a y position in both directions.
 */
package uk.co.fenroren.gridded_servers.client;

public class ContextMenuState {
    public static boolean visible = false;
    public static int menuX, menuY;
    public static String serverAddress;
    /**
     * -1 means no server; close restores it.
     */
    public static int serverIndex = -1;
    public static String submenu = null;

    // Layout constants
    public static final int ITEM_HEIGHT = 16;
    public static final int MENU_WIDTH = 90;
    public static final int MENU_PAD = 3;
    public static final int SEPARATOR_HEIGHT = 5;

    // Main menu items
    public static final int ACTION_ITEM_COUNT = 3; // Join Server, Edit Server, Delete Server
    public static final int CUSTOM_ITEM_COUNT = 5; // Color, Text Size, Emoji, Reset, Settings
    /**
     * Eight items in all: logical indices 0-2 are the action items and 3-7 are the custom items.
     */
    public static final int MAIN_ITEM_COUNT = ACTION_ITEM_COUNT + CUSTOM_ITEM_COUNT;

    public static final String[] ACTION_ITEMS = {
        "Join Server", "Edit Server", "Delete Server"
    };
    public static final String[] CUSTOM_ITEMS = {
        "Color", "Text Size", "Emoji", "Reset", "Settings..."
    };

    // Color options
    public static final String[] COLOR_VALUES = {
        "#4466CC", "#CC4444", "#44CC55", "#9944CC", "#CC8833", "#44AACC", "#CC44AA", "#5555FF"
    };
    public static final String[] COLOR_NAMES = {
        "Blue", "Red", "Green", "Purple", "Orange", "Cyan", "Pink", "Indigo"
    };

    // Size options
    public static final String[] SIZE_NAMES = {"Small", "Normal", "Large"};
    public static final float[] SIZE_VALUES = {0.5f, 0.75f, 1.0f};

    // Emoji options
    public static final String[] EMOJI_OPTIONS = {
        "★", "♥", "♦", "♣", "♠", "●", "◆", "■", "▲",
        "☀", "☁", "⚡", "⚔", "☠", "♛", "⚙", "✦", "◉", "✶", "✸"
    };

    public static void open(int x, int y, String address, int index) {
        visible = true;
        menuX = x;
        menuY = y;
        serverAddress = address;
        serverIndex = index;
        submenu = null;
    }

    public static void close() {
        visible = false;
        serverAddress = null;
        serverIndex = -1;
        submenu = null;
    }

    public static boolean isOpen() {
        return visible;
    }

    /**
     * Adds the top and bottom padding, both item groups and the separator: 3 + 3*16 + 5 + 5*16 + 3
     * = 139 pixels.
     */
    public static int getMainMenuHeight() {
        return MENU_PAD + ACTION_ITEM_COUNT * ITEM_HEIGHT + SEPARATOR_HEIGHT +
                CUSTOM_ITEM_COUNT * ITEM_HEIGHT + MENU_PAD;
    }

    public static int getMainMenuWidth() {
        // Padding on both sides: 90 + 2*3 = 96 pixels.
        return MENU_WIDTH + MENU_PAD * 2;
    }

    // Returns Y position for a main-menu logical item index (accounts for separator gap)
    public static int getItemY(int menuTop, int logicalIndex) {
        int y = menuTop + MENU_PAD + logicalIndex * ITEM_HEIGHT;
        // Custom items sit below the separator, e.g. index 3 with menuTop 0 gives 0 + 3 + 48 + 5 =
        // 56.
        if (logicalIndex >= ACTION_ITEM_COUNT) y += SEPARATOR_HEIGHT;
        return y;
    }

    // Maps mouseY to logical item index in the main menu, or -1 if on separator/outside
    public static int getItemAtY(int menuTop, double mouseY) {
        // Measured from the top of the first item, so the top padding yields -1.
        double relY = mouseY - menuTop - MENU_PAD;
        if (relY < 0) return -1;
        int actionEnd = ACTION_ITEM_COUNT * ITEM_HEIGHT;
        if (relY < actionEnd) {
            // For example, relY 20 falls in the second 16-pixel row, giving index 1.
            return (int)(relY / ITEM_HEIGHT);
        }
        double customStart = actionEnd + SEPARATOR_HEIGHT;
        // relY from 48 up to (not including) 53 is the separator gap between the two groups.
        if (relY < customStart) return -1; // on separator
        double customRel = relY - customStart;
        if (customRel < 0) return -1;
        int customIdx = (int)(customRel / ITEM_HEIGHT);
        // Anything at or past relY 53 + 80 = 133 is below the last custom item.
        if (customIdx >= CUSTOM_ITEM_COUNT) return -1;
        return ACTION_ITEM_COUNT + customIdx;
    }

    public static String getItemLabel(int logicalIndex) {
        // Indices below 0 or above 7 fall outside both arrays and throw.
        if (logicalIndex < ACTION_ITEM_COUNT) return ACTION_ITEMS[logicalIndex];
        return CUSTOM_ITEMS[logicalIndex - ACTION_ITEM_COUNT];
    }
}
