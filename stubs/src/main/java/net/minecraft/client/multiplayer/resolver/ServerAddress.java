// Stand-in for Minecraft's ServerAddress: host and port, 25565 when none is given.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static ServerAddress parseString(String address) {
        String text = address == null ? "" : address.trim();
        int colon = text.lastIndexOf(':');
        if (colon > 0) {
            try {
                return new ServerAddress(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
            } catch (NumberFormatException e) {
                // A non-numeric port keeps the whole text as host; Minecraft returns INVALID.
                return new ServerAddress(text, 25565);
            }
        }
        return new ServerAddress(text, 25565);
    }

    public String getHost() { return host; }
    public int getPort() { return port; }
}
