// Stand-in for Minecraft's I18n: the English strings of the few keys used.
package net.minecraft.client.resources.language;

import java.util.Map;

public class I18n {
    /**
     * English only, whatever language is chosen; the game loads each key from the chosen language.
     */
    private static final Map<String, String> ENGLISH = Map.ofEntries(
            Map.entry("selectServer.defaultName", "Minecraft Server"),
            Map.entry("manageServer.add.title", "Add Server Info"),
            Map.entry("manageServer.edit.title", "Edit Server Info"),
            Map.entry("manageServer.enterName", "Server Name"),
            Map.entry("manageServer.enterIp", "Server Address"),
            Map.entry("selectServer.deleteQuestion", "Are you sure you want to remove this server?"),
            Map.entry("selectServer.deleteWarning", "'%s' will be lost forever! (A long time!)"),
            Map.entry("selectServer.deleteButton", "Delete"),
            Map.entry("selectServer.select", "Join Server"),
            Map.entry("selectServer.direct", "Direct Connection"),
            Map.entry("selectServer.add", "Add Server"),
            Map.entry("selectServer.edit", "Edit"),
            Map.entry("selectServer.delete", "Delete"),
            Map.entry("selectServer.refresh", "Refresh"),
            Map.entry("multiplayer.title", "Play Multiplayer"),
            Map.entry("multiplayer.status.cannot_connect", "Can't connect to server"),
            Map.entry("connect.connecting", "Connecting to the server..."),
            Map.entry("connect.failed", "Failed to connect to the server"),
            Map.entry("menu.multiplayer", "Multiplayer"),
            Map.entry("menu.quit", "Quit Game"),
            Map.entry("menu.returnToGame", "Back to Game"),
            Map.entry("menu.disconnect", "Disconnect"),
            Map.entry("menu.game", "Game Menu"),
            Map.entry("gui.cancel", "Cancel"),
            Map.entry("gui.done", "Done"),
            Map.entry("gui.back", "Back"));

    /** An unknown key comes back as itself, as in the game. */
    public static String get(String key, Object... args) {
        String pattern = ENGLISH.getOrDefault(key, key);
        // A bad pattern throws here; the game returns 'Format error: ' plus the pattern.
        return args.length == 0 ? pattern : String.format(pattern, args);
    }
}
