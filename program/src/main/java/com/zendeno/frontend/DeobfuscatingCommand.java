package com.zendeno.frontend;

import com.zendeno.cli.CliOption;
import com.zendeno.core.deobfuscation.DeobfuscationMode;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public abstract class DeobfuscatingCommand extends SnapshotCommand {
    private static final String OBFUSCATOR_OPTION = "obfuscator";
    private static final String MAPPING_FILE_OPTION = "mappingfile";

    private DeobfuscationMode obfuscator = DeobfuscationMode.NONE;
    private File mappingFile;

    protected DeobfuscatingCommand() {
        if (isDeobfuscationEnabled()) {
            getOptions().add(new CliOption(OBFUSCATOR_OPTION, DeobfuscationMode.getOptionFormat(),
                              "Deobfuscate for the selected obfuscator. Defaults to \"none\", for other values the mappingFile option has to be specified."));
            getOptions().add(new CliOption(MAPPING_FILE_OPTION,
                              "[file]", "The mapping file for the selected obfuscator."));
        }
    }

    @Override
    protected LinkedList<String> parseArguments(String[] args) throws IOException {
        // Superclass parsing runs first because the option values are read from getProperties
        // afterwards.
        LinkedList<String> result = super.parseArguments(args);
        if (isDeobfuscationEnabled())
            applyDeobfuscationOptions();
        return result;
    }

    private void applyDeobfuscationOptions() {
        String obfuscatorString = getProperties().getProperty(OBFUSCATOR_OPTION, null);
        if (obfuscatorString != null) {
            obfuscator = DeobfuscationMode.fromName(obfuscatorString);
            // A null from fromName is treated as an unknown name and ends the process.
            if (obfuscator == null) {
                System.err.println("Could not find obfuscator with name \"" + obfuscatorString + "\"");
                System.exit(1);
            }
        }

        if (obfuscator != DeobfuscationMode.NONE) {
            String mappingFileName = getProperties().getProperty(MAPPING_FILE_OPTION, null);
            if (mappingFileName == null) {
                System.err.println("Please specify the \"" + MAPPING_FILE_OPTION + "\" option together with the \"" + OBFUSCATOR_OPTION + "\" option.");
                System.exit(1);
            }

            try {
                // The canonical form resolves a relative name against the current directory.
                mappingFile = new File(mappingFileName).getCanonicalFile();
            }
            catch (IOException e) {
                System.err.println("The specified mapping file is invalid.");
                System.exit(1);
            }

            if (!mappingFile.exists()) {
                System.err.println("The specified mapping file does not exist.");
                System.exit(1);
            }

        }
    }

    protected DeobfuscationMode getObfuscator() {
        return obfuscator;
    }

    protected File getMappingFile() {
        return mappingFile;
    }

    /**
     * An override returning false skips both registering and applying the options, so the defaults
     * remain.
     */
    protected boolean isDeobfuscationEnabled() {
        return true;
    }

}
