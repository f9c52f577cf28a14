// Stand-in for Fabric Loader's launcher: it boots Mixin with the mods' mixin configs, makes the
// game class loader, calls the mods' "main" entrypoints and starts the game.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class Launch {

    private static GameClassLoader gameClassLoader;

    private Launch() {
    }

    /** Starts the game: java net.fabricmc.loader.impl.launch.Launch [--gameDir DIR] [game args]. */
    public static void main(String[] args) throws Throwable {
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[i + 1]);
            }
        }
        ClassLoader loader = boot(gameDir);
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("net.minecraft.client.main.Main", true, loader)
                    .getMethod("main", String[].class)
                    .invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Boots Mixin, makes the game class loader and calls every "main" entrypoint, once per JVM;
     * later calls return the same class loader and ignore their argument.
     */
    public static synchronized ClassLoader boot(Path gameDir) {
        if (gameClassLoader != null) {
            return gameClassLoader;
        }
        try {
            FabricLoaderImpl.INSTANCE.setGameDir(gameDir.toAbsolutePath().normalize());
            Files.createDirectories(FabricLoaderImpl.INSTANCE.getConfigDir());
            List<JsonObject> mods = readModJsons();

            MixinBootstrap.init();
            // Without a side, Mixin silently skips the "client" mixins of every config.
            MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);
            for (JsonObject mod : mods) {
                for (JsonElement config : array(mod, "mixins")) {
                    // The environment of an object entry is ignored, so every listed config is
                    // added; Fabric Loader leaves out configs meant for the other side.
                    Mixins.addConfiguration(config.isJsonPrimitive()
                            ? config.getAsString()
                            : config.getAsJsonObject().get("config").getAsString());
                }
            }
            LoaderMixinService service = (LoaderMixinService) MixinService.getService();
            service.gotoPhase(Phase.INIT);
            service.gotoPhase(Phase.DEFAULT);
            gameClassLoader = new GameClassLoader(Launch.class.getClassLoader(), service.createTransformer());

            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
                // Only "main" entrypoints run, each a plain class name read with getAsString;
                // Fabric Loader also runs "client" entrypoints on the client and accepts object
                // entries with a value and adapter.
                for (JsonElement entrypoint : array(entrypoints, "main")) {
                    String className = entrypoint.getAsString();
                    ModInitializer initializer = (ModInitializer) Class.forName(className, true, gameClassLoader)
                            .getDeclaredConstructor().newInstance();
                    initializer.onInitialize();
                    System.err.println("[Loader] Called onInitialize of " + className);
                }
            }
            return gameClassLoader;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("The loader could not boot", e);
        }
    }

    /** The game class loader, or null before boot. */
    public static GameClassLoader gameClassLoader() {
        return gameClassLoader;
    }

    private static List<JsonObject> readModJsons() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        // Mods are found only as fabric.mod.json resources on the class path; Fabric Loader also
        // loads mod jars from the mods folder.
        for (URL url : Collections.list(Launch.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        return mods;
    }

    private static Iterable<JsonElement> array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : List.of();
    }
}
