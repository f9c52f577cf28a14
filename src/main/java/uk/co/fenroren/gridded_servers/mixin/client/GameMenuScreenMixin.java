/*
 * Adds a 98 by 20 "Server List" button to the pause screen, 4px in from its right and top edges,
 * after the screen's own widgets are built. Pressing it opens the multiplayer screen with the
 * pause screen as the parent.
 */
package uk.co.fenroren.gridded_servers.mixin.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class GameMenuScreenMixin extends Screen {

    /**
     * Required because the mixin extends Screen to reach width, minecraft and addRenderableWidget.
     */
    protected GameMenuScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void gridded_servers$addServerListButton(CallbackInfo ci) {
        int buttonWidth = 98;
        int buttonHeight = 20;
        // The position is computed on each init, so the button follows the current scaled width.
        int buttonX = width - buttonWidth - 4;
        int buttonY = 4;

        addRenderableWidget(Button.builder(Component.literal("Server List"), btn -> {
            if (minecraft != null) {
                minecraft.gui.setScreen(new JoinMultiplayerScreen(this));
            }
        }).bounds(buttonX, buttonY, buttonWidth, buttonHeight).build());
    }
}
