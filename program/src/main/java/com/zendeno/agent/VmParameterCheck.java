package com.zendeno.agent;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the arguments of this JVM that make profiling unsafe: switching off bytecode verification
 * lets broken instrumented classes crash the JVM.
 */
public class VmParameterCheck {
    private static final String[] DANGEROUS_PREFIXES = {"-Xverify:none", "-noverify", "-XX:-BytecodeVerificationRemote"};
    private static final VmParameterCheck INSTANCE = new VmParameterCheck();

    private VmParameterCheck() {
    }

    public static VmParameterCheck getInstance() {
        return INSTANCE;
    }

    public List<String> getDangerousParameters() {
        List<String> dangerous = new ArrayList<String>();
        // getInputArguments lists the options given to the JVM, not the arguments of main.
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            for (String prefix : DANGEROUS_PREFIXES) {
                // A prefix match also catches longer forms of these options.
                if (argument.startsWith(prefix)) {
                    dangerous.add(argument);
                }
            }
        }
        // Empty when no such option is set.
        return dangerous;
    }
}
