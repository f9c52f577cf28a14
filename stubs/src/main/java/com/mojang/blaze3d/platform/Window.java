// Stand-in for Mojang's Window: the physical size and the GUI scale (854x480 at scale 2).
package com.mojang.blaze3d.platform;

public class Window {
    private final int screenWidth = 854, screenHeight = 480, guiScale = 2;

    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return screenWidth / guiScale; }
    public int getGuiScaledHeight() { return screenHeight / guiScale; }
}
