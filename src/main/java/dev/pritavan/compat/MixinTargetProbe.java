package dev.pritavan.compat;

import java.io.InputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Checks whether an optional mod's class still has a method that a mixin targets. It reads the
 * class file as a resource and never loads the class, since it runs while mixins are chosen.
 */
public final class MixinTargetProbe {
    private MixinTargetProbe() {}

    /**
     * Whether the class {@code internalName} (slash-separated) declares a method {@code name} with
     * {@code paramCount} parameters, static when {@code requireStatic} is set. An absent class file
     * gives false.
     */
    public static boolean hasMethod(String internalName, String name, int paramCount, boolean requireStatic)
            throws java.io.IOException {
        ClassLoader loader = MixinTargetProbe.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(internalName + ".class")) {
            if (in == null) return false;
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            for (MethodNode m : node.methods) {
                if (!m.name.equals(name)) continue;
                if (requireStatic && (m.access & Opcodes.ACC_STATIC) == 0) continue;
                if (Type.getArgumentTypes(m.desc).length == paramCount) return true;
            }
            return false;
        }
    }
}
