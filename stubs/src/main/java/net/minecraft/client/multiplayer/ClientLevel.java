// Stand-in for Minecraft's ClientLevel: being in game means holding an open connection to a
// server.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.net.Socket;

public record ClientLevel(ServerData server, Socket connection) {
    public void close() {
        try {
            connection.close();
        } catch (IOException ignored) {
            // The connection is gone either way.
        }
    }
}
