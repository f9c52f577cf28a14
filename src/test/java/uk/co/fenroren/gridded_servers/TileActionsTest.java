/*
 * Opens a grid of servers and drives the tiles with the mouse: dragging one tile onto another and
 * clicking the favourite star. Results are checked in the saved server list read from disk, in the
 * screen's servers and list entries, and in the mod's servers JSON.
 */
package uk.co.fenroren.gridded_servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerList;

import uk.co.fenroren.gridded_servers.client.ServerEntryAccessor;
import uk.co.fenroren.gridded_servers.client.config.ServerCustomization;

class TileActionsTest {

    /**
     * Loads a new ServerList from the saved file, so the names show what was written to disk
     * rather than the screen's copy in memory.
     */
    private static List<String> savedNames(TestGame game) {
        ServerList saved = new ServerList(game.mc);
        saved.load();
        String[] names = new String[saved.size()];
        for (int i = 0; i < names.length; i++) names[i] = saved.get(i).name;
        return List.of(names);
    }

    @Test
    void draggingATileOntoAnotherSwapsThem() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0}", "A", "a:1", "B", "b:1", "C", "c:1");
        JoinMultiplayerScreen screen = (JoinMultiplayerScreen) game.screen();
        // Dragging tile 0 onto tile 2 swaps the two ends: A, B, C becomes C, B, A with B unmoved,
        // where an insert would have given B, C, A.
        game.drag(TestGame.tile(0), TestGame.tile(2));
        assertEquals(List.of("C", "B", "A"), savedNames(game));
        assertEquals("C", screen.getServers().get(0).name);
        // The screen's first child is taken as the selection list; its first entry must point at
        // C, so the widgets follow the new order too.
        List<?> entries = ((AbstractSelectionList<?>) screen.children().get(0)).children();
        assertEquals("C", ((ServerEntryAccessor) entries.get(0)).gridded_servers$getServerInfo().name);

        // Released off the grid, the order stays.
        game.drag(TestGame.tile(0), new int[] {20, 60});
        assertEquals(List.of("C", "B", "A"), savedNames(game));
    }

    @Test
    void theStarOnAHoveredTileTogglesTheFavourite() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0}", "A", "a:1");
        game.move(95, 61);
        // The tile is hovered first so its star shows; (116, 40) is near the top right of the
        // first tile, which spans x 67 to 123 from y 33.
        game.click(116, 40);
        assertTrue(ServerCustomization.isFavorite("a:1"));
        assertTrue(Files.readString(TestGame.CONFIG.resolve("gridded_servers_servers.json")).contains("\"favorite\": true"));
        game.move(400, 20);
        assertTrue(game.frame().ops().stream().anyMatch(op -> op instanceof GuiGraphicsExtractor.Fill f && f.color() == 0xFFFFD700));
        game.move(95, 61);
        game.click(116, 40);
        assertFalse(ServerCustomization.isFavorite("a:1"));
    }
}
