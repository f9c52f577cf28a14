// Stand-in for Minecraft's ServerList: the saved servers, kept in servers.json in the game dir so
// that a new ServerList(mc).load() reads what save() wrote. Hidden servers (saved by a direct
// connection) are found by address but not listed.
package net.minecraft.client.multiplayer;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.client.Minecraft;

public class ServerList {
    private record Saved(String name, String ip, String icon, boolean hidden) {}

    private static final Gson GSON = new Gson();
    private final Path file;
    private final List<ServerData> serverList = new ArrayList<>();
    private final List<ServerData> hiddenServerList = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
        this.file = minecraft.gameDirectory.resolve("servers.json");
    }

    public void load() {
        serverList.clear();
        hiddenServerList.clear();
        if (!Files.exists(file)) return;
        try (Reader reader = Files.newBufferedReader(file)) {
            List<Saved> saved = GSON.fromJson(reader, new TypeToken<List<Saved>>() {}.getType());
            if (saved == null) return;
            for (Saved s : saved) {
                ServerData data = new ServerData(s.name(), s.ip(), ServerData.Type.OTHER);
                if (s.icon() != null) data.setIconBytes(Base64.getDecoder().decode(s.icon()));
                (s.hidden() ? hiddenServerList : serverList).add(data);
            }
        } catch (Exception e) {
            System.err.println("Couldn't load server list: " + e);
        }
    }

    public void save() {
        List<Saved> saved = new ArrayList<>();
        for (ServerData d : serverList) saved.add(toSaved(d, false));
        for (ServerData d : hiddenServerList) saved.add(toSaved(d, true));
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(saved, writer);
        } catch (Exception e) {
            System.err.println("Couldn't save server list: " + e);
        }
    }

    private static Saved toSaved(ServerData d, boolean hidden) {
        String icon = d.getIconBytes() == null ? null : Base64.getEncoder().encodeToString(d.getIconBytes());
        return new Saved(d.name, d.ip, icon, hidden);
    }

    public ServerData get(int index) { return serverList.get(index); }

    /** Looks in the listed servers, then in the hidden ones. */
    public ServerData get(String ip) {
        for (ServerData d : serverList) if (d.ip.equals(ip)) return d;
        for (ServerData d : hiddenServerList) if (d.ip.equals(ip)) return d;
        return null;
    }

    public int size() { return serverList.size(); }

    public void add(ServerData data, boolean hidden) {
        if (hidden) {
            // The game trims the hidden servers to the 16 newest after this insert; this stub
            // keeps every one.
            hiddenServerList.add(0, data);
        } else {
            hiddenServerList.remove(data);
            serverList.add(data);
        }
    }

    public void remove(ServerData data) {
        if (!serverList.remove(data)) hiddenServerList.remove(data);
    }

    public void swap(int a, int b) {
        // The game's swap also saves the list at once; this stub only reorders it in memory until
        // save() is called.
        Collections.swap(serverList, a, b);
    }
}
