/*
 * Adds a centred row of favourite-server tiles to the title screen, between the menu buttons and
 * the bottom edge, and lets a left click on a tile connect to that server. The init hook clears
 * the tile list and the animation flag, and the next render rebuilds the list from the saved
 * server list: favourites in list order, then up to two recently played servers not already shown.
 * Each frame lays out the tiles, draws each one's background, emoji or favicon, name and status
 * dot, and records its hit box. The click hook tests clicks against the boxes from the last drawn
 * frame. Favicon textures are cached statically per server address and rebuilt when the icon bytes
 * change.
 */
package uk.co.fenroren.gridded_servers.mixin.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.fenroren.gridded_servers.client.FormattingHelper;
import uk.co.fenroren.gridded_servers.client.GlassRenderer;
import uk.co.fenroren.gridded_servers.client.config.ServerCustomization;
import uk.co.fenroren.gridded_servers.client.config.ServerListConfig;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {

    /**
     * Fallback icon for servers without a usable favicon, drawn from a 64x64 source region.
     */
    @Unique private static final Identifier UNKNOWN_SERVER_TEX = Identifier.fromNamespaceAndPath("minecraft", "textures/misc/unknown_server.png");

    /**
     * Sprite used for vanilla-style tiles; the highlighted variant below replaces it while the
     * tile is hovered.
     */
    @Unique private static final Identifier WIDGET_BUTTON_TEX_TITLE = Identifier.fromNamespaceAndPath("minecraft", "widget/button");
    @Unique private static final Identifier WIDGET_BUTTON_HIGHLIGHTED_TEX_TITLE = Identifier.fromNamespaceAndPath("minecraft", "widget/button_highlighted");

    // Favicon texture cache keyed by server address, with the bytes each texture was built from
    @Unique private static final Map<String, Identifier> gridded_servers$titleIconCache = new HashMap<>();
    /**
     * Both maps are static, so they are shared across title screen instances and kept between
     * openings. A texture is reused only while the stored bytes equal the server's current icon
     * bytes under Arrays.equals.
     */
    @Unique private static final Map<String, byte[]> gridded_servers$titleFaviconBytes = new HashMap<>();

    // Pop-up animation state
    @Unique private static long gridded_servers$titleAnimStartTime = 0L;
    /**
     * Also static and reset by the init hook, so the pop-up replays each time the screen
     * initialises; the first render afterwards stamps the start time.
     */
    @Unique private static boolean gridded_servers$titleAnimTriggered = false;
    /**
     * A tile begins this many pixels below its resting position and rises as its progress reaches
     * 1.
     */
    @Unique private static final int TITLE_ANIM_SLIDE_DISTANCE = 10;

    /**
     * Each entry is {x, y, width, height, index into favServers}, cleared and refilled every frame
     * at the tiles' resting positions.
     */
    @Unique private final List<int[]> gridded_servers$favBounds = new ArrayList<>();
    /**
     * Null means the list must be rebuilt on the next render; init sets it back to null.
     */
    @Unique private List<ServerData> gridded_servers$favServers = null;
    /**
     * Index of the tile under the mouse this frame, or -1; it drives the tooltip after the loop.
     */
    @Unique private int gridded_servers$hoveredFav = -1;

    // Number of trailing tiles that are "recently played" fill-ins
    @Unique private int gridded_servers$recentCount = 0;

    /**
     * Required only by the Screen superclass constructor.
     */
    protected TitleScreenMixin(Component title) {
        super(title);
    }

    /**
     * Runs after the vanilla render, so the tiles draw on top of the title screen contents. Any
     * exception drops the rest of this frame's row instead of crashing the screen.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void gridded_servers$renderFavorites(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        try {
            gridded_servers$doRenderFavorites(context, mouseX, mouseY);
        } catch (Exception ignored) {
            // Prevent rendering errors from crashing the title screen
        }
    }

    @Unique
    private void gridded_servers$doRenderFavorites(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        // Skips drawing while the client, font or window is not yet available.
        if (mc == null || mc.font == null || mc.getWindow() == null) return;

        Font textRenderer = mc.font;

        // Lazy rebuild: the server list is loaded only on the first frame after init, not every
        // frame.
        if (gridded_servers$favServers == null) {
            gridded_servers$refreshFavorites();
        }

        List<ServerData> servers = gridded_servers$favServers;
        if (servers == null || servers.isEmpty()) return;

        // Config is read every frame, so setting changes show without reopening the screen.
        ServerListConfig cfg = ServerListConfig.getInstance();
        int iconSize = cfg.getEffectiveIconSize();
        int tileSize = cfg.getEffectiveTileSize();
        int gap = cfg.getEffectiveTileGap();
        int radius = cfg.getEffectiveCornerRadius();
        boolean vanillaStyle = cfg.isUseVanillaTexture();
        boolean glassStyle = cfg.isUseGlassStyle();
        boolean blockGlass = cfg.isUseBlockGlass();
        int fontH = textRenderer.lineHeight;
        int nameDisplay = cfg.getNameDisplay();
        int rowHeight = cfg.getEffectiveRowHeight();

        // Compute row geometry
        int totalWidth = servers.size() * tileSize + (servers.size() - 1) * gap;
        // Example: 3 tiles of 40 with gap 6 give totalWidth 132; on a 320-wide screen startX =
        // (320 - 132) / 2 = 94. A row wider than the screen gets a negative startX and is clipped
        // evenly on both sides.
        int startX = (this.width - totalWidth) / 2;

        // Center the row vertically between the menu buttons and a 12px bottom margin
        int buttonsBottom = this.height / 2 + 48;
        // Example: height 240 gives buttonsBottom 168 and titleSigTop 228, so 60 pixels are
        // available; with rowHeight 50, startY = 168 + max(2, 5) = 173.
        int titleSigTop = this.height - 12;
        int availableSpace = titleSigTop - buttonsBottom;
        int startY = buttonsBottom + Math.max(2, (availableSpace - rowHeight) / 2);
        // Safety: clamp so tiles never overlap buttons or exceed screen
        if (startY < buttonsBottom + 2) startY = buttonsBottom + 2;
        // This clamp runs after the upper one, so on a screen too short for both, keeping the row
        // inside the screen wins over clearing the buttons.
        if (startY + rowHeight > this.height - 2) startY = this.height - rowHeight - 2;

        // Reset bounds for click detection
        gridded_servers$favBounds.clear();
        gridded_servers$hoveredFav = -1;

        // Animation params
        long animDuration = cfg.getAnimDurationMs();
        long animStagger = cfg.getAnimStaggerMs();
        // The start time is fixed once per init; tile i begins i * stagger milliseconds after it.
        if (!gridded_servers$titleAnimTriggered) {
            gridded_servers$titleAnimStartTime = Util.getMillis();
            gridded_servers$titleAnimTriggered = true;
        }
        // Sampled once, so every tile in a frame uses the same clock.
        long now = Util.getMillis();
        int baseInner = ServerListConfig.parseHexColor(cfg.getInnerColor());
        int baseBorder = ServerListConfig.parseHexColor(cfg.getBorderColor());

        for (int i = 0; i < servers.size(); i++) {
            ServerData info = servers.get(i);
            int x = startX + i * (tileSize + gap);
            int y = startY;

            // Hover tests the tile's resting square, ignoring the animation transform and any name
            // label drawn below the tile.
            boolean hovered = mouseX >= x && mouseX < x + tileSize && mouseY >= y && mouseY < y + tileSize;
            if (hovered) gridded_servers$hoveredFav = i;

            float animProgress = 1.0f;
            // A duration of zero or less turns the animation off and leaves every tile at full
            // progress.
            if (animDuration > 0) {
                long tileStart = gridded_servers$titleAnimStartTime + i * animStagger;
                long elapsed = now - tileStart;
                if (elapsed < 0) {
                    animProgress = 0.0f;
                } else if (elapsed < animDuration) {
                    float t = (float) elapsed / animDuration;
                    // Ease-out cubic: at t = 0.5 the progress is 1 - 0.5^3 = 0.875, so most of the
                    // motion happens early.
                    animProgress = 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);
                }
            }
            boolean animating = animProgress < 1.0f;
            if (animating) {
                // A tile whose stagger delay has not yet elapsed is skipped completely, including
                // its hit box, so it cannot be clicked until it appears.
                if (animProgress <= 0.0f) continue;
                // At progress 0.5 the tile sits 5 pixels low at scale 0.975. Translating to the
                // centre, scaling and translating back scales the tile about its own centre.
                float slideY = (1.0f - animProgress) * TITLE_ANIM_SLIDE_DISTANCE;
                float scale = 0.95f + 0.05f * animProgress;
                float centerX = x + tileSize / 2.0f;
                float centerY = y + tileSize / 2.0f;
                context.pose().pushMatrix();
                context.pose().translate(centerX, centerY + slideY);
                context.pose().scale(scale, scale);
                context.pose().translate(-centerX, -centerY);
            }

            // Also used below to inset the name text from the tile edge.
            int borderWidth = 1;

            // Tile styles take precedence in this order: vanilla texture, glass, block glass, then
            // the flat rounded style.
            if (vanillaStyle) {
                Identifier tileTex = hovered ? WIDGET_BUTTON_HIGHLIGHTED_TEX_TITLE : WIDGET_BUTTON_TEX_TITLE;
                context.blitSprite(
                        RenderPipelines.GUI_TEXTURED,
                        tileTex, x, y, tileSize, tileSize);
            } else if (glassStyle) {
                int state = hovered ? 1 : 0;
                // Alpha bits are stripped from both colours before they are handed to the glass
                // renderer, which also gets a hover state of 1 or 0.
                GlassRenderer.drawGlassTile(context, x, y, tileSize, tileSize, radius,
                        baseInner & 0x00FFFFFF, baseBorder & 0x00FFFFFF, state);
            } else if (blockGlass) {
                gridded_servers$drawTitleBlockGlassTile(context, x, y, tileSize, tileSize,
                        cfg.getBlockGlassColor(), hovered);
            } else {
                int bgColor, borderColor;
                if (hovered) {
                    // Hovering brightens each RGB channel of the fill by 16 and of the border by
                    // 32, capped at 255.
                    bgColor = gridded_servers$lightenColor(baseInner, 16);
                    borderColor = gridded_servers$lightenColor(baseBorder, 32);
                } else {
                    bgColor = baseInner;
                    borderColor = baseBorder;
                }
                // The border colour fills the whole rounded shape first; the fill drawn 1 pixel
                // inside it leaves a 1-pixel border, and its radius shrinks by 1 so the two curves
                // stay concentric.
                gridded_servers$drawTitleRoundedRect(context, x, y, tileSize, tileSize, radius, borderColor);
                gridded_servers$drawTitleRoundedRect(context, x + 1, y + 1, tileSize - 2, tileSize - 2, Math.max(0, radius - 1), bgColor);
            }

            // Centres the icon in the tile; an icon larger than the tile gets a negative offset
            // and overhangs evenly on all sides.
            int iconX = x + (tileSize - iconSize) / 2;
            int iconY = y + (tileSize - iconSize) / 2;

            // A custom emoji for the address takes priority over the favicon.
            ServerCustomization.ServerStyle style = ServerCustomization.getStyle(info.ip);
            if (style != null && style.emoji != null && !style.emoji.isEmpty()) {
                // Scales the text so one line height matches the icon size; for example iconSize
                // 32 with lineHeight 9 gives about 3.56. The text is then drawn centred on the
                // translated origin.
                float emojiScale = (float) iconSize / textRenderer.lineHeight;
                context.pose().pushMatrix();
                try {
                    context.pose().translate(iconX + iconSize / 2.0f, iconY + iconSize / 2.0f);
                    context.pose().scale(emojiScale, emojiScale);
                    int ew = textRenderer.width(style.emoji);
                    int emojiColor = 0xFFFFFFFF;
                    if (style.color != null) {
                        int parsed = ServerCustomization.parseColor(style.color);
                        // -1 marks a failed parse, and it is the same value as the white default,
                        // so either way the emoji stays white.
                        if (parsed != -1) emojiColor = parsed;
                    }
                    context.text(textRenderer, style.emoji, -ew / 2, -textRenderer.lineHeight / 2, emojiColor, true);
                } finally {
                    context.pose().popMatrix();
                }
            } else {
                // With no favicon texture, or if drawing it throws, the placeholder is drawn
                // instead.
                Identifier texId = gridded_servers$getTitleFavicon(info);
                if (texId != null) {
                    try {
                        context.blit(RenderPipelines.GUI_TEXTURED,
                                texId, iconX, iconY, 0.0f, 0.0f, iconSize, iconSize, iconSize, iconSize);
                    } catch (Exception e) {
                        gridded_servers$drawTitlePlaceholder(context, textRenderer, iconX, iconY, iconSize, info.name);
                    }
                } else {
                    gridded_servers$drawTitlePlaceholder(context, textRenderer, iconX, iconY, iconSize, info.name);
                }
            }

            // Draw server name / text below or over tile
            String name = info.name;
            // nameDisplay 0 overlays the name on the tile and 1 draws it below; any other value
            // draws no name.
            if (nameDisplay == 0 && name != null && !name.isEmpty()) {
                // Overlay: full width gradient with word wrap (max 2 lines)
                int gradientH = Math.max(tileSize * 2 / 5, fontH * 2 + 6);
                int gradientTopY = y + tileSize - gradientH;
                for (int gy = 0; gy < gradientH; gy++) {
                    float t = (float) gy / gradientH;
                    int alpha = (int)(t * t * 180);
                    if (alpha > 0) {
                        context.fill(x + 1, gradientTopY + gy, x + tileSize - 1, gradientTopY + gy + 1, alpha << 24);
                    }
                }
                // 2 pixels of padding inside the border on each side.
                int contentWidth = tileSize - borderWidth * 2 - 4;
                int nameLeftX = x + borderWidth + 2;
                String[] words = name.split("\\s+");
                if (words.length >= 2) {
                    String nameLine1 = words[0];
                    StringBuilder sb = new StringBuilder();
                    for (int wi = 1; wi < words.length; wi++) {
                        if (wi > 1) sb.append(' ');
                        sb.append(words[wi]);
                    }
                    String nameLine2Raw = FormattingHelper.getActiveFormatting(nameLine1) + sb.toString();
                    if (FormattingHelper.getFormattedWidth(textRenderer, nameLine1) <= contentWidth
                            && FormattingHelper.getFormattedWidth(textRenderer, nameLine2Raw) <= contentWidth) {
                        int nl2Y = y + tileSize - borderWidth - fontH - 1;
                        int nl1Y = nl2Y - fontH - 1;
                        context.text(textRenderer, FormattingHelper.parseFormattedText(nameLine1), nameLeftX, nl1Y, 0xFFFFFFFF, true);
                        context.text(textRenderer, FormattingHelper.parseFormattedText(nameLine2Raw), nameLeftX, nl2Y, 0xFFFFFFFF, true);
                    } else {
                        int nameY = y + tileSize - borderWidth - fontH - 1;
                        Component trimmed = FormattingHelper.trimFormattedText(textRenderer, name, contentWidth);
                        context.text(textRenderer, trimmed, nameLeftX, nameY, 0xFFFFFFFF, true);
                    }
                } else {
                    int nameY = y + tileSize - borderWidth - fontH - 1;
                    Component trimmed = FormattingHelper.trimFormattedText(textRenderer, name, contentWidth);
                    context.text(textRenderer, trimmed, nameLeftX, nameY, 0xFFFFFFFF, true);
                }
            } else if (nameDisplay == 1 && name != null && !name.isEmpty()) {
                // Below icon label: word-wrapped up to 2 lines
                float baseScale = style != null && style.textScale != null ? style.textScale.floatValue() : 0.75f;
                float scale = baseScale * ServerListConfig.getScaleCompensation();
                int maxNameWidth = (int)(tileSize / scale);
                Component formattedName = FormattingHelper.parseFormattedText(name);
                List<FormattedCharSequence> wrappedLines = textRenderer.split(formattedName, maxNameWidth);
                int maxLines = Math.min(wrappedLines.size(), 2);
                int nameColor = hovered ? 0xFFFFFFFF : 0xFFAAAAAA;
                // Example: 9 * 0.75 = 6.75 truncates to 6, plus 1 pixel of spacing gives 7.
                int lineH = (int)(textRenderer.lineHeight * scale) + 1;
                int nameStartY = y + tileSize + 2;
                for (int li = 0; li < maxLines; li++) {
                    FormattedCharSequence line = wrappedLines.get(li);
                    int linePixelW = (int)(textRenderer.width(line) * scale);
                    // Each line is centred under the tile using its scaled pixel width.
                    int lineX = x + (tileSize - linePixelW) / 2;
                    int lineY = nameStartY + li * lineH;
                    // The pop sits in finally so a failed text draw cannot leave the pose stack
                    // unbalanced.
                    context.pose().pushMatrix();
                    try {
                        context.pose().translate(lineX, lineY);
                        context.pose().scale(scale, scale);
                        context.text(textRenderer, line, 0, 0, nameColor, true);
                    } finally {
                        context.pose().popMatrix();
                    }
                }
            }

            // Drawn inside the animation transform, so the dot slides and scales with its tile.
            gridded_servers$drawTitleStatusDot(context, info, x, y);

            // Matches the push made when the tile began animating; it must stay after all drawing
            // for the tile.
            if (animating) {
                context.pose().popMatrix();
            }

            // Store bounds for click detection
            gridded_servers$favBounds.add(new int[]{x, y, tileSize, tileSize, i});
        }

        // Recently Played label - grey (#888888)
        if (gridded_servers$recentCount > 0 && gridded_servers$recentCount <= servers.size()) {
            int grey = 0xFF888888;
            int firstRecent = servers.size() - gridded_servers$recentCount;
            int lastRecent = servers.size() - 1;
            int pad = 3;
            int boxL = startX + firstRecent * (tileSize + gap) - pad;
            int boxR = startX + lastRecent * (tileSize + gap) + tileSize + pad;
            int boxT = startY - pad;
            int boxB = Math.min(this.height - 1, startY + rowHeight + pad);
            // The side stubs are a quarter of the box height, at least 5: rowHeight 50 gives a
            // 56-pixel box and stubs of 14.
            int stub = Math.max(5, (boxB - boxT) / 4);
            context.fill(boxL, boxT, boxR, boxT + 1, grey);
            context.fill(boxL, boxT, boxL + 1, boxT + stub, grey);
            context.fill(boxR - 1, boxT, boxR, boxT + stub, grey);
            int lw = textRenderer.width("Recents");
            int lx = (boxL + boxR) / 2 - lw / 2;
            int ly = boxT - textRenderer.lineHeight;
            // If the label would start above y = 1, it moves just below the box instead.
            if (ly < 1) ly = boxB + 1;
            context.text(textRenderer, "Recents", lx, ly, grey, false);
        }

        // Tooltip for hovered favorite
        if (gridded_servers$hoveredFav >= 0 && gridded_servers$hoveredFav < servers.size()) {
            ServerData hovInfo = servers.get(gridded_servers$hoveredFav);
            // The parsed server name is followed by a hint that clicking connects.
            Component tipText = ((MutableComponent) FormattingHelper.parseFormattedText(hovInfo.name))
                    .append(Component.literal(" - Click to connect"));
            context.setTooltipForNextFrame(textRenderer, tipText, mouseX, mouseY);
        }
    }

    @Unique
    private static int gridded_servers$lightenColor(int color, int amount) {
        // Adds the amount to each RGB channel, capped at 255, and keeps alpha: 0xFF202020
        // lightened by 16 becomes 0xFF303030.
        int a = (color >> 24) & 0xFF;
        int r = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int b = Math.min(255, (color & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Runs before vanilla click handling. A hit on a tile sets the return value to true, which
     * cancels the vanilla handling; misses fall through to the normal buttons. Only button 0, the
     * left button, is handled.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void gridded_servers$clickFavorite(MouseButtonEvent click, boolean handled, CallbackInfoReturnable<Boolean> cir) {
        if (click.button() != 0) return;
        if (gridded_servers$favServers == null || gridded_servers$favServers.isEmpty()) return;

        double mouseX = click.x();
        double mouseY = click.y();

        // The boxes come from the most recent frame, so they match what the player last saw.
        for (int[] bounds : gridded_servers$favBounds) {
            int bx = bounds[0], by = bounds[1], bw = bounds[2], bh = bounds[3], idx = bounds[4];
            if (mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + bh) {
                if (idx >= 0 && idx < gridded_servers$favServers.size()) {
                    ServerData info = gridded_servers$favServers.get(idx);
                    Minecraft mc = Minecraft.getInstance();
                    mc.getSoundManager().play(SimpleSoundInstance
                            .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    // The server is recorded as last played before the connection starts.
                    ServerCustomization.setLastPlayed(info.ip);
                    // The title screen is passed as the screen to return to.
                    ConnectScreen.startConnecting(
                            this, mc,
                            ServerAddress.parseString(info.ip),
                            info, false, null);
                    cir.setReturnValue(true);
                    return;
                }
            }
        }
    }

    @Unique
    private void gridded_servers$refreshFavorites() {
        gridded_servers$favServers = new ArrayList<>();

        Minecraft mc = Minecraft.getInstance();
        // A fresh ServerList is loaded from the saved multiplayer list on each rebuild.
        ServerList serverList = new ServerList(mc);
        serverList.load();

        // Build a fast lookup map by address
        Map<String, ServerData> byAddress = new HashMap<>();
        for (int i = 0; i < serverList.size(); i++) {
            ServerData info = serverList.get(i);
            // For duplicate addresses, the first entry in list order wins.
            if (info != null && info.ip != null) byAddress.putIfAbsent(info.ip, info);
        }

        // First pass: add all favorites in original server list order
        Set<String> favSet = new HashSet<>(ServerCustomization.getFavoriteAddresses());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < serverList.size(); i++) {
            ServerData info = serverList.get(i);
            // shown.add returns false for an address already added, so a favourite listed twice
            // appears once.
            if (info != null && info.ip != null && favSet.contains(info.ip) && shown.add(info.ip)) {
                gridded_servers$favServers.add(info);
            }
        }

        // Second pass: fill up to 2 remaining spots with recently played servers
        List<String> recents = ServerCustomization.getRecentlyPlayed(favSet);
        int added = 0;
        // Recents are taken in the returned order. Entries already shown or absent from the saved
        // list are skipped, and at most two are added whatever the number of favourites.
        for (String addr : recents) {
            if (added >= 2) break;
            if (shown.contains(addr)) continue;
            ServerData info = byAddress.get(addr);
            if (info == null) continue;
            gridded_servers$favServers.add(info);
            shown.add(addr);
            added++;
        }
        // Recent servers were appended last, which is why the bracket can treat the trailing tiles
        // as recents.
        gridded_servers$recentCount = added;
    }

    @Unique
    private Identifier gridded_servers$getTitleFavicon(ServerData info) {
        // Returning null makes the caller draw the placeholder.
        if (info.getIconBytes() == null || info.getIconBytes().length == 0) return null;
        String key = info.ip;
        if (key == null) return null;

        // Re-register if favicon changed
        byte[] cached = gridded_servers$titleFaviconBytes.get(key);
        // Unchanged bytes reuse the registered texture without decoding again.
        if (cached != null && Arrays.equals(cached, info.getIconBytes())) return gridded_servers$titleIconCache.get(key);

        // Release the previous texture for this key
        Identifier oldId = gridded_servers$titleIconCache.get(key);
        if (oldId != null) {
            // The old texture is released before a replacement is registered under the address.
            Minecraft.getInstance().getTextureManager().release(oldId);
        }

        try {
            NativeImage image = NativeImage.read(new ByteArrayInputStream(info.getIconBytes()));
            // Both the debug name and the texture path come from the absolute hash of the address.
            String safeName = "csl_title_" + Math.abs(key.hashCode());
            DynamicTexture texture = new DynamicTexture(() -> safeName, image);
            Identifier texId = Identifier.fromNamespaceAndPath("gridded_servers", "title_icon/" + Math.abs(key.hashCode()));
            Minecraft.getInstance().getTextureManager().register(texId, texture);
            gridded_servers$titleIconCache.put(key, texId);
            // A copy is stored so the next comparison is not affected if the server's icon array
            // is changed in place.
            gridded_servers$titleFaviconBytes.put(key, info.getIconBytes().clone());
            return texId;
        } catch (Exception e) {
            // A decode or registration failure returns null, and the caller falls back to the
            // placeholder.
            return null;
        }
    }

    @Unique
    private void gridded_servers$drawTitlePlaceholder(GuiGraphicsExtractor context, Font textRenderer, int iconX, int iconY, int iconSize, String name) {
        try {
            // Scales the 64x64 unknown-server image to the icon size. If that throws, a dark
            // square with the name's upper-cased first character, or "?" for no name, is drawn
            // instead.
            context.blit(RenderPipelines.GUI_TEXTURED,
                    UNKNOWN_SERVER_TEX,
                    iconX, iconY,
                    0, 0,
                    iconSize, iconSize,
                    64, 64, 64, 64);
        } catch (Exception e) {
            context.fill(iconX, iconY, iconX + iconSize, iconY + iconSize, 0xFF252535);
            String initial = name != null && !name.isEmpty() ? name.substring(0, 1).toUpperCase() : "?";
            int iw = textRenderer.width(initial);
            context.text(textRenderer, initial,
                    iconX + (iconSize - iw) / 2, iconY + (iconSize - textRenderer.lineHeight) / 2,
                    0xFF888888, false);
        }
    }

    @Unique
    private void gridded_servers$drawTitleRoundedRect(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int radius, int color) {
        // A radius of zero or less gives a plain rectangle; larger radii are clamped to half the
        // shorter side.
        if (radius <= 0) {
            ctx.fill(x, y, x + w, y + h, color);
            return;
        }
        radius = Math.min(radius, Math.min(w, h) / 2);
        int baseAlpha = (color >> 24) & 0xFF;
        int colorRGB = color & 0x00FFFFFF;
        double r = radius;
        // These three fills cover all but the four corner squares: a full-height centre column and
        // two side strips between the corners.
        ctx.fill(x + radius, y, x + w - radius, y + h, color);
        ctx.fill(x, y + radius, x + radius, y + h - radius, color);
        ctx.fill(x + w - radius, y + radius, x + w, y + h - radius, color);
        // Each corner pixel is tested by the distance from its centre to the arc centre at (r, r),
        // mirrored into all four corners. Pixels within r - 0.5 are solid and merged into runs;
        // pixels up to r + 0.5 get alpha scaled by r + 0.5 - dist. Example, r = 4: pixel (0,0) is
        // about 4.95 away and stays empty, while (1,0) is about 4.30 away, so coverage 0.2 gives
        // alpha 51 of 255.
        for (int cy = 0; cy < radius; cy++) {
            double dyc = cy + 0.5 - r;
            int solidStart = -1;
            for (int cx = 0; cx < radius; cx++) {
                double dxc = cx + 0.5 - r;
                double dist = Math.sqrt(dxc * dxc + dyc * dyc);
                if (dist <= r - 0.5) {
                    if (solidStart < 0) solidStart = cx;
                } else {
                    if (solidStart >= 0) {
                        ctx.fill(x + solidStart,         y + cy,     x + cx,         y + cy + 1,     color);
                        ctx.fill(x + w - cx,             y + cy,     x + w - solidStart, y + cy + 1, color);
                        ctx.fill(x + solidStart,         y + h-1-cy, x + cx,         y + h - cy,     color);
                        ctx.fill(x + w - cx,             y + h-1-cy, x + w - solidStart, y + h - cy, color);
                        solidStart = -1;
                    }
                    if (dist < r + 0.5) {
                        double coverage = r + 0.5 - dist;
                        int a = (int)(baseAlpha * coverage);
                        if (a > 0) {
                            int aaColor = (a << 24) | colorRGB;
                            ctx.fill(x + cx,         y + cy,         x + cx + 1, y + cy + 1,     aaColor);
                            ctx.fill(x + w - 1 - cx, y + cy,         x + w - cx, y + cy + 1,     aaColor);
                            ctx.fill(x + cx,         y + h - 1 - cy, x + cx + 1, y + h - cy,     aaColor);
                            ctx.fill(x + w - 1 - cx, y + h - 1 - cy, x + w - cx, y + h - cy,     aaColor);
                        }
                    }
                }
            }
            // A solid run still open at the end of the row reaches the straight strip at x +
            // radius.
            if (solidStart >= 0) {
                ctx.fill(x + solidStart,         y + cy,     x + radius,     y + cy + 1,     color);
                ctx.fill(x + w - radius,         y + cy,     x + w - solidStart, y + cy + 1, color);
                ctx.fill(x + solidStart,         y + h-1-cy, x + radius,     y + h - cy,     color);
                ctx.fill(x + w - radius,         y + h-1-cy, x + w - solidStart, y + h - cy, color);
            }
        }
    }

    @Unique
    private static Identifier[] gridded_servers$titleBlockGlassTexIds = null;

    /**
     * The identifiers are built once from the configured block glass names. The index is clamped
     * into range, so -3 becomes 0 and an index past the end becomes the last texture.
     */
    @Unique
    private static Identifier gridded_servers$getTitleBlockGlassTexId(int colorIdx) {
        if (gridded_servers$titleBlockGlassTexIds == null) {
            String[] names = ServerListConfig.BLOCK_GLASS_TEXTURES;
            gridded_servers$titleBlockGlassTexIds = new Identifier[names.length];
            for (int i = 0; i < names.length; i++) {
                gridded_servers$titleBlockGlassTexIds[i] = Identifier.fromNamespaceAndPath(
                        "minecraft", "textures/block/" + names[i] + ".png");
            }
        }
        colorIdx = Math.max(0, Math.min(colorIdx, gridded_servers$titleBlockGlassTexIds.length - 1));
        return gridded_servers$titleBlockGlassTexIds[colorIdx];
    }

    @Unique
    private void gridded_servers$drawTitleStatusDot(GuiGraphicsExtractor context, ServerData info, int tileX, int tileY) {
        if (!ServerListConfig.getInstance().isShowStatusDot()) return;
        int r = ServerListConfig.getInstance().getEffectiveCornerRadius();
        // The inset grows with the corner radius so the dot clears the rounded corner: r = 6 gives
        // ceil(1.8) + 1 = 3, and r = 0 gives the minimum of 2.
        int offset = Math.max(2, (int) Math.ceil(r * 0.3) + 1);
        int dotX = tileX + offset;
        int dotY = tileY + offset;
        int dotColor;
        // Positive ping draws green, negative ping red, and zero grey.
        if (info.ping > 0) {
            dotColor = 0xFF44CC44;
        } else if (info.ping < 0) {
            dotColor = 0xFFCC4444;
        } else {
            dotColor = 0xFF888888;
        }
        context.fill(dotX, dotY, dotX + 2, dotY + 2, dotColor);
    }

    @Unique
    private void gridded_servers$drawTitleBlockGlassTile(GuiGraphicsExtractor context,
                                                          int x, int y, int w, int h,
                                                          int glassColorIdx, boolean hovered) {
        // Draws the chosen glass block texture as a nine-slice stretched over the tile.
        Identifier glassTex = gridded_servers$getTitleBlockGlassTexId(glassColorIdx);
        GlassRenderer.drawNineSlice(context, glassTex, x, y, w, h);
    }

    /**
     * Runs after each init of the title screen, so the next render reloads the server list and
     * replays the pop-up animation.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void gridded_servers$initFavorites(CallbackInfo ci) {
        gridded_servers$favServers = null;
        gridded_servers$titleAnimTriggered = false;
    }
}
