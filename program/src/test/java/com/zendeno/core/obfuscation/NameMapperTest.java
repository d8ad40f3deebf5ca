package com.zendeno.core.obfuscation;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.zendeno.attach.TargetJvm;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.analysis.hprof.HprofAnalyzer;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.model.ClassDescriptor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A heap dump of an "obfuscated" program, analyzed with the mapping file that its obfuscator
 * wrote: the classes and fields get their original names back.
 */
class NameMapperTest {
    /**
     * This is the name the mapping files give the class; after analysis no class may still carry
     * it.
     */
    private static final String OBFUSCATED = Account.class.getName();

    @TempDir
    static Path dir;
    private static File dump;

    /**
     * The obfuscated program, originally org.acme.shop.billing.Ledger$Customer with the fields
     * "balance" and "registry".
     */
    public static class Account {
        /**
         * The static field's mapped name is first and the instance field's is total; the files map
         * them back to registry and balance.
         */
        static Account first = new Account();
        long total = 7;

        public static void main(String[] args) throws Exception {
            // Runs in a JVM of its own and dumps only live objects to the path given in args[0].
            ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(args[0], true);
        }
    }

    @BeforeAll
    static void dumpHeap() throws Exception {
        dump = dir.resolve("account.hprof").toFile();
        // The child JVM must exit with 0; its stderr becomes the failure message.
        TargetJvm.Result result = TargetJvm.run(Collections.<String>emptyList(), "", Account.class, dump.getPath());
        assertEquals(0, result.exitCode, result.err);
    }

    private static Set<String> analyze(NameMapper mapper) throws Exception {
        HprofAnalyzer analyzer = new HprofAnalyzer(dump, new BaseConnection(null, true), mapper, false, false);
        try {
            analyzer.open(new AnalysisOptions(), null);
            ClassDescriptor found = null;
            for (ClassDescriptor klass : analyzer.getClasses().values()) {
                if (klass.getName().equals("org.acme.shop.billing.Ledger$Customer")) {
                    found = klass;
                }
                // Every class is checked, so a single class left under the mapped name fails the
                // test.
                assertTrue(!klass.getName().equals(OBFUSCATED), "not mapped");
            }
            assertNotNull(found);
            Set<String> fields = new TreeSet<String>();
            // Static fields get a "static " prefix so that both kinds share one set and stay
            // distinct.
            found.getStaticFields().forEach(field -> fields.add("static " + field.getName()));
            found.getInstanceFields().forEach(field -> fields.add(field.getName()));
            return fields;
        } finally {
            // The analyzer is closed even when an assertion fails.
            analyzer.close();
        }
    }

    @Test
    void proguardMapping() throws Exception {
        File mapping = dir.resolve("mapping.txt").toFile();
        // The outer class also maps a field to total. Only the Customer entries may apply here, so
        // "name" must not show up among Account's fields.
        Files.write(mapping.toPath(), ("# compiler: R8\n"
            + "org.acme.shop.billing.Ledger -> " + NameMapperTest.class.getName() + ":\n"
            + "    java.lang.String name -> total\n"
            + "org.acme.shop.billing.Ledger$Customer -> " + OBFUSCATED + ":\n"
            + "    org.acme.shop.billing.Ledger$Customer registry -> first\n"
            + "    long balance -> total\n"
            + "    1:3:void main(java.lang.String[]) -> main\n").getBytes("UTF-8"));
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("balance", "static registry")),
            analyze(new ProguardNameMapper(mapping)));
    }

    @Test
    void yguardLog() throws Exception {
        File log = dir.resolve("yguard.xml").toFile();
        // Packages are mapped one level at a time, and the field and method entries name their
        // class by its original name.
        Files.write(log.toPath(), ("<yguard version=\"1.5\"><map>\n"
            + "<package name=\"org\" map=\"com\"/><package name=\"org.acme\" map=\"zendeno\"/>\n"
            + "<package name=\"org.acme.shop\" map=\"core\"/><package name=\"org.acme.shop.billing\" map=\"obfuscation\"/>\n"
            + "<class name=\"org.acme.shop.billing.Ledger\" map=\"NameMapperTest\"/>\n"
            + "<class name=\"org.acme.shop.billing.Ledger$Customer\" map=\"Account\"/>\n"
            + "<field class=\"org.acme.shop.billing.Ledger$Customer\" name=\"balance\" map=\"total\"/>\n"
            + "<field class=\"org.acme.shop.billing.Ledger$Customer\" name=\"registry\" map=\"first\"/>\n"
            + "<method class=\"org.acme.shop.billing.Ledger$Customer\" name=\"void main(java.lang.String[])\" map=\"main\"/>\n"
            + "</map></yguard>\n").getBytes("UTF-8"));
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("balance", "static registry")),
            analyze(new YguardNameMapper(log)));
    }
}
