package com.zendeno.classdesc;

import com.welneria.common.code.CodeException;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.scripts.CompileException;
import com.welneria.framework.io.IoUtil;
import com.zendeno.agent.util.Script;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.ClassPathSource;
import com.zendeno.session.JarDirectoryClassPath;
import com.zendeno.session.SessionConfigDelegate;
import com.zendeno.session.classdesc.ScriptDescription;
import com.zendeno.session.config.JdkList;
import com.zendeno.session.scripting.CompileContext;
import com.zendeno.session.types.JdkChoice;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles the scripts of a session into its classes directory, with the session's class path
 * and the jars of the program's library directory, which hold the classes that scripts use.
 */
public class ClassPathCollector {
    /**
     * The class name that collect compiles an editor's script into, in the classes directory or in
     * the temporary one.
     */
    private static final String EDITOR_SCRIPT_NAME = "EditorScript";

    /**
     * Shared by all collectors and set by configure. When it is null, prepare adds the location of
     * the program's own classes instead of the library jars.
     */
    private static File libraryPath;

    private final ClassPathSource classPathSource;
    private final File classesDir;
    /**
     * Rebuilt by every prepare in this order: source jars, editor entries, the program's own
     * classes when there is no library directory, and the classes directory last.
     */
    private final List<String> classPath = new ArrayList<>();
    private final List<File> editorClassPath = new ArrayList<>();

    public ClassPathCollector(ClassPathSource classPathSource, File classesDir) {
        this.classPathSource = classPathSource;
        this.classesDir = classesDir;
    }

    public static void configure(File libraryPath) {
        ClassPathCollector.libraryPath = libraryPath;
    }

    /**
     * The JDK that a session's scripts compile against: the session's own one when its choice is
     * JdkChoice.JDK and it has one, else the default one of the JDK list.
     */
    public static ClassTarget buildClassTarget(ChoiceHolder choiceHolder, DefinitionContext<ClassTarget> context) {
        // The session's own target is used only when the choice is JdkChoice.JDK and the provider
        // is a SessionConfigDelegate; anything else falls back to the default.
        if (choiceHolder.getSessionKindEnum() == JdkChoice.JDK && context.asProvider() instanceof SessionConfigDelegate) {
            ClassTarget target = ((SessionConfigDelegate) context.asProvider()).getClassTarget();
            // A session without a target of its own also gets the JDK list's default.
            if (target != null) return target;
        }
        return ((JdkList) context.getRepository()).getDefaultTarget();
    }

    /**
     * The class path files of the JDK that buildClassTarget picks: the jars of its lib, jre/lib
     * and jre/lib/ext directories (a JDK before Java 9 keeps its classes there; a later one serves
     * them from its runtime image, which no class path entry names).
     */
    public static List<File> collect(ChoiceHolder<JdkChoice> choiceHolder, DefinitionContext<ClassTarget> context) {
        File home = new File(buildClassTarget(choiceHolder, context).getJavaHome());
        List<String> jarPaths = new ArrayList<>();
        // The jre/lib directories come before lib, so their jars lead the list.
        for (String dir : new String[] {"jre/lib", "jre/lib/ext", "lib", "lib/ext"}) {
            JarDirectoryClassPath.collectJarPaths(jarPaths, new File(home, dir));
        }
        List<File> files = new ArrayList<>();
        for (String path : jarPaths) files.add(new File(path));
        return files;
    }

    /**
     * Without a library directory (a program that runs from its build), the program's own classes
     * are the ones scripts use.
     */
    public void prepare() {
        // Cleared so that repeated calls do not pile up duplicate entries.
        classPath.clear();
        ClassPathSource source = libraryPath == null ? classPathSource : new JarDirectoryClassPath(classPathSource, libraryPath);
        classPath.addAll(source.getJarPaths());
        for (File file : editorClassPath) classPath.add(file.getPath());
        if (libraryPath == null) {
            try {
                // Going through the URI turns an escaped location, such as one with %20, into a
                // usable file path.
                classPath.add(new File(Script.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        // The classes directory is on the class path, so sources can use classes that were
        // compiled into it earlier.
        classPath.add(classesDir.getPath());
    }

    /**
     * The class path of a script editor (the profiler's API jar and the script's own entries),
     * which the scripts compile against besides the source's class path.
     */
    public void setClassPaths(List<File> files) {
        editorClassPath.clear();
        editorClassPath.addAll(files);
    }

    /**
     * Compiles one script into a class of the name in the classes directory, in the agent's
     * package as a launch's scripts are; a script that does not fit its description names the
     * source it came from in the exception.
     */
    public void collectWithName(String script, String className, ClassDescription description, String sourceName) throws IOException, CompileException {
        // Preparing on every call picks up editor entries set since the last compile.
        prepare();
        String source;
        try {
            source = description.createSource(CompileContext.SCRIPT_PACKAGE, className, script);
        } catch (CodeException e) {
            throw new CompileException(sourceName + ": " + e.getMessage(), e);
        }
        File sourceDir = new File(classesDir, "src");
        // The result of mkdirs is not checked; a directory that cannot be made shows up as an
        // IOException from the write.
        sourceDir.mkdirs();
        File file = new File(sourceDir, className + ".java");
        Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
        // With no message writer, the compiler's output reaches the caller only through the
        // exception; no debug information is generated.
        compile(List.of(file), null, false);
    }

    /**
     * Checks that the script of an editor compiles: into the classes directory, or, without one,
     * into a temporary directory that is removed afterwards.
     */
    public void collect(String script, ScriptDescription model, String sourceName) throws IOException, CompileException {
        // Each editor check overwrites the EditorScript class left in the classes directory.
        if (classesDir != null) {
            collectWithName(script, EDITOR_SCRIPT_NAME, model.getClassDescription(), sourceName);
            return;
        }
        File tempDir = IoUtil.createTempDirectory("script", ".classes");
        try {
            // A separate collector for the temporary directory, given this one's source and editor
            // class path, so this collector's classesDir stays null.
            ClassPathCollector collector = new ClassPathCollector(classPathSource, tempDir);
            collector.setClassPaths(editorClassPath);
            collector.collectWithName(script, EDITOR_SCRIPT_NAME, model.getClassDescription(), sourceName);
        } finally {
            // Removed whether the compile succeeded or failed.
            IoUtil.deleteDirectory(tempDir);
        }
    }

    /**
     * Puts the definition file beside the compiled scripts, which read it at run time.
     */
    public void addDefinitionFile(File file) throws IOException {
        // A file of the same name already there is replaced.
        Files.copy(file.toPath(), new File(classesDir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Compiles sources into the classes directory, each class file directly in it whatever its
     * package, where the session looks a script's classes up by name; the compiler's messages go
     * to messages, or into the exception when compiling fails.
     */
    public void compile(List<File> sources, Writer messages, boolean debug) throws CompileException {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // getSystemJavaCompiler returns null when the program runs on a runtime without javac.
        if (compiler == null) {
            throw new CompileException("No Java compiler is available; scripts need a JDK.");
        }
        StringWriter output = new StringWriter();
        // Uses whatever the last prepare built; it is empty if prepare has not run yet.
        List<String> options = new ArrayList<>(List.of("-classpath", String.join(File.pathSeparator, classPath)));
        if (debug) options.add("-g");
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null)) {
            JavaFileManager flatOutput = new ForwardingJavaFileManager<StandardJavaFileManager>(fileManager) {
                @Override
                public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
                    // The package is dropped: "a.b.Foo" gives "Foo.class" and "a.b.Foo$Bar" gives
                    // "Foo$Bar.class". Classes with the same simple name in different packages
                    // overwrite each other.
                    String fileName = className.substring(className.lastIndexOf('.') + 1) + kind.extension;
                    return fileManager.getJavaFileObjects(new File(classesDir, fileName)).iterator().next();
                }
            };
            Iterable<? extends JavaFileObject> units = fileManager.getJavaFileObjectsFromFiles(sources);
            // With no diagnostic listener, the compiler writes its diagnostics into output.
            boolean compiled = compiler.getTask(new PrintWriter(output), flatOutput, null, options, null, units).call();
            // Messages are handed on even when the compile fails.
            if (messages != null) messages.write(output.toString());
            if (!compiled) throw new CompileException(output.toString());
        } catch (IOException e) {
            throw new CompileException(e.getMessage(), e);
        }
    }
}
