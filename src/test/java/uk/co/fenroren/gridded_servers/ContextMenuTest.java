/*
 * Drives the tile context menu, and the settings screen it opens, through a TestGame by clicking
 * fixed screen coordinates. Each test then checks the server list saved to disk, the
 * ServerCustomization styles or the ServerListConfig values. Every test opens the multiplayer
 * screen through ServerGridTest.openMultiplayer. Judging by the screens the clicks lead to, items
 * 0 to 7 are join, edit, delete, colour, text size, emoji, reset style and settings. Settings
 * clicks follow ConfigScreen's grid on a 427-wide screen: columns start at x 3, 144 and 285, and
 * rows at y 24 plus 23 per row.
 */
package uk.co.fenroren.gridded_servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.ManageServerScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerList;

import uk.co.fenroren.gridded_servers.client.config.ConfigScreen;
import uk.co.fenroren.gridded_servers.client.config.ServerCustomization;
import uk.co.fenroren.gridded_servers.client.config.ServerListConfig;

/**
 * Right-clicking a tile opens the menu at the pointer; item i sits 11 + 16 i below it, 5 more from
 * item 3. With the default layout, tile 0 opens it at (95, 61).
 */
class ContextMenuTest {
    /**
     * An animation speed of 0 is the settings screen's Instant setting, so results are checked
     * right after each click.
     */
    private static final String SETTINGS = "{\"animationSpeed\": 0}";

    private static void choose(TestGame game, int item) {
        int[] tile = TestGame.tile(0);
        game.rightClick(tile[0], tile[1]);
        // For item 7 this clicks 11 + 112 + 5 = 128 below the pointer, and the 40 to the right
        // keeps the click inside the menu.
        game.click(tile[0] + 40, tile[1] + 11 + 16 * item + (item >= 3 ? 5 : 0));
    }

    @Test
    void joinEditAndDeleteActOnTheServer() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer(SETTINGS, "First", "first:1", "Second", "second:1");
        JoinMultiplayerScreen screen = (JoinMultiplayerScreen) game.screen();

        // Edit is item 1. The first pass is dismissed at (213, 208), so the typed X must not reach
        // the list; the second pass confirms at (213, 184), and the rename is written out.
        choose(game, 1);
        assertInstanceOf(ManageServerScreen.class, game.screen());
        game.type("X");
        game.click(213, 208);
        assertEquals("First", screen.getServers().get(0).name);
        choose(game, 1);
        game.type("X");
        game.click(213, 184);
        // A fresh ServerList loaded from disk shows what was saved, not only the screen's copy.
        ServerList saved = new ServerList(game.mc);
        saved.load();
        assertEquals("FirstX", saved.get(0).name);

        // Delete asks first: (293, 146) declines and both servers remain, while (133, 146)
        // confirms and leaves only Second on disk.
        choose(game, 2);
        assertInstanceOf(ConfirmScreen.class, game.screen());
        game.click(293, 146);
        assertEquals(2, screen.getServers().size());
        choose(game, 2);
        game.click(133, 146);
        saved.load();
        assertEquals(1, saved.size());
        assertEquals("Second", saved.get(0).name);

        // Second now sits in tile 0, so joining it records its address as the only recently played
        // one.
        choose(game, 0);
        assertInstanceOf(ConnectScreen.class, game.screen());
        assertEquals(List.of("second:1"), ServerCustomization.getRecentlyPlayed(null));
    }

    @Test
    void colourTextSizeEmojiAndResetStyleTheServer() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer(SETTINGS, "First", "first:1");
        // Colour is item 3, and the swatch at (202, 72) sets #4466CC.
        choose(game, 3);
        game.click(202, 72);
        assertEquals("#4466CC", ServerCustomization.getStyle("first:1").color);
        // With the pointer moved off the tiles, the colour still shows as an opaque fill 3 pixels
        // tall.
        assertTrue(game.move(400, 20).ops().stream().anyMatch(op -> op instanceof GuiGraphicsExtractor.Fill f
                && f.color() == 0xFF4466CC && f.y1() - f.y0() == 3));
        choose(game, 4);
        // Text size is item 4, and the option at (202, 104) sets a scale of 1.0.
        game.click(202, 104);
        assertEquals(1.0f, ServerCustomization.getStyle("first:1").textScale);
        choose(game, 5);
        game.click(202, 72);
        assertEquals("★", ServerCustomization.getStyle("first:1").emoji);
        assertTrue(TestGame.texts(game.move(400, 20)).contains("★"));
        // Per-server styles are written to their own file, apart from gridded_servers.json.
        assertTrue(Files.readString(TestGame.CONFIG.resolve("gridded_servers_servers.json")).contains("#4466CC"));

        // Reset style removes the server's style entry, so getStyle returns null.
        choose(game, 6);
        assertNull(ServerCustomization.getStyle("first:1"));
    }

    @Test
    void aSubmenuFlippedLeftOfTheMenuTakesItsClicks() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer(SETTINGS, "A", "a:1", "B", "b:1", "C", "c:1", "D", "d:1", "E", "e:1");
        int[] last = TestGame.tile(4);
        game.rightClick(last[0], last[1]);
        // Five servers fill the five columns that the settings test starts from, so tile 4 shares
        // tile 0's row. The menu therefore opens at y 61, and the colour item lies at 61 + 11 + 48
        // + 5 = 125.
        game.click(360, 125);
        // The menu is clamped to x 331, so the 68-wide colour submenu is drawn from x 262.
        game.click(273, 72);
        // The swatch hit at x 273 in the flipped submenu picks the same colour as x 202 does in
        // the unflipped one.
        assertEquals("#4466CC", ServerCustomization.getStyle("e:1").color);
    }

    @Test
    void settingsEditTheConfigAndTheGridFollowsOnDone() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer(SETTINGS, "A", "a:1", "B", "b:1", "C", "c:1", "D", "d:1",
                "E", "e:1", "F", "f:1");
        JoinMultiplayerScreen screen = (JoinMultiplayerScreen) game.screen();
        choose(game, 7);
        assertInstanceOf(ConfigScreen.class, game.screen());
        // (72, 57) is Columns in the first column; a single step that ends at six means it started
        // from five.
        game.click(72, 57);
        // (72, 149) is Style, stepping from Vanilla to Glass.
        game.click(72, 149);
        // (213, 34) is Names, stepping from Below to Hidden, which is saved as nameDisplay 2.
        game.click(213, 34);
        // (213, 80) is Panel side, which wraps from Bottom (2) past the last choice to Left (0).
        game.click(213, 80);
        // Done saves the config and returns to the multiplayer screen that the settings were
        // opened over.
        game.click(213, 224);

        assertEquals(screen, game.screen());
        String saved = Files.readString(TestGame.CONFIG.resolve("gridded_servers.json"));
        for (String value : List.of("\"columns\": 6", "\"useGlassStyle\": true", "\"nameDisplay\": 2", "\"panelSide\": 0")) {
            assertTrue(saved.contains(value), value);
        }
        // Six glass tiles in one row, names hidden.
        GuiGraphicsExtractor frame = game.move(400, 20);
        // 0x80 is the inner alpha of a glass tile in its normal state, so six such fills on one
        // row mean six tiles side by side.
        assertEquals(6, frame.ops().stream().filter(op -> op instanceof GuiGraphicsExtractor.Fill f && f.y0() == 34
                && (f.color() >>> 24) == 0x80).count());
        // With names hidden, no tile label is drawn, including F's.
        assertTrue(TestGame.texts(frame).stream().noneMatch(s -> s.equals("F")));
    }

    @Test
    void theScreenStepsWithinTheSettersClamps() throws Exception {
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0, \"tilePadding\": 99}", "A", "a:1");
        choose(game, 7);
        // A tile padding of 99 in the file is held at the top value of 24.
        assertTrue(TestGame.texts(game.frame()).contains("Tile padding: 24"));
        // Columns start at five and run 6 to 10 over five presses; the sixth press passes 10 and
        // wraps to 1.
        for (int i = 0; i < 6; i++) game.click(72, 57);
        // Tile padding 24 plus a step of 2 passes the maximum of 24, so next returns the minimum,
        // 4.
        game.click(72, 103);
        assertEquals(1, ServerListConfig.getInstance().getColumns());
        assertEquals(4, ServerListConfig.getInstance().getTilePadding());
    }

    @Test
    void presetsApplyAllTheirValuesAndColourChannelsStepBy17() throws Exception {
        // Seven columns and this border colour match no preset and no colour preset, so both
        // labels read Custom.
        TestGame game = ServerGridTest.openMultiplayer("{\"animationSpeed\": 0, \"columns\": 7, \"borderColor\": \"#FF3344\"}", "A", "a:1");
        choose(game, 7);
        ServerListConfig config = ServerListConfig.getInstance();
        List<String> labels = TestGame.texts(game.frame());
        assertTrue(labels.containsAll(List.of("Preset: Custom", "Color: Custom")));

        // Custom steps to the first preset, and a matching preset to the next.
        game.click(72, 34);
        assertEquals(5, config.getColumns());
        // The first preset now matches, so the next press applies the second one: three columns of
        // 64-pixel icons, flat style and hover-only info.
        game.click(72, 34);
        assertEquals(List.of(3, 64, 20, 12, 1), List.of(config.getColumns(), config.getIconSize(), config.getTilePadding(),
                config.getCornerRadius(), config.getNameDisplay()));
        assertEquals(List.of(false, false, false, true), List.of(config.isUseVanillaTexture(), config.isUseGlassStyle(),
                config.isUseBlockGlass(), config.isHoverInfoOnly()));

        // Border red wraps from 255 to 0; border green steps from 0x33 to 0x44.
        game.click(354, 57);
        game.click(354, 80);
        // The red press wrapped 255 + 17 = 272 back to 0, green went from 51 to 68 (0x44), and
        // blue was untouched, giving #004444.
        assertEquals("#004444", config.getBorderColor().toUpperCase());
        // The colours match no colour preset, so the cycle starts at its first one.
        game.click(354, 34);
        assertEquals(List.of("#333344", "#1E1E2E"), List.of(config.getBorderColor(), config.getInnerColor()));
        // A matching colour preset advances to the next one, shown as Midnight, while the layout
        // still matches Showcase.
        game.click(354, 34);
        assertEquals(List.of("#2A3A6B", "#111833"), List.of(config.getBorderColor(), config.getInnerColor()));
        assertTrue(TestGame.texts(game.frame()).containsAll(List.of("Preset: Showcase", "Color: Midnight")));
    }
}
