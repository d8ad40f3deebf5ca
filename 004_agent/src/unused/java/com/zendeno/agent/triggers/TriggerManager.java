/*
 * Loads the trigger configuration for one agent session, turns it into runtime triggers, and
 * supplies compiled script classes to interceptors. initialize and updateConfig both go through
 * initializeInt. It polls Agent.getConfig until that returns a non-zero session id, then calls
 * readConfig, which parses the XML, unpacks the compiledScripts payload into scriptBytes, and
 * builds triggers from the triggers and customProbes elements. The static fields are shared by
 * every caller, and the synchronized entry points serialize reloads, script updates and
 * getAgentScript lookups. writeScriptData writes the count, header and body layout that
 * readScriptData reads back.
 */
package com.zendeno.agent.triggers;

import com.zendeno.agent.Agent;
import com.zendeno.agent.o;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.g;
import com.zendeno.agent.probe.r;
import com.zendeno.agent.triggers.actions.ImmediateAction;
import com.zendeno.agent.triggers.actions.TriggerAction;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.Script;
import com.zendeno.agent.util.ab;
import com.zendeno.agent.util.c;
import com.zendeno.agent.util.e;
import com.zendeno.agent.util.f;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class TriggerManager
{
    /**
     * Read once from the zendeno.debugCompiledClasses system property when the class initializes;
     * when true, each stage of unpacking compiled scripts reports its outcome to System.err.
     */
    public static final boolean DEBUG_COMPILED_CLASSES = Boolean.getBoolean("zendeno.debugCompiledClasses");

    /**
     * Makes later initialize calls return the cached sessionElement without reading the
     * configuration again; only updateConfig clears it.
     */
    private static boolean initialized = false;
    /**
     * Replaced by a new list on every initialization; setGroupEnabled walks it, so it needs
     * initialization to have run first.
     */
    private static List<RuntimeTrigger> triggers;
    public static boolean globalEnabled = true;
    /**
     * Result of the last readConfig call, returned unchanged by later initialize calls; readConfig
     * gives null when the session or a required element cannot be found.
     */
    private static XMLElement sessionElement;
    /**
     * Replaced by updateConfig on reload; getAgentScript passes it the prefixed class name,
     * scriptBytes and the caller's class loader.
     */
    private static e classLoadManager = new e();

    /**
     * Keys are class names with the com.zendeno.agent. prefix. readCompiledClasses replaces the
     * whole map, while updateScripts merges new entries into it.
     */
    private static Map<String, byte[]> scriptBytes = new HashMap<String, byte[]>();

    public synchronized static XMLElement updateConfig()
    {
        // Cleared first so that initializeInt reads the configuration again instead of returning
        // the cached element.
        initialized = false;
        r.b();
        TriggerInterceptor.getInstance().reset();
        // Interceptor and threshold state is reset before rebuilding, so triggers from the old
        // configuration are not kept next to the new ones.
        ThresholdManager.clearTriggers();
        classLoadManager = new e();
        return initializeInt();
    }

    public static XMLElement initialize()
    {
        return initializeInt();
    }

    public static synchronized void updateScripts(Map<String, byte[]> newScripts)
    {
        // Null or empty maps are ignored. Otherwise, entries with an existing name replace the old
        // bytes, and classLoadManager.a() is called as it is after readCompiledClasses.
        if (newScripts == null || newScripts.isEmpty())
            return;
        scriptBytes.putAll(newScripts);
        classLoadManager.a();
    }

    private synchronized static XMLElement initializeInt()
    {
        if (initialized)
            return sessionElement;
        initialized = true;
        triggers = new ArrayList<RuntimeTrigger>();

        Object[] data = new Object[3]; // byte[] (config file path), int[], String (config XML)
        int sessionId = 0;
        // Polls every 50 ms until Agent.getConfig returns a non-zero session id. An interrupt is
        // swallowed and polling continues, so this call blocks until a configuration is available.
        while (true)
        {
            sessionId = Agent.getConfig(data);
            if (sessionId != 0)
                break;
            try
            {
                Thread.sleep(50);
            } catch (InterruptedException e)
            {
            }
        }
        try
        {
            // data[0] is passed through ab.a only when present. Any exception is printed, and
            // sessionElement then keeps its previous value.
            sessionElement = readConfig(sessionId, data[0] == null ? null : ab.a((byte[]) data[0]), (int[]) data[1], (String) data[2]);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return sessionElement;
    }

    public static void setGroupEnabled(boolean enable, String groupId)
    {
        // Every trigger whose group id equals groupId is changed. The exception is thrown only
        // when none matched, for example an unknown id or an empty trigger list.
        boolean stateChanged = false;
        for (RuntimeTrigger trigger : triggers)
        {
            if (trigger.getGroupId().equals(groupId))
            {
                trigger.setEnabled(enable);
                stateChanged = true;
            }
        }
        if (!stateChanged)
            throw new IllegalArgumentException("No trigger with group ID " + groupId + " was found.");
    }

    /**
     * Only an IOException from finding the session or its elements becomes a warning and a null
     * result. IOExceptions raised later, while triggers are built, propagate to initializeInt.
     * Compiled scripts are read before any trigger element, and finishTriggerCreation and
     * interceptorMapComplete come last, after every method-invocation and custom-probe trigger has
     * been registered.
     */
    @SuppressWarnings("unchecked")
    private static XMLElement readConfig(int sessionId, String configFile, int[] serializationLengths, String configString) throws IOException
    {
        XMLElement tree;
        XMLElement triggersElement;
        XMLElement customProbes;
        XMLElement splitMethodsElement;
        try
        {
            tree = getSessionElement(sessionId, configFile, configString);
            readCompiledClasses(tree);
            triggersElement = f.a(tree, "triggers");
            customProbes = f.a(tree, "customProbes", false);
            splitMethodsElement = f.a(tree, "splitMethods", false);
        }
        catch (IOException e)
        {
            System.err.println("ZendeNo> Warning: " + e.getMessage());
            System.err.println("ZendeNo> Please open and save the config file with ZendeNo's UI");
            return null;
        }
        // TriggerLog is set up from the triggers element before readEvents builds any trigger.
        TriggerLog.init(triggersElement);

        readEvents(triggersElement.getChildren());
        if (customProbes != null)
            readCustomProbes(customProbes.getChildren());
        // serializationLengths is the int[] slot that Agent.getConfig filled in data[1].
        o.a(splitMethodsElement, serializationLengths);
        TriggerInterceptor.getInstance().finishTriggerCreation();
        ProbeHandler.getJavaCollector().interceptorMapComplete = true;
        return tree;
    }

    /**
     * Decodes the element content with c.d, gunzips it through ab.a, and parses the result with
     * readScriptData, which replaces scriptBytes. A missing or empty stage only logs when
     * DEBUG_COMPILED_CLASSES is set and leaves scriptBytes as it was. Any Throwable is printed and
     * swallowed. classLoadManager.a() runs in every case, including a null session element.
     */
    @SuppressWarnings("unchecked")
    private static void readCompiledClasses(XMLElement sessionElement)
    {
        if (sessionElement != null)
        {
            try
            {
                XMLElement compiledScriptsEl = f.a(sessionElement, "compiledScripts", false);
                if (compiledScriptsEl != null)
                {
                    String content = compiledScriptsEl.getContent();
                    if (content != null && content.length() > 0)
                    {
                        byte[] bytes = c.d(content);
                        if (bytes != null)
                        {
                            InputStream zip = new GZIPInputStream(new ByteArrayInputStream(bytes));
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            ab.a(zip, new DataOutputStream(baos));
                            zip.close();
                            baos.close();
                            // Only a non-empty decompressed payload replaces the map, so an empty
                            // archive keeps the scripts already loaded.
                            if (baos.size() > 0)
                            {
                                scriptBytes = readScriptData(new DataInputStream(new ByteArrayInputStream(baos.toByteArray())));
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
        classLoadManager.a();
    }

    @SuppressWarnings("unchecked")
    private static void readCustomProbes(Vector probes) throws IOException
    {
        // Each child becomes a g probe. When r.a returns null for it, no trigger is created. An
        // IOException for one probe is printed, and the loop moves on to the next.
        for (int i = 0; i < probes.size(); i++)
        {
            XMLElement probeElem = (XMLElement) probes.get(i);
            try
            {
                g probe = new g(probeElem);
                com.zendeno.agent.probe.e.e target = r.a(probe);
                if (target != null)
                {
                    RuntimeTrigger trigger = TriggerInterceptor.getInstance().createTrigger(probe.a(), probe.b(), target);
                    triggers.add(trigger);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void readEvents(Vector events) throws IOException
    {
        for (int i = 0; i < events.size(); i++)
        {
            XMLElement child = (XMLElement) events.get(i);
            String name = child.getName();
            RuntimeTrigger trigger;
            // Five element names have their own trigger type, and every other name goes to
            // ThresholdManager.createTrigger.
            if (name.equals("methodInvocation"))
                trigger = TriggerInterceptor.getInstance().createTrigger(child);
            else if (name.equals("timer"))
                trigger = new TimerTrigger(child);
            else if (name.equals("oom"))
                trigger = new OOMTrigger(child);
            else if (name.equals("jvmStart"))
                trigger = new JvmStartTrigger(child);
            else if (name.equals("jvmStop"))
                trigger = new JvmStopTrigger(child);
            else
                trigger = ThresholdManager.createTrigger(child);
            // A null result from any branch is reported as unknown and skipped, so one bad entry
            // does not stop the rest from loading.
            if (trigger == null)
            {
                System.err.println("ZendeNo> unknown trigger event " + name);
                continue;
            }
            triggers.add(trigger);
        }
    }

    @SuppressWarnings("unchecked")
    private static XMLElement getSessionElement(int sessionId, String configFile, String configString) throws IOException
    {
        XMLElement dom = new XMLElement();
        // If reading the file throws IOException, the trace is printed and configString is parsed
        // instead.
        if (configFile != null)
        {
            try
            {
                BufferedReader reader = new BufferedReader(new FileReader(configFile));
                dom.parseFromReader(reader);
                reader.close();
            } catch (IOException e)
            {
                e.printStackTrace();
                dom.parseString(configString);
            }
        } else
            dom.parseString(configString);
        XMLElement sessionsElement = f.a(dom, "sessions");
        Vector sessions = sessionsElement.getChildren();
        for (int i = 0; i < sessions.size(); i++)
        {
            XMLElement session = (XMLElement) sessions.get(i);
            // The id attribute is compared as text with the decimal form of sessionId: 7 matches
            // id="7" but not "07". When no session matches, the IOException below reaches
            // readConfig, which turns it into a warning.
            if (session.getAttribute("id").equals(String.valueOf(sessionId)))
                return session;
        }
        throw new IOException("Could not find session with id " + sessionId);
    }

    public static long getTimeMillis(int time, String unit)
    {
        // "h" means hours and "m" minutes; any other unit string, including an unknown one, is
        // treated as seconds. The long literal keeps the arithmetic in long: 2 h gives 2 * 60L *
        // 60 * 1000 = 7,200,000.
        if (unit.equals("h"))
            return time * 60L * 60 * 1000;
        if (unit.equals("m"))
            return time * 60L * 1000;
        return time * 1000L;
    }

    public static void executeActions(List<TriggerAction> actions, boolean immediate)
    {
        try
        {
            // Actions run in list order. With immediate set, ImmediateAction instances use
            // executeImmediate and all others use execute. Any Throwable ends the loop silently,
            // so actions after the failing one do not run.
            for (int i = 0; i < actions.size(); i++)
            {
                TriggerAction action = actions.get(i);
                if (immediate && (action instanceof ImmediateAction))
                    ((ImmediateAction) action).executeImmediate();
                else
                    action.execute();
            }
        } catch (Throwable t)
        {
        }
    }

    public static void executeActions(List<TriggerAction> actions)
    {
        executeActions(actions, false);
    }

    /**
     * The class name is prefixed with "com.zendeno.agent." to match the keys that readScriptData
     * stores.
     */
    public synchronized static Script getAgentScript(String className, ClassLoader siteClassLoader) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException
    {
        // newInstance needs an accessible no-argument constructor, and the cast throws
        // ClassCastException when the loaded class is not a Script.
        Class<?> compiledClass = classLoadManager.a("com.zendeno.agent." + className, scriptBytes, siteClassLoader);
        return (Script) compiledClass.newInstance();
    }

    private static Map<String, byte[]> readScriptData(DataInputStream dis) throws IOException
    {
        // Layout: an int count, then count pairs of UTF name and int length, then the class bodies
        // back to back in the same order. For example, an entry "Foo.class" with length 120 is
        // stored as "com.zendeno.agent.Foo" with 120 bytes. readFully throws EOFException if the
        // stream ends early.
        int count = dis.readInt();
        if (DEBUG_COMPILED_CLASSES)
            System.err.println("ZendeNo> found " + count + " compiled scripts");
        String[] names = new String[count];
        int[] lengths = new int[count];
        for (int i = 0; i < count; i++)
        {
            names[i] = removeClassSuffix(dis.readUTF());
            lengths[i] = dis.readInt();
        }

        Map<String, byte[]> interceptors = new HashMap<String, byte[]>();
        for (int i = 0; i < count; i++)
        {
            if (DEBUG_COMPILED_CLASSES)
                System.err.println("ZendeNo> reading script " + names[i] + " with length " + lengths[i]);
            byte[] classData = new byte[lengths[i]];
            dis.readFully(classData);
            interceptors.put("com.zendeno.agent." + names[i], classData);
        }
        return interceptors;
    }

    public static String removeClassSuffix(String name)
    {
        // Strips the six characters of ".class" only when they end the name, so "A.class" becomes
        // "A".
        if (name.endsWith(".class"))
            return name.substring(0, name.length() - 6);
        else
            return name;
    }

    /**
     * Writes the layout that readScriptData expects. classCount must equal the number of regular
     * files in files, because both loops skip anything that is not a regular file. Each length is
     * cast to int, and the bodies are copied through ab.a after all the headers.
     */
    private static void writeScriptDataInt(DataOutput out, int classCount, File[] files) throws IOException
    {
        out.writeInt(classCount);
        for (File file : files)
        {
            if (file.isFile())
            {
                out.writeUTF(file.getName());
                out.writeInt((int) file.length());
            }
        }
        for (File file : files)
        {
            if (file.isFile())
            {
                FileInputStream fis = new FileInputStream(file);
                ab.a(fis, out);
                fis.close();
            }
        }
    }

    public static boolean writeScriptData(DataOutput out, File[] files) throws IOException
    {
        // Regular files are counted first so the header count matches the entries written. Nothing
        // is written, and false is returned, when files is null or holds no regular file.
        int count = 0;
        if (files != null)
        {
            for (File file : files)
                if (file.isFile())
                    count++;
            if (count > 0)
                writeScriptDataInt(out, count, files);
        }
        return count > 0;
    }

    public static class ScriptFile
    {
        private String name;
        private byte[] data;

        public ScriptFile(String name, byte[] data)
        {
            this.name = name;
            this.data = data;
        }
    }
}
