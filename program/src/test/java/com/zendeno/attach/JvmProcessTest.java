package com.zendeno.attach;

import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A listed JVM tells whether it still runs (the GUI's local attach takes its port only then).
 */
class JvmProcessTest {
    @Test
    void isAliveUntilTheJvmEnds() throws Exception {
        Process target = TargetJvm.start();
        JvmProcess jvm = null;
        // Finds the target by pid. start() has already waited until the attach API lists it, so
        // jvm is set.
        for (VirtualMachineDescriptor vmd : VirtualMachine.list()) {
            if (vmd.id().equals(String.valueOf(target.pid()))) {
                jvm = JvmProcess.create(vmd);
            }
        }
        try {
            assertTrue(jvm.isAlive());
        } finally {
            target.destroy();
            // Waits for the exit, so the check below runs after the process has ended.
            target.waitFor();
        }
        assertFalse(jvm.isAlive());
    }
}
