package uk.co.fenroren.gridded_servers.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.fenroren.gridded_servers.client.MultiplayerPanelAccess;

/**
 * Injects panel rendering at the end of the Screen render method,
 * after all widgets and overlays have been drawn. This ensures the
 * info panel always appears on top.
 */
@Mixin(Screen.class)
public abstract class ScreenRenderMixin {

    /**
     * Applies to every screen, but only screens implementing MultiplayerPanelAccess draw the
     * panel.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void gridded_servers$afterRender(GuiGraphicsExtractor context, int mouseX, int mouseY,
                                   float delta, CallbackInfo ci) {
        if ((Object) this instanceof MultiplayerPanelAccess panel) {
            panel.gridded_servers$renderPanel(context, mouseX, mouseY, delta);
        }
    }
}
