package uk.co.fenroren.gridded_servers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

import net.fabricmc.loader.impl.launch.Launch;

/**
 * Boots the stand-in Fabric Loader before any test class is loaded and makes its game class
 * loader the context class loader, so the test classes and the game's classes are loaded and
 * woven by it alike. Surefire selects test classes by name, and JUnit resolves those names
 * through the context class loader.
 */
public class GameLoaderSessionListener implements LauncherSessionListener {

    private static final Path GAME_DIR = Path.of("target", "test-game");

    private static ClassLoader gameLoader;

    private ClassLoader previousLoader;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        if (gameLoader == null) {
            // Every test run starts with an empty game directory.
            deleteRecursively(GAME_DIR);
            gameLoader = Launch.boot(GAME_DIR);
        }
        previousLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(gameLoader);
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previousLoader);
    }

    private static void deleteRecursively(Path dir) {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
