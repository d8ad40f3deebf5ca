package com.zendeno.config.registry;

import com.zendeno.attach.JvmProcess;
import com.zendeno.loader.Platform;
import com.zendeno.session.SessionSettings;

import org.jdom2.Element;

import java.io.File;

/**
 * A mode a JVM of a version can run in (e.g. the classic VM of Java 1.3), with the VM arguments it
 * needs and the profiling interface it needs, if not the version's; it expands the argument
 * templates of the registry.
 */
public class VmMode {
    /** Changes the arguments that a template expanded to, for the JVM that a session starts. */
    public interface ArgumentCustomizer {
        /** The arguments with what the customizer adds to them or changes in them. */
        String customize(String arguments);
    }

    /**
     * The customizer of a session's launch. The session's settings reach the agent over the
     * connection (the session's run configuration), so the arguments stay as expanded.
     */
    public static class SessionArgumentCustomizer implements ArgumentCustomizer {
        private final SessionSettings settings;

        public SessionArgumentCustomizer(SessionSettings settings) {
            this.settings = settings;
        }

        @Override
        public String customize(String arguments) {
            return arguments;
        }
    }

    /** The port the agent listens on when the arguments don't come with one. */
    public static final int DEFAULT_PORT = 8849;

    private final String name;
    private final String argTemplate;
    private final String interfaceId;
    private final boolean jreAvailable;

    VmMode(Element element) {
        name = element.getAttributeValue("name");
        argTemplate = element.getAttributeValue("args", "");
        interfaceId = element.getAttributeValue("interface");
        // Only the literal "false" keeps a mode off JREs. An absent attribute or any other value
        // makes it available.
        jreAvailable = !"false".equals(element.getAttributeValue("jre"));
    }

    public String getName() {
        return name;
    }

    public String getArgTemplate() {
        return argTemplate;
    }

    String getInterfaceId() {
        return interfaceId;
    }

    boolean isAvailable(boolean isJre) {
        // Where the JVM is not a JRE, every mode is available.
        return jreAvailable || !isJre;
    }

    /**
     * The template with its variables replaced for a JVM on the given platform whose agent
     * library lies in libPath: %AGENT_PATH% is that library (its file name as the platform names
     * it), %LIB_PATH% the directory, %PORT% the default port, %AGENT_OPTIONS% the placeholder ${PARAM}
     * that the arguments helper's callers fill with the agent's options.
     */
    public String expand(String template, Platform platform, String libPath) {
        String separator = platform.getFileSeparator();
        // The separator is added only if libPath lacks it, so "/opt/p/lib" and "/opt/p/lib/" both
        // give "/opt/p/lib/" plus the file name.
        String agentPath = libPath + (libPath.endsWith(separator) ? "" : separator) + agentFileName(platform);
        // ${PARAM} stays in the result for the callers to fill.
        return template.replace("%AGENT_PATH%", agentPath).replace("%LIB_PATH%", libPath).replace("%PORT%", String.valueOf(DEFAULT_PORT))
                .replace("%AGENT_OPTIONS%", "${PARAM}");
    }

    /**
     * The template with its variables replaced for a JVM that this machine starts: %AGENT_PATH% is
     * the agent library, %LIB_PATH% its directory, %PORT% the given port, %AGENT_OPTIONS% port=<that
     * port>; then the customizer, if any, has its say.
     */
    public String expandArguments(int port, String template, ArgumentCustomizer customizer, String agentPath) {
        // getParent is null for a bare file name, and %LIB_PATH% then becomes "".
        String libPath = new File(agentPath).getParent();
        String arguments = template.replace("%AGENT_PATH%", agentPath).replace("%LIB_PATH%", libPath == null ? "" : libPath)
                .replace("%PORT%", String.valueOf(port)).replace("%AGENT_OPTIONS%", "port=" + port);
        // Without a customizer, the expanded arguments are returned as they are.
        return customizer == null ? arguments : customizer.customize(arguments);
    }

    /** The agent library's file name on the given platform, from its name on this one. */
    static String agentFileName(Platform platform) {
        String localName = JvmProcess.getNativeAgentFileName();
        // The newline is a marker that splits this platform's file name pattern into prefix and
        // suffix. If the platform names x "libx.so", this gives "lib" and ".so". The -1 limit
        // keeps an empty suffix as its own element, so affixes[1] exists.
        String[] affixes = Platform.detectCurrent().nativeFileName("\n").split("\n", -1);
        // Stripping this platform's affixes leaves the base name, which the target platform then
        // names in its own way.
        return platform.nativeFileName(localName.substring(affixes[0].length(), localName.length() - affixes[1].length()));
    }

    @Override
    public String toString() {
        return name;
    }
}
