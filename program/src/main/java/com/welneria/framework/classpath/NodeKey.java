package com.welneria.framework.classpath;

import com.welneria.framework.paths.PathEntry;
import com.welneria.framework.paths.PathList;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.gjt.jclasslib.structures.AccessFlag;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;

/**
 * A class found on a class path: its name and the directory or archive of the class path entry it
 * lies in, from which its class file is read.
 */
public class NodeKey {
    private final String className;
    private final File root;

    public NodeKey(String className, File root) {
        this.className = className;
        this.root = root;
    }

    /**
     * The classes of a class path in its order; a class found in two entries counts once, from the
     * first. Anonymous classes, module-info and package-info are left out, and entries that don't
     * exist or can't be read are skipped.
     */
    public static List<NodeKey> listClasses(PathList classPath) {
        // Keeps one entry per name, in the order of first discovery.
        Map<String, NodeKey> classes = new LinkedHashMap<String, NodeKey>();
        for (PathEntry entry : classPath.getEntries()) {
            // An entry that is neither a directory nor a file adds no names.
            File root = new File(entry.getPath());
            List<String> names = new ArrayList<String>();
            try {
                if (root.isDirectory()) {
                    Path rootPath = root.toPath();
                    try (Stream<Path> files = Files.walk(rootPath)) {
                        // Names are relative to the entry and use '/' on every platform, like
                        // archive entry names.
                        files.filter(p -> p.toString().endsWith(".class"))
                                .forEach(p -> names.add(rootPath.relativize(p).toString().replace(File.separatorChar, '/')));
                    }
                } else if (root.isFile()) {
                    try (ZipFile zip = new ZipFile(root)) {
                        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                            ZipEntry zipEntry = e.nextElement();
                            if (!zipEntry.isDirectory() && zipEntry.getName().endsWith(".class")) {
                                names.add(zipEntry.getName());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A failing entry adds none of its names, even ones found before the error.
                continue;
            }
            for (String name : names) {
                // "com/a/Outer$Inner.class" becomes "com.a.Outer$Inner".
                String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                // The first entry that holds a name wins; a later copy of the class is ignored.
                if (isListed(className) && !classes.containsKey(className)) {
                    classes.put(className, new NodeKey(className, root));
                }
            }
        }
        return new ArrayList<NodeKey>(classes.values());
    }

    private static boolean isListed(String className) {
        String simpleName = className.substring(className.lastIndexOf('.') + 1);
        // META-INF holds no regular classes of the archive, including versioned copies under
        // META-INF/versions.
        if (simpleName.equals("module-info") || simpleName.equals("package-info") || className.startsWith("META-INF.")) {
            return false;
        }
        int dollar = simpleName.lastIndexOf('$');
        // "Outer$1" and "Outer$1Local" are left out (a digit after the last '$'); "Outer$Inner"
        // and a name ending in '$' are kept.
        return dollar < 0 || dollar == simpleName.length() - 1 || !Character.isDigit(simpleName.charAt(dollar + 1));
    }

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    public String getSimpleName() {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /** The directory or archive the class lies in. */
    public File getRoot() {
        return root;
    }

    public ClassFile readClassFile() throws IOException, InvalidByteCodeException {
        // A class of the default package is read as "Foo.class" at the top of the entry.
        String path = className.replace('.', '/') + ".class";
        if (root.isDirectory()) {
            try (InputStream in = new FileInputStream(new File(root, path))) {
                return read(in);
            }
        }
        // Anything that is not a directory is opened as an archive; a root removed since the
        // listing fails here with an IOException.
        try (ZipFile zip = new ZipFile(root)) {
            ZipEntry entry = zip.getEntry(path);
            if (entry == null) {
                throw new IOException(path + " not found in " + root);
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return read(in);
            }
        }
    }

    private static ClassFile read(InputStream in) throws IOException, InvalidByteCodeException {
        ClassFile classFile = new ClassFile();
        classFile.read(new DataInputStream(in));
        return classFile;
    }

    /** Whether the class is public and has a public static void main(String[]); false if it can't be read. */
    public boolean isMainClass() {
        try {
            ClassFile classFile = readClassFile();
            // A class that is not public is never offered, whatever its methods.
            if (!AccessFlag.PUBLIC.isSet(classFile.getAccessFlags())) {
                return false;
            }
            for (MethodInfo method : classFile.getMethods()) {
                int flags = method.getAccessFlags();
                // Modifier's bit values equal the class file's access flags, so they test method
                // flags directly. The descriptor means one String[] parameter and void, which a
                // varargs main also has.
                if (Modifier.isPublic(flags) && Modifier.isStatic(flags) && method.getName().equals("main")
                        && method.getDescriptor().equals("([Ljava/lang/String;)V")) {
                    return true;
                }
            }
        } catch (IOException | InvalidByteCodeException e) {
            // not readable: not offered as a main class
        }
        return false;
    }

    @Override
    public String toString() {
        return getSimpleName();
    }
}
