package com.zendeno.classdesc;

import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.types.JdkChoice;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ClassDescriberTest {
    /**
     * An array of a package-private class becomes an array of the public interface with the most
     * methods; a package-private class becomes its public superclass.
     */
    @Test
    void mainPrintsTheAccessibleTypesOfTwoJdkClasses() throws Exception {
        // main prints to System.out. The capture is undone in finally, so later tests print
        // normally again.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ClassDescriber.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Line separators are normalized so the expected text holds on every platform.
        assertEquals("class [Ljava.awt.image.ImageObserver;\nclass java.awt.AWTEvent\n",
            printed.toString().replace(System.lineSeparator(), "\n"));
    }

    /**
     * A session that overrides the default JDK has its classes described from that JDK's class
     * path (jre/lib of a JDK before Java 9); the default JDK doesn't know them.
     */
    @Test
    void aSessionsOwnJdkGivesTheClassPath(@TempDir File dir) throws Exception {
        File source = new File(dir, "Shape.java");
        Files.writeString(source.toPath(), "package demo; public class Shape {}");
        // Compiles demo.Shape into dir/demo, then packs it as rt.jar under jdk8/jre/lib, the
        // layout of a JDK before Java 9.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), source.getPath());
        File lib = new File(dir, "jdk8/jre/lib");
        lib.mkdirs();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "rt.jar")))) {
            jar.putNextEntry(new ZipEntry("demo/Shape.class"));
            jar.write(Files.readAllBytes(new File(dir, "demo/Shape.class").toPath()));
        }
        // AppContext is a single process-wide instance. It is reset in finally so other tests
        // don't see this config.
        AppContext.setInstance(AppContext.load(new File(dir, "config.xml")));
        try {
            SessionConfig session = new SessionConfig();
            session.setClassTarget(new ClassTarget("JDK 8", new File(dir, "jdk8").getPath()));
            // With only the class target set, the default JDK is used and doesn't know demo.Shape.
            assertNull(new ClassDescriber(List.of(), () -> session).describeClassByName("demo.Shape").getDescriptor().getTypeClass());
            // Setting the session kind to JDK makes the session's own JDK give the class path.
            session.setSessionKind(JdkChoice.JDK);
            assertEquals("demo.Shape", new ClassDescriber(List.of(), () -> session).describeClassByName("demo.Shape").getDescriptor().getTypeClass().getName());
        } finally {
            AppContext.setInstance(null);
        }
    }
}
