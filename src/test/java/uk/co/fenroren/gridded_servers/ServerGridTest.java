/*
 * Opens the multiplayer screen with chosen settings and servers, draws frames and checks the
 * recorded draw operations: tile layout, name styling, tile styles, live status, scrolling and
 * animation, the one-column fallback and a custom icon. TestGame.start empties the game directory
 * and resets the mod's static state, so the tests do not share state. Coordinates are GUI units on
 * the 427 by 240 screen.
 */
package uk.co.fenroren.gridded_servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.util.FormattedCharSequence;

import uk.co.fenroren.gridded_servers.client.config.ServerCustomization;

class ServerGridTest {
    private static final String INSTANT = "{\"animationSpeed\": 0}";

    /**
     * Draws the title screen once, then clicks at x 213, the centre of the 427-wide screen, and y
     * 94, where the tests expect the multiplayer button.
     */
    static TestGame openMultiplayer(String settings, String... servers) throws Exception {
        TestGame game = TestGame.start(settings, servers);
        game.frame();
        game.click(213, 94);
        return game;
    }

    /**
     * The width check keeps only 56-wide draws, the tile size, so draws of the same sprite at
     * other widths are not counted as tiles.
     */
    private static List<GuiGraphicsExtractor.Blit> tiles(GuiGraphicsExtractor frame, String sprite) {
        return TestGame.blits(frame).stream().filter(b -> b.texture().getPath().equals(sprite) && b.w() == 56).toList();
    }

    @Test
    void serversAreDrawnAsTilesFiveToARowWithTheFooterButtonsHidden() throws Exception {
        TestGame game = openMultiplayer(INSTANT, "One", "a:1", "Two", "b:1", "Three", "c:1", "Four", "d:1",
                "Five", "e:1", "Six", "f:1", "Seven", "g:1");
        GuiGraphicsExtractor frame = game.frame();

        List<GuiGraphicsExtractor.Blit> tiles = tiles(frame, "widget/button");
        assertEquals(7, tiles.size());
        // Tiles are 56 wide with a gap of 4, a step of 60. Five columns span 5*56+4*4 = 296, which
        // centres in the 305-wide area from x 63 as 63+(305-296)/2 = 67, as TestGame.tile
        // computes.
        assertEquals(List.of(67, 127, 187, 247, 307, 67, 127), tiles.stream().map(GuiGraphicsExtractor.Blit::x).toList());
        // Seven servers fill one row of five and two tiles of the next; the row step of 82 is the
        // row height plus the gap of 4.
        assertEquals(List.of(33, 33, 33, 33, 33, 115, 115), tiles.stream().map(GuiGraphicsExtractor.Blit::y).toList());
        assertEquals(7, TestGame.blits(frame).stream().filter(b -> b.texture().getPath().endsWith("unknown_server.png")).count());
        List<String> texts = TestGame.texts(frame);
        // The grid footer shortens Direct Connection to Direct Conn. and drops Join Server and
        // Delete; with one column the vanilla labels return.
        assertTrue(texts.containsAll(List.of("One", "Seven", "Add Server", "Direct Conn.", "Refresh", "Back")));
        assertFalse(texts.contains("Join Server"));
        assertFalse(texts.contains("Delete"));
    }

    /** The first styled piece of the first text drawn that starts with the given words. */
    private static FormattedCharSequence.Piece firstPiece(GuiGraphicsExtractor frame, String start) {
        return frame.ops().stream().filter(op -> op instanceof GuiGraphicsExtractor.Text t && t.text().getString().startsWith(start))
                .map(op -> ((GuiGraphicsExtractor.Text) op).text().pieces().get(0)).findFirst().orElseThrow();
    }

    @Test
    void namesFollowTheNameDisplayModeWithColourCodesApplied() throws Exception {
        // Both & and § codes apply: &c makes the text red, 0xFF5555, and §l then adds bold while
        // the red stays, so the Bold piece carries both.
        TestGame game = openMultiplayer("{\"animationSpeed\": 0, \"nameDisplay\": 0}", "&cRed §lBold", "a:1");
        GuiGraphicsExtractor frame = game.frame();
        FormattedCharSequence.Piece red = firstPiece(frame, "Red"), bold = firstPiece(frame, "Bold");
        assertEquals(0xFF5555, red.style().getColor());
        assertFalse(red.style().isBold());
        assertEquals(0xFF5555, bold.style().getColor());
        assertTrue(bold.style().isBold());

        game = openMultiplayer("{\"animationSpeed\": 0, \"nameDisplay\": 2}", "Hidden Name", "a:1");
        assertFalse(TestGame.texts(game.frame()).stream().anyMatch(s -> s.contains("Hidden")));
    }

    @Test
    void eachTileStyleDrawsItsOwnLook() throws Exception {
        TestGame game = openMultiplayer("{\"animationSpeed\": 0, \"useVanillaTexture\": false, \"useBlockGlass\": true,"
                + " \"blockGlassColor\": 15}", "One", "a:1");
        assertTrue(TestGame.blits(game.frame()).stream().anyMatch(b -> b.texture().getPath().equals("textures/block/red_stained_glass.png")));
        assertTrue(tiles(game.frame(), "widget/button").isEmpty());

        game = openMultiplayer("{\"animationSpeed\": 0, \"useVanillaTexture\": false, \"useGlassStyle\": true}", "One", "a:1");
        // The glass style fills the whole tile width, x 67 to 123 (67+56), at alpha 0xA0 over
        // colour 0x333344.
        assertTrue(game.frame().ops().stream().anyMatch(op -> op instanceof GuiGraphicsExtractor.Fill f
                && f.x0() == 67 && f.x1() == 123 && (f.color() >>> 24) == 0xA0 && (f.color() & 0xFFFFFF) == 0x333344));

        game = openMultiplayer("{\"animationSpeed\": 0, \"useVanillaTexture\": false, \"cornerRadius\": 6}", "One", "a:1");
        // With cornerRadius 6 an opaque fill runs from 67+6 = 73 to 123-6 = 117 along the tile's
        // top at y 33, inset by the radius on each side.
        assertTrue(game.frame().ops().stream().anyMatch(op -> op instanceof GuiGraphicsExtractor.Fill f
                && f.x0() == 73 && f.x1() == 117 && f.y0() == 33 && f.color() == 0xFF333344));
    }

    @Test
    void pingIconAndPlayerCountShowWhenHoverInfoOnlyIsOff() throws Exception {
        String address = TestGame.startServer("--players", "Alice,Bob", "--max", "20");
        TestGame game = openMultiplayer("{\"animationSpeed\": 0, \"hoverInfoOnly\": false, \"iconSize\": 16, \"tilePadding\": 24}", "Live", address);
        game.until(() -> ((JoinMultiplayerScreen) game.screen()).getServers().get(0).ping > 0);
        GuiGraphicsExtractor frame = game.frame();
        assertTrue(TestGame.blits(frame).stream().anyMatch(b -> b.texture().getPath().startsWith("server_list/ping_")));
        // The count is cut to the room right of the icon.
        assertTrue(TestGame.texts(frame).contains("2/"));
    }

    @Test
    void manyServersScrollAndTilesAnimateIn() throws Exception {
        String[] servers = new String[40];
        for (int i = 0; i < 20; i++) {
            servers[2 * i] = "S" + i;
            servers[2 * i + 1] = "s" + i + ":1";
        }
        TestGame game = openMultiplayer(null, servers);
        List<GuiGraphicsExtractor.Blit> first = tiles(game.frame(), "widget/button");
        // In the first frame either fewer than ten tiles are drawn or some tile is scaled below
        // full size (pose m00 < 1), as tiles are still animating in.
        assertTrue(first.size() < 10 || first.stream().anyMatch(b -> b.pose().m00() < 1));
        Thread.sleep(1200);
        game.move(400, 20);
        assertEquals(10, tiles(game.frame(), "widget/button").size());

        game.mouseX = 200;
        game.mouseY = 100;
        // mouseX and mouseY are set first so later frames draw with the pointer inside the list;
        // the delta of -10 scrolls down.
        game.mc.onScroll(200, 100, -10);
        List<GuiGraphicsExtractor.Blit> scrolled = tiles(game.frame(), "widget/button");
        // After scrolling, every tile sits above y 115, where the second row began unscrolled, and
        // the last server, S19, is drawn.
        assertTrue(scrolled.stream().allMatch(b -> b.y() < 115));
        assertTrue(TestGame.texts(game.frame()).contains("S19"));
    }

    @Test
    void oneColumnLeavesTheVanillaListAndButtons() throws Exception {
        TestGame game = openMultiplayer("{\"columns\": 1}", "Plain", "a:1");
        List<String> texts = TestGame.texts(game.frame());
        assertTrue(texts.containsAll(List.of("Plain", "Join Server", "Direct Connection", "Edit", "Delete")));
        assertFalse(texts.contains("Direct Conn."));
        assertTrue(tiles(game.frame(), "widget/button").isEmpty());
    }

    @Test
    void aCustomIconFileReplacesTheFavicon() throws Exception {
        TestGame game = TestGame.start("{\"animationSpeed\": 0}", "Iconic", "icon.example:1");
        // TestGame.start empties the game directory, so the icon and the servers JSON must be
        // written after it and before the click that opens the multiplayer screen.
        Files.createDirectories(ServerCustomization.ICONS_DIR);
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", ServerCustomization.ICONS_DIR.resolve("mine.png").toFile());
        Files.writeString(TestGame.CONFIG.resolve("gridded_servers_servers.json"), "{\"icon.example:1\": {\"iconFile\": \"mine.png\"}}");
        game.frame();
        game.click(213, 94);
        GuiGraphicsExtractor.Blit icon = TestGame.blits(game.frame()).stream()
                .filter(b -> b.texture().namespace().equals("gridded_servers")).findFirst().orElseThrow();
        // The custom icon is drawn 32 wide while its texture, read back from the texture manager,
        // stays 16 pixels wide, so the draw scales it.
        assertEquals(32, icon.w());
        assertEquals(16, game.mc.getTextureManager().getTexture(icon.texture()).getPixels().getWidth());
    }
}
