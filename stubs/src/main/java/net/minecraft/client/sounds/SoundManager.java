// Stand-in for Minecraft's SoundManager. The stand-in game has no sound device, so playing a
// sound only counts it.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    private int played;

    public void play(SimpleSoundInstance sound) { played++; }

    public int playedCount() { return played; }
}
