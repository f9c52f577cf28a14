// Stand-in for Minecraft's ServerData: a saved server and what its last ping said.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;

public class ServerData {
    public enum Type { OTHER }

    /**
     * The game's State also has INCOMPATIBLE, for a server on another version; this stub lacks it.
     */
    public enum State { INITIAL, PINGING, UNREACHABLE, SUCCESSFUL }

    public String name;
    public String ip;
    public Component status;
    public Component motd;
    public ServerStatus.Players players;
    public long ping;
    public Component version = Component.literal("");
    public List<Component> playerList = List.of();
    private byte[] iconBytes;
    private Type type;
    private State state = State.INITIAL;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public byte[] getIconBytes() { return iconBytes; }
    public void setIconBytes(byte[] iconBytes) { this.iconBytes = iconBytes; }
    public State state() { return state; }
    public void setState(State state) { this.state = state; }

    public void copyNameIconFrom(ServerData other) {
        this.ip = other.ip;
        this.name = other.name;
        this.iconBytes = other.iconBytes;
    }

    public void copyFrom(ServerData other) {
        copyNameIconFrom(other);
        this.type = other.type;
    }
}
