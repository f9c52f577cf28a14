// Stand-in for Minecraft's SoundManager. The stand-in game has no sound device, so playing a
// sound does nothing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {}
}
