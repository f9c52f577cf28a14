package uk.co.fenroren.gridded_servers.client.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Edits the ServerListConfig settings with plain buttons. Each button shows a setting and its
 * value, and a press steps the value, wrapping back to the start after the last one. Done or Esc
 * saves the config and returns to the parent screen.
 */
public class ConfigScreen extends Screen {
    private static final int BUTTON_WIDTH = 138;
    private static final int BUTTON_HEIGHT = 20;
    private static final int GAP = 3;
    private static final int TOP = 24;
    private static final String[] SIDES = {"Left", "Right", "Bottom"};
    private static final String[] NAME_MODES = {"Over tile", "Below", "Hidden"};
    private static final String[] STYLES = {"Vanilla", "Glass", "Block Glass", "Flat"};
    private static final String[] CHANNELS = {"Red", "Green", "Blue"};

    private final Screen parent;
    private final ServerListConfig config = ServerListConfig.getInstance();
    /** Relabels every button; a preset changes many settings at once, so all are refreshed. */
    private final List<Runnable> relabels = new ArrayList<>();

    public ConfigScreen(Screen parent) {
        super(Component.literal("Gridded Servers Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        relabels.clear();
        // The first column holds the tile layout, the second the names and info panel, the third
        // the colours.
        addSetting(0, 0, () -> "Preset: " + presetName(), this::nextPreset);
        addSetting(0, 1, () -> "Columns: " + config.getColumns(),
                () -> config.setColumns(next(config.getColumns(), 1, 1, 10)));
        addSetting(0, 2, () -> "Icon size: " + config.getIconSize(),
                () -> config.setIconSize(next(config.getIconSize(), 8, 16, 64)));
        addSetting(0, 3, () -> "Tile padding: " + config.getTilePadding(),
                () -> config.setTilePadding(next(config.getTilePadding(), 2, 4, 24)));
        addSetting(0, 4, () -> "Corner radius: " + config.getCornerRadius(),
                () -> config.setCornerRadius(next(config.getCornerRadius(), 2, 0, 12)));
        addSetting(0, 5, () -> "Style: " + STYLES[style()], () -> setStyle((style() + 1) % STYLES.length));
        addSetting(0, 6, () -> "Block glass: " + ServerListConfig.BLOCK_GLASS_NAMES[config.getBlockGlassColor()],
                () -> config.setBlockGlassColor(next(config.getBlockGlassColor(), 1, 0, 16)));

        addSetting(1, 0, () -> "Names: " + NAME_MODES[config.getNameDisplay()],
                () -> config.setNameDisplay(next(config.getNameDisplay(), 1, 0, 2)));
        addSetting(1, 1, () -> "Hover info only: " + onOff(config.isHoverInfoOnly()),
                () -> config.setHoverInfoOnly(!config.isHoverInfoOnly()));
        addSetting(1, 2, () -> "Panel side: " + SIDES[config.getPanelSide()],
                () -> config.setPanelSide(next(config.getPanelSide(), 1, 0, 2)));
        addSetting(1, 3, () -> "Panel width: " + config.getPanelWidth(),
                () -> config.setPanelWidth(next(config.getPanelWidth(), 20, 100, 300)));
        addSetting(1, 4, () -> "Status dot: " + onOff(config.isShowStatusDot()),
                () -> config.setShowStatusDot(!config.isShowStatusDot()));
        addSetting(1, 5, () -> "Anim. speed: " + (config.getAnimationSpeed() == 0 ? "Instant" : config.getAnimationSpeed()),
                () -> config.setAnimationSpeed(next(config.getAnimationSpeed(), 1, 0, 10)));

        addSetting(2, 0, () -> "Color: " + colorPresetName(), this::nextColorPreset);
        for (int i = 0; i < CHANNELS.length; i++) {
            int c = i;
            // Steps of 17 run 0, 17, ... 255 (0x00, 0x11, ... 0xFF), so both ends are reached.
            addSetting(2, 1 + c, () -> "Border " + CHANNELS[c] + ": " + config.getBorderRGB()[c], () -> {
                int[] rgb = config.getBorderRGB();
                rgb[c] = next(rgb[c], 17, 0, 255);
                config.setBorderColorRGB(rgb[0], rgb[1], rgb[2]);
            });
            addSetting(2, 4 + c, () -> "Inner " + CHANNELS[c] + ": " + config.getInnerRGB()[c], () -> {
                int[] rgb = config.getInnerRGB();
                rgb[c] = next(rgb[c], 17, 0, 255);
                config.setInnerColorRGB(rgb[0], rgb[1], rgb[2]);
            });
        }

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(width / 2 - 75, height - 26, 150, BUTTON_HEIGHT).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(font, title, (width - font.width(title)) / 2, 8, 0xFFFFFFFF, true);
    }

    @Override
    public void onClose() {
        ServerListConfig.getInstance().save();
        minecraft.gui.setScreen(parent);
    }

    /**
     * Adds a setting button in the given column and row of the three-column grid. A press runs
     * the action and then relabels every button.
     */
    private void addSetting(int column, int row, Supplier<String> label, Runnable action) {
        int left = (width - 3 * BUTTON_WIDTH - 2 * GAP) / 2;
        int x = left + column * (BUTTON_WIDTH + GAP);
        int y = TOP + row * (BUTTON_HEIGHT + GAP);
        Button button = addRenderableWidget(Button.builder(Component.literal(label.get()), b -> {
            action.run();
            relabels.forEach(Runnable::run);
        }).bounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        relabels.add(() -> button.setMessage(Component.literal(label.get())));
    }

    /** Adds the step to the value, going back to min once it would pass max. */
    private static int next(int value, int step, int min, int max) {
        return value + step > max ? min : value + step;
    }

    private static String onOff(boolean value) {
        return value ? "On" : "Off";
    }

    /** The tile style in the order the renderers check it: 0 vanilla, 1 glass, 2 block glass, 3 flat. */
    private int style() {
        if (config.isUseVanillaTexture()) return 0;
        if (config.isUseGlassStyle()) return 1;
        return config.isUseBlockGlass() ? 2 : 3;
    }

    private void setStyle(int style) {
        config.setUseVanillaTexture(style == 0);
        config.setUseGlassStyle(style == 1);
        config.setUseBlockGlass(style == 2);
    }

    /** The preset whose values all match the current settings, or null when none does. */
    private ServerListConfig.Preset currentPreset() {
        for (ServerListConfig.Preset p : ServerListConfig.Preset.values()) {
            if (p.columns == config.getColumns() && p.iconSize == config.getIconSize()
                    && p.tilePadding == config.getTilePadding() && p.cornerRadius == config.getCornerRadius()
                    && p.useVanillaTexture == config.isUseVanillaTexture() && p.useGlassStyle == config.isUseGlassStyle()
                    && p.useBlockGlass == config.isUseBlockGlass() && p.hoverInfoOnly == config.isHoverInfoOnly()
                    && p.nameDisplay == config.getNameDisplay()) {
                return p;
            }
        }
        return null;
    }

    private String presetName() {
        ServerListConfig.Preset p = currentPreset();
        return p != null ? p.displayName : "Custom";
    }

    /** Applies the preset after the current one; from Custom it starts at the first. */
    private void nextPreset() {
        ServerListConfig.Preset p = currentPreset();
        ServerListConfig.Preset[] all = ServerListConfig.Preset.values();
        config.applyPreset(all[p == null ? 0 : (p.ordinal() + 1) % all.length]);
    }

    /** The colour preset whose border and inner colours match the current ones, or null. */
    private ServerListConfig.ColorPreset currentColorPreset() {
        for (ServerListConfig.ColorPreset cp : ServerListConfig.ColorPreset.values()) {
            if (cp.borderColor.equalsIgnoreCase(config.getBorderColor())
                    && cp.innerColor.equalsIgnoreCase(config.getInnerColor())) {
                return cp;
            }
        }
        return null;
    }

    private String colorPresetName() {
        ServerListConfig.ColorPreset cp = currentColorPreset();
        return cp != null ? cp.displayName : "Custom";
    }

    private void nextColorPreset() {
        ServerListConfig.ColorPreset cp = currentColorPreset();
        ServerListConfig.ColorPreset[] all = ServerListConfig.ColorPreset.values();
        config.applyColorPreset(all[cp == null ? 0 : (cp.ordinal() + 1) % all.length]);
    }
}
