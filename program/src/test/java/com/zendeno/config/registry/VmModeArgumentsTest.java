package com.zendeno.config.registry;

import com.zendeno.loader.Platform;
import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The VM arguments of a JVM the GUI starts: the template's agent path, its directory and the
 * session's port put in, then the customizer's change applied.
 */
class VmModeArgumentsTest {
    @Test
    void expandsTheTemplateAndAppliesTheCustomizer() {
        VmMode mode = new VmMode(new Element("mode").setAttribute("name", "server"));
        // The path is built with the platform's separator, so the expected strings match on any
        // system.
        String agent = new File(new File("lib"), "agent.so").getPath();

        // %AGENT_PATH%, %PORT% and %LIB_PATH% are replaced, the last by the agent's directory
        // "lib". A null customizer changes nothing.
        assertEquals("-agentpath:" + agent + "=port=8850 -Dlib=lib",
                mode.expandArguments(8850, "-agentpath:%AGENT_PATH%=port=%PORT% -Dlib=%LIB_PATH%", null, agent));
        // The customizer gets the already expanded arguments, so its ",nowait" follows the port.
        assertEquals("-agentpath:" + agent + "=port=9000,nowait",
                mode.expandArguments(9000, "-agentpath:%AGENT_PATH%=port=%PORT%", arguments -> arguments + ",nowait", agent));
    }

    /** The registry's agent options: the GUI's launch puts its port there, the arguments helper the placeholder ${PARAM}. */
    @Test
    void theGuiGetsItsPortAndTheHelperThePlaceholder() {
        VmMode mode = new VmMode(new Element("mode").setAttribute("name", "server"));
        String template = VmRegistry.getInstance().lookupInterface("JVMTI11").getArgTemplate();
        assertEquals("-agentpath:/lib/agent.so=port=8850", mode.expandArguments(8850, template, null, "/lib/agent.so"));
        // Without a port, `expand` puts in the platform's agent file name under the given
        // directory and leaves ${PARAM} where the port goes.
        assertEquals("-agentpath:/lib/" + VmMode.agentFileName(Platform.LINUX_X86) + "=${PARAM}", mode.expand(template, Platform.LINUX_X86, "/lib"));
    }
}
