/*
 * Checks the bottom dock and the side panel that show a server's details, by hovering, clicking
 * and dragging tiles. Each check reads the text and skin textures that a frame draws. Servers are
 * either started by TestGame.startServer, with their reply set through options, or are localhost
 * ports that cannot be reached. A selected server is shown in preference to a hovered one, until a
 * click on empty space clears the selection.
 */
package uk.co.fenroren.gridded_servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;

class InfoPanelTest {

    /**
     * Waits until the first server has answered a ping and the second has failed, so both the
     * details and the error text are ready.
     */
    private static TestGame pinged(String settings, String... servers) throws Exception {
        TestGame game = ServerGridTest.openMultiplayer(settings, servers);
        JoinMultiplayerScreen screen = (JoinMultiplayerScreen) game.screen();
        game.until(() -> screen.getServers().get(0).ping > 0 && screen.getServers().get(1).ping < 0);
        return game;
    }

    /** The text drawn at the dock's first line, where the shown server's name goes. */
    private static String dockName(GuiGraphicsExtractor frame) {
        // The dock draws the name line at (10, 180); the method returns null when nothing is drawn
        // there.
        return frame.ops().stream().filter(op -> op instanceof GuiGraphicsExtractor.Text t && t.x() == 10 && t.y() == 180)
                .map(op -> ((GuiGraphicsExtractor.Text) op).text().getString()).findFirst().orElse(null);
    }

    @Test
    void hoveringATileShowsItsDetailsInTheBottomDock() throws Exception {
        String address = TestGame.startServer("--motd", "Welcome home", "--version", "1.21.11", "--max", "20",
                "--players", "Alice,Bob");
        TestGame game = pinged("{\"animationSpeed\": 0}", "Home", address, "Gone", "localhost:1");

        // With nothing hovered or selected, the dock shows its prompt.
        assertTrue(TestGame.texts(game.move(400, 20)).contains("Hover or select a server for details"));
        int[] home = TestGame.tile(0);
        GuiGraphicsExtractor frame = game.move(home[0], home[1]);
        List<String> texts = TestGame.texts(frame);
        assertEquals("Home", dockName(frame));
        assertTrue(texts.containsAll(List.of(address, "Welcome home", "Players: 2/20", "Version: 1.21.11")));
        assertTrue(texts.stream().anyMatch(s -> s.matches("Ping: \\d+ms")));
        // Each listed player, here Alice and Bob, draws one head from a skins texture.
        assertEquals(2, TestGame.blits(frame).stream().filter(b -> b.texture().getPath().startsWith("skins/")).count());

        int[] gone = TestGame.tile(1);
        // The unreachable second server shows an error instead of details.
        assertTrue(TestGame.texts(game.move(gone[0], gone[1])).contains("Can't connect to server"));
    }

    @Test
    void aSelectedServerStaysShownWhileAnotherIsHovered() throws Exception {
        TestGame game = pinged("{\"animationSpeed\": 0}", "Home", TestGame.startServer(), "Gone", "localhost:1");
        int[] home = TestGame.tile(0), gone = TestGame.tile(1);
        assertEquals("Gone", dockName(game.move(gone[0], gone[1])));
        // Clicking Home pins it, so hovering Gone no longer changes the dock.
        game.click(home[0], home[1]);
        assertEquals("Home", dockName(game.move(gone[0], gone[1])));
        // A click on empty space at (400, 150) clears the selection, and hovering shows Gone
        // again.
        game.click(400, 150);
        assertEquals("Gone", dockName(game.move(gone[0], gone[1])));
    }

    @Test
    void aReopenedListStartsWithNoPinnedServer() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0}", "Alpha", "localhost:1", "Bravo", "localhost:2");
        int[] alpha = TestGame.tile(0), bravo = TestGame.tile(1);
        game.click(alpha[0], alpha[1]);
        // Escape leaves the list, and (213, 94) opens it again from the screen left behind.
        game.mc.onKey(KeyEvent.VK_ESCAPE);
        game.click(213, 94);
        assertEquals("Bravo", dockName(game.move(bravo[0], bravo[1])));
    }

    @Test
    void afterADragThePanelShowsTheDraggedServer() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0}", "Alpha", "localhost:1", "Bravo", "localhost:2");
        game.drag(TestGame.tile(0), TestGame.tile(1));
        // The dragged server stays shown even with the pointer on empty space.
        assertEquals("Alpha", dockName(game.move(400, 20)));
    }

    @Test
    void theSidePanelListsTheOnlinePlayersWithHeads() throws Exception {
        String address = TestGame.startServer("--players", "Alice,Bob");
        TestGame game = pinged("{\"animationSpeed\": 0, \"panelSide\": 1}", "Home", address, "Gone", "localhost:1");
        int[] home = TestGame.tile(0);
        GuiGraphicsExtractor frame = game.move(home[0], home[1]);
        assertTrue(TestGame.texts(frame).containsAll(List.of("Online:", "Alice", "Bob")));
        List<GuiGraphicsExtractor.Blit> heads = TestGame.blits(frame).stream().filter(b -> b.texture().getPath().startsWith("skins/")).toList();
        assertEquals(2, heads.size());
        // On the 427-wide screen, the first head starts at x 243 or further right, within a
        // 180-wide right-hand panel with a 4-pixel margin.
        assertTrue(heads.get(0).x() >= 427 - 180 - 4);
    }
}
