// Stand-in for Minecraft's SkinManager. There is no skin server here, so every player gets the
// default skin texture named after their id, which the stand-in window draws as a plain face.
package net.minecraft.client.resources;

import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {
    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
        PlayerSkin skin = new PlayerSkin(Identifier.withDefaultNamespace("skins/" + profile.id()));
        return () -> skin;
    }
}
