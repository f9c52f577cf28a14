// Stand-in for Minecraft's client main: starts the client at the title screen in the stand-in
// window and runs it until the player quits.
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;

public class Main {
    public static void main(String[] args) {
        GameWindow.run(new Minecraft());
    }
}
