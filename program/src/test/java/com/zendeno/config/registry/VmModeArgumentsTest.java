package com.zendeno.config.registry;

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
        String agent = new File(new File("lib"), "agent.so").getPath();

        assertEquals("-agentpath:" + agent + "=port=8850 -Dlib=lib",
                mode.expandArguments(8850, "-agentpath:%AGENT_PATH%=port=%PORT% -Dlib=%LIB_PATH%", null, agent));
        assertEquals("-agentpath:" + agent + "=port=9000,nowait",
                mode.expandArguments(9000, "-agentpath:%AGENT_PATH%=port=%PORT%", arguments -> arguments + ",nowait", agent));
    }
}
