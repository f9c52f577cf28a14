// Stand-in for Minecraft's ConnectScreen: connects to a stand-in server on its own thread; on
// success the player is in game (a world, no screen), on failure it says why, with a way back.
package net.minecraft.client.gui.screens;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;
    private volatile Socket socket;
    private Component status = Component.translatable("connect.connecting");
    private Component reason;

    private ConnectScreen(Screen parent) {
        super(Component.translatable("connect.connecting"));
        this.parent = parent;
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
                                       boolean quickPlay, Object transferState) {
        ConnectScreen screen = new ConnectScreen(parent);
        minecraft.gui.setScreen(screen);
        Thread thread = new Thread(() -> screen.connect(minecraft, address, data), "Server Connector");
        thread.setDaemon(true);
        thread.start();
    }

    private void connect(Minecraft minecraft, ServerAddress address, ServerData data) {
        try {
            Socket s = new Socket();
            socket = s;
            s.connect(new InetSocketAddress(address.getHost(), address.getPort()), 5000);
            OutputStream out = s.getOutputStream();
            // This stub sends one text line and waits for an OK line; Minecraft's client instead
            // speaks its binary handshake and login protocol.
            out.write("JOIN\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            String answer = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (!"OK".equals(answer)) throw new java.io.IOException("The server refused the join");
            minecraft.execute(() -> {
                if (minecraft.gui.screen() != this) return;
                minecraft.level = new ClientLevel(data, s);
                minecraft.gui.setScreen(null);
            });
        } catch (Exception e) {
            // Failure is shown on this screen here; Minecraft instead moves to a separate
            // disconnected screen with the reason.
            minecraft.execute(() -> {
                status = Component.translatable("connect.failed");
                reason = Component.literal(String.valueOf(e.getMessage()));
                rebuildWidgets();
            });
        }
    }

    @Override
    protected void init() {
        Component label = reason == null ? CommonComponents.GUI_CANCEL : CommonComponents.GUI_BACK;
        addRenderableWidget(Button.builder(label, b -> onClose()).bounds(width / 2 - 100, height / 4 + 120 + 12, 200, 20).build());
    }

    @Override
    public void onClose() {
        try {
            if (socket != null && minecraft.level == null) socket.close();
        } catch (Exception ignored) {
            // Cancelling closes the socket whatever state it is in.
        }
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(font, status, (width - font.width(status)) / 2, height / 2 - 50, 0xFFAAAAAA, true);
        if (reason != null) graphics.text(font, reason, (width - font.width(reason)) / 2, height / 2 - 30, 0xFFFFFFFF, true);
    }
}
