// Stand-in for Fabric Loader's Knot class loader: it loads the game, the mods and the tests
// itself and runs every class it defines through the Mixin transformer.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.util.Annotations;

public final class GameClassLoader extends ClassLoader {

    /** Classes under these prefixes are shared with the parent and never woven. */
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.", "com.google.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.joml.", "net.fabricmc."
    };

    private final IMixinTransformer transformer;
    private final Set<String> applied = ConcurrentHashMap.newKeySet();

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    /**
     * Defines every class whose bytes the parent holds, after weaving, unless its package is
     * shared; everything else comes from the parent. Mixin errors are not caught.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = isParentFirst(name) ? null : readClass(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
                for (String mixin : appliedMixins(bytes)) {
                    System.err.println("[Loader] Applied mixin " + mixin + " to " + name);
                    applied.add(mixin);
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /** The mixins applied so far, by class name. */
    public Set<String> applied() {
        return applied;
    }

    private static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names the mixins merged into a woven class, from the @MixinMerged marker Mixin puts on
     * every member it adds. Mixins.getMixinsForClass does not work for this: Mixin 0.8.7
     * records an applied mixin on the mixin's own ClassInfo, not on the target's.
     */
    private static Set<String> appliedMixins(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        Set<String> mixins = new TreeSet<>();
        for (MethodNode method : node.methods) {
            addMixin(Annotations.getVisible(method, MixinMerged.class), mixins);
        }
        for (FieldNode field : node.fields) {
            addMixin(Annotations.getVisible(field, MixinMerged.class), mixins);
        }
        return mixins;
    }

    private static void addMixin(AnnotationNode merged, Set<String> mixins) {
        if (merged != null) {
            mixins.add(Annotations.getValue(merged, "mixin"));
        }
    }

    private byte[] readClass(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
