/*
 * Shares drag, star-button and click-timing state as static fields. reset clears only the drag
 * fields and leaves the header height, star button and click tracking untouched. isDoubleClick
 * both tests and records the click, so it must run once per click. Calling it a second time for
 * the same click would report a double click.
 */
package uk.co.fenroren.gridded_servers.client;

public class DragState {
    public static int dragFromIndex = -1;
    public static int dragToIndex = -1;
    public static boolean isDragging = false;
    public static int cachedHeaderHeight = 0;

    // Star button position and size
    public static int starIndex = -1;
    public static int starX, starY, starSize;

    // Double-click tracking
    public static long lastClickTime = 0;
    public static int lastClickIndex = -1;
    private static final long DOUBLE_CLICK_MS = 500;

    public static boolean isDoubleClick(int index) {
        long now = System.currentTimeMillis();
        // A double click needs the same non-negative index within 500 ms, e.g. clicks on index 2
        // at 1000 and 1400 ms give true.
        boolean dbl = index >= 0 && index == lastClickIndex && (now - lastClickTime) < DOUBLE_CLICK_MS;
        lastClickTime = now;
        lastClickIndex = index;
        return dbl;
    }

    public static void reset() {
        dragFromIndex = -1;
        dragToIndex = -1;
        isDragging = false;
    }
}
