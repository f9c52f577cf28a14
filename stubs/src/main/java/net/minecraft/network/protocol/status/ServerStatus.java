// Stand-in for Minecraft's ServerStatus: the players part of a server's status answer.
package net.minecraft.network.protocol.status;

import java.util.List;

import net.minecraft.server.players.NameAndId;

public final class ServerStatus {
    public record Players(int max, int online, List<NameAndId> sample) {}
}
