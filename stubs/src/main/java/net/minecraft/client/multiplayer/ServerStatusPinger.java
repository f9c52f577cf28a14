// Stand-in for Minecraft's ServerStatusPinger: asks a stand-in server for its status over TCP
// and fills the server's data; nobody answering gives the "can't connect" state.
package net.minecraft.client.multiplayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import com.google.gson.Gson;

import net.minecraft.ChatFormatting;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.players.NameAndId;

public class ServerStatusPinger {
    /** The status answer of the stand-in server, one line of JSON. */
    public record Status(String motd, String version, int online, int max, List<Player> sample, String favicon) {}

    public record Player(String id, String name) {}

    public static void pingServer(ServerData data) {
        ServerAddress address = ServerAddress.parseString(data.ip);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address.getHost(), address.getPort()), 3000);
            socket.setSoTimeout(3000);
            long start = System.nanoTime();
            socket.getOutputStream().write("STATUS\n".getBytes(StandardCharsets.UTF_8));
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            long ping = Math.max(1, (System.nanoTime() - start + 999_999) / 1_000_000);
            Status status = new Gson().fromJson(line, Status.class);
            List<NameAndId> sample = new ArrayList<>();
            List<Component> names = new ArrayList<>();
            for (Player p : status.sample() == null ? List.<Player>of() : status.sample()) {
                sample.add(new NameAndId(UUID.fromString(p.id()), p.name()));
                names.add(Component.literal(p.name()));
            }
            data.motd = Component.literal(status.motd());
            data.version = Component.literal(status.version());
            data.status = Component.literal(status.online() + "/" + status.max()).withStyle(ChatFormatting.GRAY);
            data.players = new ServerStatus.Players(status.max(), status.online(), sample);
            data.playerList = names;
            if (status.favicon() != null) data.setIconBytes(Base64.getDecoder().decode(status.favicon()));
            data.ping = ping;
            // The game marks a server whose protocol version differs as INCOMPATIBLE; this stub
            // never compares versions, so any answer gives SUCCESSFUL.
            data.setState(ServerData.State.SUCCESSFUL);
        } catch (Exception e) {
            data.ping = -1L;
            // Every failure, an unknown host included, gives cannot_connect here; the game shows
            // cannot_resolve when the host cannot be resolved.
            data.motd = Component.translatable("multiplayer.status.cannot_connect").withStyle(ChatFormatting.DARK_RED);
            data.status = Component.empty();
            data.setState(ServerData.State.UNREACHABLE);
        }
    }
}
