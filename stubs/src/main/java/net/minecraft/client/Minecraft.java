// Stand-in for Minecraft's client: the singleton with the open screen, the font, the world the
// player is in (if any) and the managers. The stand-in window (or a test) drives it: input
// events, then one frame at a time.
package net.minecraft.client;

import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Font font = new Font();
    public final Gui gui;
    public ClientLevel level;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private int heldButton = -1;
    private double lastX, lastY;
    private long lastClickTime;
    private int lastClickButton = -1;

    /** Starts the client at the title screen; it becomes the one instance. */
    public Minecraft() {
        instance = this;
        gameDirectory = FabricLoader.getInstance().getGameDir();
        gui = new Gui(this);
        gui.setScreen(new TitleScreen());
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public SkinManager getSkinManager() { return skinManager; }

    /** Runs a task on the game thread at the start of the next frame. */
    public void execute(Runnable task) { tasks.add(task); }

    public void disconnect(Screen next, boolean keepResourcePacks) {
        if (level != null) level.close();
        level = null;
        gui.setScreen(next);
    }

    public void stop() { running = false; }

    public boolean isRunning() { return running; }

    /** Runs the queued tasks, ticks the screen and records one frame, mouse in GUI coordinates. */
    public GuiGraphicsExtractor runFrame(int mouseX, int mouseY) {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (level != null) {
            int w = window.getGuiScaledWidth(), h = window.getGuiScaledHeight();
            graphics.fill(0, 0, w, h, 0xFF78A7FF);
            graphics.fill(0, h * 2 / 3, w, h, 0xFF5D9B3A);
            graphics.text(font, "In game on " + level.server().name + " (" + level.server().ip + ")", 8, 8, 0xFFFFFFFF, true);
            graphics.text(font, "Press Esc for the game menu", 8, 20, 0xFFFFFFFF, true);
        }
        screen = gui.screen();
        if (screen != null) screen.extractRenderState(graphics, mouseX, mouseY, 1.0f);
        graphics.extractTooltip(font);
        return graphics;
    }

    /** A press within 250 ms of the last press of the same button is a double click. */
    public void onMouseButton(double x, double y, int button, boolean pressed) {
        lastX = x;
        lastY = y;
        Screen screen = gui.screen();
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        if (pressed) {
            long now = System.currentTimeMillis();
            boolean doubleClick = button == lastClickButton && now - lastClickTime < 250;
            lastClickTime = now;
            lastClickButton = button;
            heldButton = button;
            if (screen != null) screen.mouseClicked(event, doubleClick);
        } else {
            heldButton = -1;
            if (screen != null) screen.mouseReleased(event);
        }
    }

    /** Moving with a button held is a drag. */
    public void onMouseMove(double x, double y) {
        Screen screen = gui.screen();
        if (heldButton >= 0 && screen != null) {
            screen.mouseDragged(new MouseButtonEvent(x, y, heldButton), x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;
    }

    public void onScroll(double x, double y, double amount) {
        Screen screen = gui.screen();
        if (screen != null) screen.mouseScrolled(x, y, amount);
    }

    /** Key codes are those of java.awt.event.KeyEvent; Esc in game opens the pause screen. */
    public void onKey(int keyCode) {
        Screen screen = gui.screen();
        if (screen != null) {
            screen.keyPressed(keyCode);
        } else if (keyCode == KeyEvent.VK_ESCAPE && level != null) {
            gui.setScreen(new PauseScreen());
        }
    }

    public void onChar(char c) {
        Screen screen = gui.screen();
        if (screen != null) screen.charTyped(c);
    }
}
