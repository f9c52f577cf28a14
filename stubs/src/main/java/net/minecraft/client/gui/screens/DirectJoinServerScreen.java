// Stand-in for Minecraft's DirectJoinServerScreen: asks for an address; Join Server writes it
// into the server and answers true, Cancel answers false.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class DirectJoinServerScreen extends Screen {
    private final Screen lastScreen;
    private final Consumer<Boolean> callback;
    private final ServerData serverData;
    private EditBox ipEdit;
    private Button selectButton;

    public DirectJoinServerScreen(Screen lastScreen, Consumer<Boolean> callback, ServerData serverData) {
        super(Component.translatable("selectServer.direct"));
        this.lastScreen = lastScreen;
        this.callback = callback;
        this.serverData = serverData;
    }

    @Override
    protected void init() {
        // The field starts empty here; Minecraft fills in the last address joined directly.
        ipEdit = addRenderableWidget(new EditBox(width / 2 - 100, 116, 200, 20, Component.translatable("manageServer.enterIp")));
        selectButton = addRenderableWidget(Button.builder(Component.translatable("selectServer.select"), b -> {
            serverData.ip = ipEdit.getValue();
            callback.accept(true);
        }).bounds(width / 2 - 100, height / 4 + 96 + 12, 200, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> callback.accept(false))
                .bounds(width / 2 - 100, height / 4 + 120 + 12, 200, 20).build());
        setFocused(ipEdit);
    }

    @Override
    public void tick() {
        // Only blankness is checked here; Minecraft also requires an address that parses as valid.
        selectButton.active = !ipEdit.getValue().isBlank();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(font, title, (width - font.width(title)) / 2, 20, 0xFFFFFFFF, true);
        graphics.text(font, ipEdit.getMessage(), width / 2 - 100, 104, 0xFFA0A0A0, true);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
