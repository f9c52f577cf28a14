// Stand-in for a Minecraft server: answers the server-list status request from its command-line
// arguments and accepts joins. Start it with
//   java -cp <class path> net.minecraft.server.StandInServer <port> [--motd TEXT] [--version TEXT]
//        [--max N] [--players NAME,NAME...] [--favicon FILE.png]
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import com.google.gson.Gson;

import net.minecraft.client.multiplayer.ServerStatusPinger;

public class StandInServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String motd = "A Minecraft Server", version = "1.21.11", favicon = null;
        int max = 20;
        List<ServerStatusPinger.Player> players = new ArrayList<>();
        for (int i = 1; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--motd" -> motd = args[i + 1].replace("\\n", "\n");
                case "--version" -> version = args[i + 1];
                case "--max" -> max = Integer.parseInt(args[i + 1]);
                case "--favicon" -> favicon = Base64.getEncoder().encodeToString(Files.readAllBytes(Path.of(args[i + 1])));
                case "--players" -> {
                    for (String name : args[i + 1].split(",")) {
                        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                        players.add(new ServerStatusPinger.Player(id.toString(), name));
                    }
                }
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        String status = new Gson().toJson(new ServerStatusPinger.Status(motd, version, players.size(), max, players, favicon));
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("Stand-in server listening on port " + port);
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client, status)).start();
            }
        }
    }

    /** A status request is answered and closed; a join is accepted and held until the player leaves. */
    private static void serve(Socket client, String status) {
        try (client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            String request = in.readLine();
            // A plain text line picks the request, not Minecraft's packet handshake, so a real
            // client cannot ping this server.
            if ("STATUS".equals(request)) {
                out.write((status + "\n").getBytes(StandardCharsets.UTF_8));
            } else if ("JOIN".equals(request)) {
                // A join gets OK with no login or play packets; the connection is just held open.
                out.write("OK\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                System.out.println("A player joined from " + client.getRemoteSocketAddress());
                while (in.readLine() != null) {
                    // The player stays until the connection closes.
                }
                System.out.println("A player left");
            }
        } catch (Exception e) {
            System.out.println("Connection ended: " + e.getMessage());
        }
    }
}
