// Stand-in for Minecraft's ManageServerScreen: edits a server's name and address; Done writes
// them into the server and answers true, Cancel answers false.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class ManageServerScreen extends Screen {
    private final Screen lastScreen;
    private final Consumer<Boolean> callback;
    private final ServerData serverData;
    private EditBox nameEdit, ipEdit;
    private Button addButton;

    public ManageServerScreen(Screen lastScreen, Component title, Consumer<Boolean> callback, ServerData serverData) {
        super(title);
        this.lastScreen = lastScreen;
        this.callback = callback;
        this.serverData = serverData;
    }

    @Override
    protected void init() {
        nameEdit = addRenderableWidget(new EditBox(width / 2 - 100, 66, 200, 20, Component.translatable("manageServer.enterName")));
        nameEdit.setValue(serverData.name);
        ipEdit = addRenderableWidget(new EditBox(width / 2 - 100, 106, 200, 20, Component.translatable("manageServer.enterIp")));
        ipEdit.setValue(serverData.ip);
        addButton = addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> {
            serverData.name = nameEdit.getValue();
            serverData.ip = ipEdit.getValue();
            callback.accept(true);
        }).bounds(width / 2 - 100, height / 4 + 96 + 18, 200, 20).build());
        // Minecraft's screen also has a button for the server's resource pack setting; this stub
        // has none.
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> callback.accept(false))
                .bounds(width / 2 - 100, height / 4 + 120 + 18, 200, 20).build());
        setFocused(nameEdit);
    }

    @Override
    public void tick() {
        // Only blankness and emptiness are checked here; Minecraft also requires a valid address.
        addButton.active = !ipEdit.getValue().isBlank() && !nameEdit.getValue().isEmpty();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(font, title, (width - font.width(title)) / 2, 17, 0xFFFFFFFF, true);
        graphics.text(font, nameEdit.getMessage(), width / 2 - 100, 54, 0xFFA0A0A0, true);
        graphics.text(font, ipEdit.getMessage(), width / 2 - 100, 94, 0xFFA0A0A0, true);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
