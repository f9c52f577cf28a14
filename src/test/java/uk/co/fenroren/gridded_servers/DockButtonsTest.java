/*
 * Checks the dock buttons of the multiplayer screen by clicking their fixed positions and loading
 * the saved server list back from disk. Add Server and Direct Connection open edit screens whose
 * fields and confirm buttons are reached by clicks near x 213.
 */
package uk.co.fenroren.gridded_servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerList;

/** The bottom dock holds Add Server (300, 194), Direct Conn. (379, 194), Refresh (300, 217), Back (379, 217). */
class DockButtonsTest {

    /**
     * The add screen starts with the name "Minecraft Server", so one backspace per character
     * empties the field before typing.
     */
    private static void clear(TestGame game, int length) {
        for (int i = 0; i < length; i++) game.mc.onKey(KeyEvent.VK_BACK_SPACE);
    }

    @Test
    void addServerSavesANewServerOrRenamesTheOneWithThatAddress() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0}", "Old", "old:1");
        game.click(300, 194);
        clear(game, "Minecraft Server".length());
        game.type("New");
        game.click(213, 116);
        game.type("new:1");
        // Confirming at (213, 184) stores New as a second server.
        game.click(213, 184);
        game.click(300, 194);
        clear(game, "Minecraft Server".length());
        game.type("Renamed");
        game.click(213, 116);
        game.type("old:1");
        // The address old:1 is already listed, so this entry renames Old instead of adding a third
        // server.
        game.click(213, 184);

        ServerList saved = new ServerList(game.mc);
        saved.load();
        assertEquals(2, saved.size());
        assertEquals("Renamed", saved.get(0).name);
        assertEquals("new:1", saved.get(1).ip);
        assertEquals(2, ((JoinMultiplayerScreen) game.screen()).getServers().size());
    }

    @Test
    void directConnectionJoinsAndKeepsTheAddressHidden() throws Exception {
        String address = TestGame.startServer();
        // Panel side 1 puts the info panel on the right, which lays the dock buttons out in one
        // row.
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0, \"panelSide\": 1}", "Old", "old:1");
        // Beside a side panel the buttons form a row: Direct Conn. (162, 228), Add Server (237, 228),
        // Refresh (312, 228), Back (387, 228).
        game.click(162, 228);
        game.type(address);
        // Joining waits until a world is loaded from the server started above.
        game.click(213, 178);
        game.until(() -> game.mc.level != null);
        ServerList saved = new ServerList(game.mc);
        saved.load();
        // The saved list still holds only Old, yet the joined address can be looked up in it.
        assertEquals(1, saved.size());
        assertNotNull(saved.get(address));
    }

    @Test
    void refreshReopensTheListAndBackLeavesIt() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0}", "Old", "old:1");
        Screen before = game.screen();
        // Refresh builds a new multiplayer screen rather than keeping the old one.
        game.click(300, 217);
        assertInstanceOf(JoinMultiplayerScreen.class, game.screen());
        assertNotSame(before, game.screen());
        game.click(379, 217);
        assertInstanceOf(TitleScreen.class, game.screen());
    }
}
