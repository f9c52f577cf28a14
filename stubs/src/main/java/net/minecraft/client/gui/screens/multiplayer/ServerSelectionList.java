// Stand-in for Minecraft's ServerSelectionList: one row per saved server. An entry pings its
// server once, the first time it is drawn.
package net.minecraft.client.gui.screens.multiplayer;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Only the saved servers become rows here; the game's list also adds a LAN scanning header and any
 * LAN games it finds after them.
 */
public class ServerSelectionList extends AbstractSelectionList<ServerSelectionList.Entry> {
    private static final ExecutorService PINGERS = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "Server Pinger");
        t.setDaemon(true);
        return t;
    });
    private final JoinMultiplayerScreen screen;

    public ServerSelectionList(JoinMultiplayerScreen screen, Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
        this.screen = screen;
    }

    public void updateOnlineServers(ServerList servers) {
        children().clear();
        for (int i = 0; i < servers.size(); i++) children().add(new OnlineServerEntry(screen, servers.get(i)));
    }

    @Override
    public void setSelected(Entry entry) {
        super.setSelected(entry);
        screen.onSelectedChange();
    }

    @Override
    public int getRowWidth() { return 305; }

    public abstract static class Entry extends AbstractSelectionList.Entry<Entry> {}

    public class OnlineServerEntry extends Entry {
        private final JoinMultiplayerScreen screen;
        private ServerData serverData;
        private FaviconTexture icon;
        private byte[] lastIconBytes;

        OnlineServerEntry(JoinMultiplayerScreen screen, ServerData serverData) {
            this.screen = screen;
            this.serverData = serverData;
            this.icon = FaviconTexture.forServer(minecraft.getTextureManager(), serverData.ip);
        }

        public ServerData getServerData() { return serverData; }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta) {
            if (serverData.state() == ServerData.State.INITIAL) {
                serverData.setState(ServerData.State.PINGING);
                serverData.motd = Component.empty();
                serverData.status = Component.empty();
                PINGERS.submit(() -> ServerStatusPinger.pingServer(serverData));
            }
            byte[] bytes = serverData.getIconBytes();
            if (!Arrays.equals(bytes, lastIconBytes)) {
                lastIconBytes = bytes;
                try {
                    if (bytes == null) icon.clear(); else icon.upload(NativeImage.read(new ByteArrayInputStream(bytes)));
                } catch (Exception e) {
                    icon.clear();
                }
            }
            var font = minecraft.font;
            Identifier tex = icon.textureLocation() != null ? icon.textureLocation()
                    : Identifier.withDefaultNamespace("textures/misc/unknown_server.png");
            graphics.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 0, 0, 32, 32, 32, 32);
            graphics.text(font, serverData.name, x + 35, y + 1, 0xFFFFFFFF, false);
            var lines = font.split(serverData.motd, width - 38);
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                graphics.text(font, lines.get(i), x + 35, y + 12 + 9 * i, 0xFF808080, false);
            }
            // The game shows the ping as signal-bar sprites, with the milliseconds in a tooltip;
            // this stub writes the number, an x or three dots as text instead.
            String ping = serverData.ping > 0 ? serverData.ping + "ms" : serverData.ping < 0 ? "x" : "...";
            graphics.text(font, ping, x + width - font.width(ping) - 2, y + 1, 0xFF808080, false);
            if (serverData.status != null) {
                int w = font.width(serverData.status);
                graphics.text(font, serverData.status, x + width - w - 2 - font.width(ping) - 4, y + 1, 0xFF808080, false);
            }
        }

        /** A click selects the server; a double click joins it. */
        @Override
        public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
            // In the game a click on the server icon also joins and the arrow buttons move the
            // entry; here any click only selects, and joining needs a double click.
            setSelected(this);
            if (doubleClick) screen.join(serverData);
            return true;
        }
    }
}
