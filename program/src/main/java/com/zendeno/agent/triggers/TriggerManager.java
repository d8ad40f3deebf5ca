/*
 * Reads the agent's trigger configuration once and turns it into runtime triggers, custom probes
 * and split methods, and holds the compiled script classes that trigger actions load.
 * initializeInt polls the agent until it has a session id, parses the config file or inline data,
 * and picks the session element with that id. It then unpacks the compiled scripts and builds
 * triggers from the session's children before finishing trigger creation; updateConfig clears the
 * registries and repeats this. Script classes are kept as bytes keyed by full class name, and
 * writeScriptData writes the same binary layout that readScriptData reads.
 */
package com.zendeno.agent.triggers;

import com.zendeno.agent.Agent;
import com.zendeno.agent.SplitDispatcher;
import com.zendeno.agent.probe.CustomProbeDefinition;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.ProbeRegistry;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.triggers.actions.ImmediateAction;
import com.zendeno.agent.triggers.actions.TriggerAction;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.Script;
import com.zendeno.agent.util.ScriptClassLoadManager;
import com.zendeno.agent.util.TempDirectories;
import com.zendeno.agent.util.TextCodec;
import com.zendeno.agent.util.ProbeNames;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class TriggerManager
{
    /**
     * True only when the system property zendeno.debugCompiledClasses is "true" (case ignored); it
     * turns on the stderr messages about unpacking compiled scripts.
     */
    public static final boolean DEBUG_COMPILED_CLASSES = Boolean.getBoolean("zendeno.debugCompiledClasses");

    /**
     * Set before the config is read, so a failed read is not retried by initialize; only
     * updateConfig clears it.
     */
    private static boolean initialized = false;
    /**
     * Replaced with a new list on each initialization and filled by readEvents and
     * readCustomProbes; setGroupEnabled searches it.
     */
    private static List<RuntimeTrigger> triggers;

    public static boolean globalEnabled = true;

    /**
     * Returned by every initialize call until updateConfig runs; null if readConfig reported an
     * IOException.
     */
    private static XMLElement sessionElement;

    /**
     * Replaced by updateConfig and reset whenever scriptBytes changes.
     */
    private static ScriptClassLoadManager classLoadManager = new ScriptClassLoadManager();
    /**
     * Compiled script bytes keyed by full class name, e.g. com.zendeno.agent.Foo;
     * readCompiledClasses replaces the map and updateScripts adds to it.
     */
    private static Map<String, byte[]> scriptBytes = new HashMap<String, byte[]>();

    /**
     * Clears the probe registry, interceptor, threshold triggers and class load manager before
     * rereading, so nothing from the previous configuration stays registered when the new triggers
     * are created. scriptBytes is not cleared: it keeps its old entries unless the new session
     * carries non-empty compiled scripts.
     */
    public static synchronized XMLElement updateConfig()
    {
        initialized = false;
        ProbeRegistry.reset();
        TriggerInterceptor.getInstance().reset();
        ThresholdManager.clearTriggers();
        classLoadManager = new ScriptClassLoadManager();
        return initializeInt();
    }

    /**
     * Not synchronized itself; the once-only check and the work happen in the synchronized
     * initializeInt, so later calls just return the cached session element.
     */
    public static XMLElement initialize()
    {
        return initializeInt();
    }

    /**
     * An entry whose key already exists overwrites the old bytes; a null or empty map changes
     * nothing, not even the load manager.
     */
    public static synchronized void updateScripts(Map<String, byte[]> scriptMap)
    {
        if (scriptMap == null || scriptMap.isEmpty()) return;
        scriptBytes.putAll(scriptMap);
        classLoadManager.reset();
    }

    private static synchronized XMLElement initializeInt()
    {
        if (!initialized)
        {
            initialized = true;
            triggers = new ArrayList<RuntimeTrigger>();

            // Filled by Agent.getConfig in the order cast below: the config file name as bytes
            // (may be null), the split indices and the inline config text.
            Object config[] = new Object[3];
            int sessionId = 0;
            // poll until the agent has received its configuration
            while (sessionId == 0)
            {
                sessionId = Agent.getConfig(config);
                if (sessionId == 0)
                {
                    // Sleeps 50 ms between polls; an interrupt only cuts one wait short, and the
                    // loop goes on until a non-zero id arrives.
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }
            }

            try
            {
                // A thrown exception is printed and leaves sessionElement as it was; since
                // initialized is already true, initialize will not try again.
                sessionElement = readConfig(sessionId, config[0] == null ? null : TempDirectories.bytesToString((byte[])config[0]), (int [])config[1], (String)config[2]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return sessionElement;
    }

    /**
     * Changes every trigger whose group ID equals groupId, not just the first; if none matches,
     * IllegalArgumentException is thrown and nothing has changed.
     */
    public static void setGroupEnabled(boolean enabled, String groupId)
    {
        boolean found = false;
        for (RuntimeTrigger trigger : triggers)
        {
            if (trigger.getGroupId().equals(groupId))
            {
                trigger.setEnabled(enabled);
                found = true;
            }
        }
        if (!found)
        {
            throw new IllegalArgumentException("No trigger with group ID " + groupId + " was found.");
        }
    }

    /**
     * An IOException in the first block, such as no session with this id, is reported and yields
     * null before any trigger is created; customProbes and splitMethods are optional and may be
     * null.
     */
    private static XMLElement readConfig(int sessionId, String configFileName, int splitIndices[], String configData) throws IOException
    {
        XMLElement sessionNode = null;
        XMLElement triggersSection;
        XMLElement customProbes;
        XMLElement splitMethods;

        try
        {
            sessionNode = getSessionElement(sessionId, configFileName, configData);
            readCompiledClasses(sessionNode);
            triggersSection = ProbeNames.getChildElement(sessionNode, "triggers");
            customProbes = ProbeNames.findChildElement(sessionNode, "customProbes", false);
            splitMethods = ProbeNames.findChildElement(sessionNode, "splitMethods", false);
        }
        catch (IOException e)
        {
            System.err.println("ZendeNo> Warning: " + e.getMessage());
            System.err.println("ZendeNo> Please open and save the config file with ZendeNo's UI");
            return null;
        }

        // The trigger log is set up first; finishTriggerCreation and the interceptorMapComplete
        // flag come only after the events, the custom probes and the splits have been registered.
        TriggerLog.init(triggersSection);
        readEvents(triggersSection.getChildren());
        if (customProbes != null)
            readCustomProbes(customProbes.getChildren());
        SplitDispatcher.configureSplits(splitMethods, splitIndices);
        TriggerInterceptor.getInstance().finishTriggerCreation();
        ProbeHandler.getJavaCollector().interceptorMapComplete = true;

        return sessionNode;
    }

    /**
     * The content is text-decoded, gunzipped, then parsed by readScriptData, and only a non-empty
     * result replaces scriptBytes. A Throwable anywhere is printed and the old map is kept; a null
     * decode or empty content also keeps it, reported only when debugging is on. The load manager
     * is reset in every case, even when no session was found.
     */
    private static void readCompiledClasses(XMLElement sessionNode)
    {
        if (sessionNode != null)
        {
            try
            {
                XMLElement compiledScripts = ProbeNames.findChildElement(sessionNode, "compiledScripts", false);
                if (compiledScripts != null)
                {
                    String data = compiledScripts.getContent();
                    if (data != null && data.length() > 0)
                    {
                        byte decodedData[] = TextCodec.decode(data);
                        if (decodedData != null)
                        {
                            InputStream in = new GZIPInputStream(new ByteArrayInputStream(decodedData));
                            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                            TempDirectories.copyStream(in, new DataOutputStream(byteOut));
                            in.close();
                            byteOut.close();
                            
                            if (byteOut.size() > 0)
                            {
                                scriptBytes = readScriptData(new DataInputStream(new ByteArrayInputStream(byteOut.toByteArray())));
                            }
                            else
                            {
                                if (DEBUG_COMPILED_CLASSES)
                                    System.err.println("ZendeNo> decompressed compiledScripts element empty");
                            }
                        }
                        else
                        {
                            if (DEBUG_COMPILED_CLASSES)
                                System.err.println("ZendeNo> compiledScripts element could not be decoded");
                        }
                    }
                    else
                    {
                        if (DEBUG_COMPILED_CLASSES)
                            System.err.println("ZendeNo> compiledScripts element empty");
                    }
                }
                else
                {
                    if (DEBUG_COMPILED_CLASSES)
                        System.err.println("ZendeNo> No compiledScripts element");
                }
            }
            catch (Throwable t)
            {
                System.err.println("ZendeNo> Cannot unpack compiled scripts.");
                t.printStackTrace();
            }
        }
        else
        {
            if (DEBUG_COMPILED_CLASSES)
                System.err.println("ZendeNo> session element not found");
        }

        classLoadManager.reset();
    }

    /**
     * An IOException for one probe is printed and the rest are still read; a probe for which the
     * registry returns no context gets no trigger.
     */
    private static void readCustomProbes(Vector children) throws IOException
    {
        for (int i = 0; i < children.size(); i++)
        {
            XMLElement probeElement = (XMLElement)children.get(i);
            try
            {
                CustomProbeDefinition probeInfo = new CustomProbeDefinition(probeElement);
                ProbeContext2 pc = ProbeRegistry.createProbeContext(probeInfo);
                if (pc != null)
                {
                    RuntimeTrigger rt = TriggerInterceptor.getInstance().createTrigger(probeInfo.getClassName(), probeInfo.getMethodName(), pc);
                    triggers.add(rt);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The names methodInvocation, timer, oom, jvmStart and jvmStop map to their trigger types; any
     * other name goes to ThresholdManager, and a null from it is reported as an unknown event and
     * skipped.
     */
    private static void readEvents(Vector events) throws IOException
    {
        for (int i = 0; i < events.size(); i++)
        {
            XMLElement trigger = (XMLElement)events.get(i);
            RuntimeTrigger triggerObject;

            String name = trigger.getName();
            if (name.equals("methodInvocation"))
                triggerObject = TriggerInterceptor.getInstance().createTrigger(trigger);
            else if (name.equals("timer"))
                triggerObject = new TimerTrigger(trigger);
            else if (name.equals("oom"))
                triggerObject = new OOMTrigger(trigger);
            else if (name.equals("jvmStart"))
                triggerObject = new JvmStartTrigger(trigger);
            else if (name.equals("jvmStop"))
                triggerObject = new JvmStopTrigger(trigger);
            else
                triggerObject = ThresholdManager.createTrigger(trigger);

            if (triggerObject == null)
            {
                System.err.println("ZendeNo> unknown trigger event " + name);
            }
            else
            {
                triggers.add(triggerObject);
            }
        }
    }

    /**
     * If the file cannot be read, the error is printed and the inline configData is parsed
     * instead. Sessions are matched by comparing the id attribute with the decimal sessionId, e.g.
     * 7 matches id="7"; the first match wins.
     */
    private static XMLElement getSessionElement(int sessionId, String configFileName, String configData) throws IOException
    {
        // read the config file if given, falling back to the inline config data
        XMLElement configElement = new XMLElement();
        if (configFileName != null)
        {
            try
            {
                Reader configFileReader = new BufferedReader(new FileReader(configFileName));
                configElement.parseFromReader(configFileReader);
                configFileReader.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                configElement.parseString(configData);
            }
        }
        else
        {
            configElement.parseString(configData);
        }

        XMLElement sessionsElement = ProbeNames.getChildElement(configElement, "sessions");
        Vector sessionElements = sessionsElement.getChildren();

        for (int i = 0; i < sessionElements.size(); i++)
        {
            XMLElement sessionElement = (XMLElement)sessionElements.get(i);
            if (sessionElement.getAttribute("id").equals(String.valueOf(sessionId)))
            {
                return sessionElement;
            }
        }

        throw new IOException("Could not find session with id " + sessionId);
    }

    /**
     * Long arithmetic keeps large values from overflowing int: 2 with "h" gives 2*60*60*1000 =
     * 7,200,000. Any unit other than "h" or "m" is taken as seconds.
     */
    public static long getTimeMillis(int d, String unit)
    {
        if (unit.equals("h"))
            return d * 60L * 60 * 1000L;
        if (unit.equals("m"))
            return d * 60L * 1000L;
        return d * 1000L;
    }

    /**
     * With immediate set, actions that implement ImmediateAction run executeImmediate instead of
     * execute. A Throwable from any action ends the loop silently, so the actions after it in the
     * list do not run.
     */
    public static void executeActions(List<TriggerAction> actions, boolean immediate)
    {
        try
        {
            for (int i = 0; i < actions.size(); i++)
            {
                TriggerAction a = actions.get(i);

                if (immediate && a instanceof ImmediateAction)
                    ((ImmediateAction)a).executeImmediate();
                else
                    a.execute();
            }
        }
        catch (Throwable t)
        {
        }
    }

    public static void executeActions(List<TriggerAction> actions)
    {
        executeActions(actions, false);
    }

    /**
     * Script names are relative to com.zendeno.agent, matching the keys that readScriptData
     * stores.
     */
    public static synchronized Script getAgentScript(String className, ClassLoader classLoader) throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        className = "com.zendeno.agent." + className;
        // Each call returns a new instance of the loaded class; the class must implement Script or
        // the cast throws ClassCastException.
        return (Script)classLoadManager.loadClass(className, scriptBytes, classLoader).newInstance();
    }

    /**
     * Layout: an int count, then a UTF name and an int length for each script, then the class
     * bytes of every script in the same order. A name like Foo.class becomes the key
     * com.zendeno.agent.Foo, so getAgentScript("Foo", ...) finds it; a repeated name keeps the
     * later bytes.
     */
    private static Map<String, byte[]> readScriptData(DataInputStream in) throws IOException
    {
        Map<String, byte[]> scriptMap = new HashMap<String, byte[]>();
        int scriptCount = in.readInt();
        if (DEBUG_COMPILED_CLASSES)
            System.err.println("ZendeNo> found " + scriptCount + " compiled scripts");
        String scriptNames[] = new String[scriptCount];
        int scriptLengths[] = new int[scriptCount];
        for (int i = 0; i < scriptCount; i++)
        {
            scriptNames[i] = removeClassSuffix(in.readUTF());
            scriptLengths[i] = in.readInt();
        }
        for (int i = 0; i < scriptCount; i++)
        {
            if (DEBUG_COMPILED_CLASSES)
                System.err.println("ZendeNo> reading script " + scriptNames[i] + " with length " + scriptLengths[i]);
            byte data[] = new byte[scriptLengths[i]];
            in.readFully(data);
            scriptMap.put("com.zendeno.agent." + scriptNames[i], data);
        }
        return scriptMap;
    }

    /**
     * Strips a trailing ".class" of six characters, e.g. Foo.class becomes Foo; other strings are
     * returned unchanged.
     */
    public static String removeClassSuffix(String s)
    {
        if (s.endsWith(".class"))
            return s.substring(0, s.length() - 6);
        return s;
    }

    /**
     * Headers for all regular files are written before any contents, matching readScriptData, and
     * non-files are skipped in both passes so the count, headers and data agree. The reader takes
     * exactly the recorded int length of bytes per script, so each file's length must still match
     * when it is copied.
     */
    private static void writeScriptDataInt(DataOutput out, int nClassFiles, File classFiles[]) throws IOException
    {
        out.writeInt(nClassFiles);
        for (File f : classFiles)
        {
            if (f.isFile())
            {
                out.writeUTF(f.getName());
                out.writeInt((int)f.length());
            }
        }

        for (File f : classFiles)
        {
            if (f.isFile())
            {
                FileInputStream in = new FileInputStream(f);
                TempDirectories.copyStream(in, out);
                in.close();
            }
        }
    }

    /**
     * Counts the regular files first and writes nothing, not even the count, when there are none
     * or classFiles is null; returns whether data was written. Example: a.class of 10 bytes and
     * b.class of 20 give count 2, the two headers, then 30 bytes.
     */
    public static boolean writeScriptData(DataOutput out, File classFiles[]) throws IOException
    {
        int nClassFiles = 0;
        if (classFiles != null)
        {
            for (File f : classFiles)
            {
                if (f.isFile())
                    ++nClassFiles;
            }

            if (nClassFiles > 0)
            {
                writeScriptDataInt(out, nClassFiles, classFiles);
            }
        }

        return nClassFiles > 0;
    }

    public static class ScriptFile
    {
        private String name;
        private byte data[];

        public ScriptFile(String name, byte[] data)
        {
            this.name = name;
            this.data = data;
        }
    }
}
