/*
 * Marks one server favourite, joins another so it counts as recently played, returns to the title
 * screen and checks that only those two show there, with a hover label, and that clicking the
 * favourite connects and puts it first in the recent list.
 */
package uk.co.fenroren.gridded_servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConnectScreen;

import uk.co.fenroren.gridded_servers.client.config.ServerCustomization;

class TitleFavouritesTest {

    @Test
    void favouritesThenRecentlyJoinedServersShowOnTheTitleScreen() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0}", "Fav", "fav:1", "Plain", "plain:1",
                "Joined", "localhost:1");
        ServerCustomization.setFavorite("fav:1", true);
        int[] joined = TestGame.tile(2);
        // Clicking the same tile twice joins it; nothing answers at localhost:1, so the connection
        // fails.
        game.click(joined[0], joined[1]);
        game.click(joined[0], joined[1]);
        game.until(() -> TestGame.texts(game.frame()).contains("Failed to connect to the server"));
        // These two clicks leave the failure screen and then the multiplayer screen, back to the
        // title screen.
        game.click(213, 202);
        game.click(379, 217);

        // Two tiles of 56 with a gap of 4 start at x 155; the row sits at y 160.
        GuiGraphicsExtractor frame = game.move(183, 188);
        List<String> texts = TestGame.texts(frame);
        assertTrue(texts.containsAll(List.of("Fav", "Joined", "Recents", "Fav - Click to connect")));
        assertTrue(texts.stream().noneMatch(s -> s.equals("Plain")));
        assertEquals(2, frame.ops().stream().filter(op -> op instanceof GuiGraphicsExtractor.Fill f
                && f.x1() - f.x0() == 2 && f.y1() - f.y0() == 2 && f.color() == 0xFF888888).count());

        game.click(183, 188);
        assertInstanceOf(ConnectScreen.class, game.screen());
        assertEquals("fav:1", ServerCustomization.getRecentlyPlayed(null).get(0));
    }
}
