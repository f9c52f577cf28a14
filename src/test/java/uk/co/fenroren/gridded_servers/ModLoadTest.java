/*
 * Boots the game through TestGame and checks three things: it reaches the title screen, loading
 * the seven target classes applies exactly the seven expected mixins, and JoinMultiplayerScreen
 * then implements MultiplayerPanelAccess.
 */
package uk.co.fenroren.gridded_servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.impl.launch.Launch;

import net.minecraft.client.gui.components.AbstractContainerWidget;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;

import uk.co.fenroren.gridded_servers.client.MultiplayerPanelAccess;

class ModLoadTest {

    @Test
    void gameStartsAtTheTitleScreenWithAllSevenMixinsApplied() throws Exception {
        TestGame game = TestGame.start(null);
        assertInstanceOf(TitleScreen.class, game.screen());

        // Naming each target loads it, and loading weaves it.
        Class<?>[] targets = {AbstractContainerWidget.class, AbstractSelectionList.class, PauseScreen.class,
                JoinMultiplayerScreen.class, Screen.class, ServerSelectionList.OnlineServerEntry.class, TitleScreen.class};
        Set<String> applied = new TreeSet<>();
        // Each recorded mixin is a full class name, so only the part after the last dot is kept;
        // the set then compares and sorts simple names.
        for (String mixin : Launch.gameClassLoader().applied()) applied.add(mixin.substring(mixin.lastIndexOf('.') + 1));
        assertEquals(Set.of("ContainerWidgetDragMixin", "EntryListWidgetMixin", "GameMenuScreenMixin",
                "MultiplayerScreenMixin", "ScreenRenderMixin", "ServerEntryMixin", "TitleScreenMixin"), applied);
        // This holds only if a mixin made JoinMultiplayerScreen implement the interface; the null
        // argument plays no part in the type check.
        assertInstanceOf(MultiplayerPanelAccess.class, new JoinMultiplayerScreen(null));
    }
}
