/*
 * Protocol message carrying script-based telemetry definitions, each a name, label, script class
 * name and the class files it needs. writeData and readData share one layout: a config count, then
 * per config three UTF strings, a file count, and each file as a UTF name, an int length and raw
 * bytes. Reading does more than decode: it hands every file's bytes to TriggerManager in one
 * updateScripts call, then loads each script class and passes the resulting telemetries to
 * Sampler.updateScriptTelemetries.
 */
package com.zendeno.agent.sampler;

import com.zendeno.agent.protocol.ProtocolInput;
import com.zendeno.agent.protocol.ProtocolMessage;
import com.zendeno.agent.scripts.TelemetryScript;
import com.zendeno.agent.triggers.TriggerManager;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptTelemetryList extends ProtocolMessage {
    private List<ScriptTelemetryConfig> scriptConfigs = new ArrayList<ScriptTelemetryConfig>();

    @Override
    protected void writeData(DataOutput output) throws IOException {
        output.writeInt(scriptConfigs.size());
        for (ScriptTelemetryConfig scriptTelemetryConfig : scriptConfigs) {
            scriptTelemetryConfig.writeTo(output);
        }
    }

    @Override
    public void readData(ProtocolInput dataInput, int count) throws IOException {
        // All configs are decoded and all their files registered before any script class is looked
        // up.
        int n = dataInput.readInt();
        scriptConfigs.clear();
        Map<String, byte[]> scripts = new HashMap<String, byte[]>(n);
        for (int i = 0; i < n; i++) {
            ScriptTelemetryConfig scriptTelemetryConfig = new ScriptTelemetryConfig(dataInput);
            scriptConfigs.add(scriptTelemetryConfig);
            for (ScriptFile scriptFile : scriptTelemetryConfig.files) {
                // The key is the file name without its class suffix, behind a fixed package
                // prefix; when a file name repeats across configs, only the last content is kept,
                // because HashMap.put overwrites.
                scripts.put("com.zendeno.agent." + TriggerManager.removeClassSuffix(scriptFile.fileName),
                    scriptFile.content);
            }
        }
        TriggerManager.updateScripts(scripts);

        List<ScriptTelemetry> scriptTelemetries = new ArrayList<ScriptTelemetry>();
        for (ScriptTelemetryConfig scriptTelemetryConfig : scriptConfigs) {
            // A config whose class fails to load, or is not a TelemetryScript, is reported on
            // stderr and left out, while the remaining configs are still installed.
            try {
                TelemetryScript telemetryScript = (TelemetryScript) TriggerManager.getAgentScript(scriptTelemetryConfig.scriptClass,
                    ClassLoader.getSystemClassLoader());
                // The config's label becomes the telemetry's group.
                scriptTelemetries.add(new ScriptTelemetry(scriptTelemetryConfig.name, scriptTelemetryConfig.label,
                    telemetryScript));
            } catch (Throwable t) {
                System.err.println("ZendeNo> could not load telemetry script class");
                t.printStackTrace();
            }
        }
        Sampler.updateScriptTelemetries(scriptTelemetries);
    }

    public List<ScriptTelemetryConfig> getScriptConfigs() {
        // Returns the live list, which readData clears and refills.
        return scriptConfigs;
    }

    /**
     * One telemetry definition, built either from local files or from a DataInput; writeTo mirrors
     * the DataInput constructor field for field.
     */
    public static class ScriptTelemetryConfig {
        private final String name;
        private final String label;
        private final ScriptFile[] files;
        private final String scriptClass;

        public ScriptTelemetryConfig(String name, String label, String scriptClass, File[] files) throws IOException {
            this.name = name;
            this.label = label;
            this.scriptClass = scriptClass;
            this.files = new ScriptFile[files.length];
            for (int i = 0; i < files.length; i++) {
                this.files[i] = new ScriptFile(files[i]);
            }
        }

        public ScriptTelemetryConfig(DataInput dataInput) throws IOException {
            name = dataInput.readUTF();
            label = dataInput.readUTF();
            scriptClass = dataInput.readUTF();
            // Read as a signed int, so a negative count makes the array allocation throw
            // NegativeArraySizeException.
            int n = dataInput.readInt();
            files = new ScriptFile[n];
            for (int i = 0; i < n; i++) {
                files[i] = new ScriptFile(dataInput);
            }
        }

        public void writeTo(DataOutput output) throws IOException {
            output.writeUTF(name);
            output.writeUTF(label);
            output.writeUTF(scriptClass);
            output.writeInt(files.length);
            for (ScriptFile scriptFile : files) {
                scriptFile.writeTo(output);
            }
        }
    }

    public static class ScriptFile {
        private final String fileName;
        private final byte[] content;

        public ScriptFile(DataInput dataInput) throws IOException {
            fileName = dataInput.readUTF();
            content = new byte[dataInput.readInt()];
            dataInput.readFully(content);
        }

        public ScriptFile(File file) throws IOException {
            fileName = file.getName();
            // The whole file is read into memory with its length cast to int, and readFully throws
            // EOFException if the file yields fewer bytes than that. A failure to close is
            // ignored, since by then the read has either finished or already failed.
            content = new byte[(int) file.length()];
            DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file));
            try {
                dataInputStream.readFully(content);
            } finally {
                try {
                    dataInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * writeUTF limits fileName to 65535 encoded bytes; the content length is written first so
         * the reader can size its buffer before readFully.
         */
        public void writeTo(DataOutput output) throws IOException {
            output.writeUTF(fileName);
            output.writeInt(content.length);
            output.write(content);
        }
    }
}
