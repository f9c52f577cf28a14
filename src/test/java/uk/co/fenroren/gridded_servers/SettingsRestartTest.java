/*
 * Writes out-of-range settings, changes a setting and a server emoji, saves, then restarts on the
 * same files and checks what is read back.
 */
package uk.co.fenroren.gridded_servers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import uk.co.fenroren.gridded_servers.client.config.ServerCustomization;
import uk.co.fenroren.gridded_servers.client.config.ServerListConfig;

class SettingsRestartTest {

    @Test
    void settingsAndServerStylesAreReadBackClampedAfterARestart() throws Exception {
        // iconSize 200 and panelSide 7 come back as 64 and 2, animationSpeed -2 as 0, and a null
        // borderColor as the default #333344.
        TestGame.start("{\"columns\": 3, \"iconSize\": 200, \"panelSide\": 7, \"animationSpeed\": -2, \"borderColor\": null}");
        ServerCustomization.setEmoji("a:1", "★");
        ServerListConfig.getInstance().setCornerRadius(8);
        ServerListConfig.getInstance().save();

        TestGame.restart();
        ServerListConfig cfg = ServerListConfig.getInstance();
        assertEquals(3, cfg.getColumns());
        assertEquals(64, cfg.getIconSize());
        assertEquals(2, cfg.getPanelSide());
        assertEquals(0, cfg.getAnimationSpeed());
        assertEquals(8, cfg.getCornerRadius());
        assertEquals("#333344", cfg.getBorderColor());
        assertEquals("★", ServerCustomization.getStyle("a:1").emoji);
    }
}
