// Stand-in for Minecraft's JoinMultiplayerScreen: the saved servers in a list, and the vanilla
// footer buttons in the bottom 60 px.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.ManageServerScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    protected ServerSelectionList serverSelectionList;
    private ServerList servers;
    private final Screen lastScreen;
    private Button selectButton, editButton, deleteButton;

    public JoinMultiplayerScreen(Screen lastScreen) {
        super(Component.translatable("multiplayer.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        // Only the saved list is loaded here; Minecraft also searches the local network for
        // servers and pings each listed server for its status.
        if (servers == null) {
            servers = new ServerList(minecraft);
            servers.load();
            serverSelectionList = new ServerSelectionList(this, minecraft, width, height - 33 - 60, 33, 36);
            serverSelectionList.updateOnlineServers(servers);
        } else {
            serverSelectionList.setWidth(width);
            serverSelectionList.setHeight(height - 33 - 60);
        }
        addRenderableWidget(serverSelectionList);
        int row1 = height - 54, row2 = height - 30;
        selectButton = addRenderableWidget(Button.builder(Component.translatable("selectServer.select"),
                b -> joinSelectedServer()).bounds(width / 2 - 154, row1, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("selectServer.direct"), b -> {
            ServerData data = new ServerData(I18n.get("selectServer.defaultName"), "", ServerData.Type.OTHER);
            minecraft.gui.setScreen(new DirectJoinServerScreen(this, ok -> {
                if (ok) join(data); else minecraft.gui.setScreen(this);
            }, data));
        }).bounds(width / 2 - 50, row1, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("selectServer.add"), b -> {
            ServerData data = new ServerData(I18n.get("selectServer.defaultName"), "", ServerData.Type.OTHER);
            minecraft.gui.setScreen(new ManageServerScreen(this, Component.translatable("manageServer.add.title"), ok -> {
                if (ok) {
                    servers.add(data, false);
                    servers.save();
                    serverSelectionList.updateOnlineServers(servers);
                }
                minecraft.gui.setScreen(this);
            }, data));
        }).bounds(width / 2 + 54, row1, 100, 20).build());
        editButton = addRenderableWidget(Button.builder(Component.translatable("selectServer.edit"), b -> {
            ServerData data = selected();
            minecraft.gui.setScreen(new ManageServerScreen(this, Component.translatable("manageServer.edit.title"), ok -> {
                if (ok) servers.save();
                minecraft.gui.setScreen(this);
            }, data));
        }).bounds(width / 2 - 154, row2, 70, 20).build());
        deleteButton = addRenderableWidget(Button.builder(Component.translatable("selectServer.delete"), b -> {
            ServerData data = selected();
            minecraft.gui.setScreen(new ConfirmScreen(ok -> {
                if (ok) {
                    servers.remove(data);
                    servers.save();
                    serverSelectionList.setSelected(null);
                    serverSelectionList.updateOnlineServers(servers);
                }
                minecraft.gui.setScreen(this);
            }, Component.translatable("selectServer.deleteQuestion"), Component.translatable("selectServer.deleteWarning", data.name),
                    Component.translatable("selectServer.deleteButton"), CommonComponents.GUI_CANCEL));
        }).bounds(width / 2 - 74, row2, 70, 20).build());
        // Minecraft also refreshes on F5; this stub binds no key to it.
        addRenderableWidget(Button.builder(Component.translatable("selectServer.refresh"),
                b -> minecraft.gui.setScreen(new JoinMultiplayerScreen(lastScreen))).bounds(width / 2 + 4, row2, 70, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, b -> onClose()).bounds(width / 2 + 80, row2, 75, 20).build());
        onSelectedChange();
    }

    @Override
    protected void repositionElements() {
        serverSelectionList.setWidth(width);
        serverSelectionList.setHeight(height - 33 - 60);
    }

    private ServerData selected() {
        return serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry entry ? entry.getServerData() : null;
    }

    /** The buttons that act on a server are active only while one is selected. */
    void onSelectedChange() {
        boolean any = selected() != null;
        if (selectButton.visible) selectButton.active = any;
        if (editButton.visible) editButton.active = any;
        if (deleteButton.visible) deleteButton.active = any;
    }

    public ServerList getServers() { return servers; }

    public void joinSelectedServer() {
        ServerData data = selected();
        if (data != null) join(data);
    }

    public void join(ServerData data) {
        ConnectScreen.startConnecting(this, minecraft, ServerAddress.parseString(data.ip), data, false, null);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractBackground(graphics, mouseX, mouseY, delta);
        graphics.text(font, title, (width - font.width(title)) / 2, 15, 0xFFFFFFFF, true);
    }
}
