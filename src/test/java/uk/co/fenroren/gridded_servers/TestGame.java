package uk.co.fenroren.gridded_servers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.server.StandInServer;

import uk.co.fenroren.gridded_servers.client.ContextMenuState;
import uk.co.fenroren.gridded_servers.client.DragState;
import uk.co.fenroren.gridded_servers.client.PanelState;
import uk.co.fenroren.gridded_servers.client.config.ServerCustomization;
import uk.co.fenroren.gridded_servers.client.config.ServerListConfig;

/**
 * Drives the woven stand-in game as a player does: mouse and keys in GUI coordinates, one frame at
 * a time, each frame's drawing read back from its record.
 */
final class TestGame {
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir();

    final Minecraft mc;
    int mouseX = -1, mouseY = -1;

    private TestGame() {
        mc = new Minecraft();
    }

    /**
     * Starts a fresh client at the title screen: the given settings JSON (null for none), the
     * given servers saved as name, address pairs, and every static state of the mod cleared.
     */
    static TestGame start(String settingsJson, String... servers) throws Exception {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        Files.createDirectories(gameDir);
        try (Stream<Path> files = Files.walk(gameDir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                if (!p.equals(gameDir)) Files.delete(p);
            }
        }
        Files.createDirectories(CONFIG);
        if (settingsJson != null) Files.writeString(CONFIG.resolve("gridded_servers.json"), settingsJson);
        TestGame game = restart();
        ServerList list = new ServerList(game.mc);
        for (int i = 0; i + 1 < servers.length; i += 2) {
            list.add(new ServerData(servers[i], servers[i + 1], ServerData.Type.OTHER), false);
        }
        list.save();
        return game;
    }

    /** Starts the client again on the files left by the last one, as a restarted game does. */
    static TestGame restart() throws Exception {
        setStatic(ServerListConfig.class, "INSTANCE", null);
        setStatic(ServerCustomization.class, "styles", null);
        PanelState.reset();
        DragState.reset();
        DragState.lastClickIndex = -1;
        DragState.starIndex = -1;
        ContextMenuState.close();
        return new TestGame();
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts a stand-in server on a free port and returns its address. */
    static String startServer(String... options) throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        String[] args = new String[options.length + 1];
        args[0] = String.valueOf(port);
        System.arraycopy(options, 0, args, 1, options.length);
        Thread thread = new Thread(() -> {
            try {
                StandInServer.main(args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try (Socket ignored = new Socket("localhost", port)) {
                return "localhost:" + port;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(20);
            }
        }
    }

    Screen screen() {
        return mc.gui.screen();
    }

    GuiGraphicsExtractor frame() {
        return mc.runFrame(mouseX, mouseY);
    }

    /** Runs frames until the condition holds, failing after five seconds. */
    void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            frame();
            Thread.sleep(20);
        }
    }

    GuiGraphicsExtractor move(int x, int y) {
        mouseX = x;
        mouseY = y;
        mc.onMouseMove(x, y);
        return frame();
    }

    void press(int x, int y, int button) {
        move(x, y);
        mc.onMouseButton(x, y, button, true);
        mc.onMouseButton(x, y, button, false);
        frame();
    }

    void click(int x, int y) {
        press(x, y, 0);
    }

    void rightClick(int x, int y) {
        press(x, y, 1);
    }

    void drag(int[] from, int[] to) {
        move(from[0], from[1]);
        mc.onMouseButton(from[0], from[1], 0, true);
        mc.onMouseMove(to[0], to[1]);
        mc.onMouseButton(to[0], to[1], 0, false);
        move(to[0], to[1]);
    }

    void type(String text) {
        for (char c : text.toCharArray()) mc.onChar(c);
    }

    /** The centre of grid tile i, laid out as the list is on the 427 x 240 screen. */
    static int[] tile(int i) {
        ServerListConfig cfg = ServerListConfig.getInstance();
        int size = cfg.getEffectiveTileSize(), gap = cfg.getEffectiveTileGap(), columns = cfg.getColumns();
        int startX = 63 + (305 - (columns * size + (columns - 1) * gap)) / 2;
        return new int[] {startX + (i % columns) * (size + gap) + size / 2, 33 + (i / columns) * (cfg.getEffectiveRowHeight() + gap) + size / 2};
    }

    /** Every text drawn in the frame, in order. */
    static List<String> texts(GuiGraphicsExtractor frame) {
        List<String> out = new ArrayList<>();
        for (GuiGraphicsExtractor.Op op : frame.ops()) {
            if (op instanceof GuiGraphicsExtractor.Text t) out.add(t.text().getString());
        }
        return out;
    }

    /** The texture and sprite draws of the frame. */
    static List<GuiGraphicsExtractor.Blit> blits(GuiGraphicsExtractor frame) {
        List<GuiGraphicsExtractor.Blit> out = new ArrayList<>();
        for (GuiGraphicsExtractor.Op op : frame.ops()) {
            if (op instanceof GuiGraphicsExtractor.Blit b) out.add(b);
        }
        return out;
    }
}
