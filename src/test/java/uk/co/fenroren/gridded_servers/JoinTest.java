/*
 * Covers joining a server from the grid, and reaching the grid from the pause screen, against a
 * server started by TestGame. Two clicks on the same tile join its server, and the address is then
 * recorded as recently played.
 */
package uk.co.fenroren.gridded_servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;

import uk.co.fenroren.gridded_servers.client.config.ServerCustomization;

class JoinTest {

    @Test
    void doubleClickingATileJoinsItsServer() throws Exception {
        String address = TestGame.startServer();
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0}", "Other", "localhost:1", "Live", address);
        // Live is the second server given, so it sits in tile 1.
        int[] live = TestGame.tile(1);
        game.click(live[0], live[1]);
        game.click(live[0], live[1]);
        assertInstanceOf(ConnectScreen.class, game.screen());
        // The connect screen closes once the world loads, which leaves no screen open.
        game.until(() -> game.mc.level != null);
        assertNull(game.screen());
        assertEquals("Live", game.mc.level.server().name);
        assertEquals(List.of(address), ServerCustomization.getRecentlyPlayed(null));
    }

    @Test
    void thePauseScreensServerListButtonOpensTheListAndBackReturns() throws Exception {
        String address = TestGame.startServer();
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0}", "Live", address);
        int[] live = TestGame.tile(0);
        game.click(live[0], live[1]);
        game.click(live[0], live[1]);
        // Waits for the world to load and the connect screen to close before Escape can open the
        // pause screen.
        game.until(() -> game.mc.level != null && game.screen() == null);

        game.mc.onKey(KeyEvent.VK_ESCAPE);
        Screen pause = game.screen();
        assertInstanceOf(PauseScreen.class, pause);
        assertTrue(TestGame.texts(game.frame()).contains("Server List"));
        // The pause screen gains a Server List button, found here at (374, 14).
        game.click(374, 14);
        assertInstanceOf(JoinMultiplayerScreen.class, game.screen());
        game.click(379, 217);
        // Back returns to the same pause screen instance instead of the title screen it reaches
        // from the main menu.
        assertSame(pause, game.screen());
    }
}
