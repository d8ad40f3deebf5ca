package com.zendeno.session;

import com.zendeno.agent.ProfiledJvm;
import com.zendeno.agent.probe.config.RmiProbeSettings;
import com.zendeno.agent.scripts.SplitScript;
import com.zendeno.agent.scripts.TelemetryScript;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.ProbeNames;
import com.zendeno.agent.util.Script;
import com.zendeno.attach.TargetJvm;
import com.zendeno.session.method.MethodSpec;
import com.zendeno.session.method.SplitMethodSpec;
import com.zendeno.session.probe.CustomProbe;
import com.zendeno.session.probe.ProbeSetting;
import com.zendeno.session.telemetry.CustomTelemetry;
import com.zendeno.session.telemetry.MBeanTelemetry;
import com.zendeno.session.telemetry.MBeanTelemetryLine;
import com.zendeno.session.telemetry.ScriptTelemetry;
import com.zendeno.session.telemetry.TelemetryUnit;
import com.zendeno.session.telemetry.ViewDefinition;
import com.zendeno.session.triggers.Trigger;
import com.zendeno.session.triggers.actions.HeapDumpAction;
import com.zendeno.session.triggers.actions.RecordingAction;
import com.zendeno.session.triggers.actions.RunInterceptorScriptAction;
import com.zendeno.session.triggers.actions.TriggerAction;
import com.zendeno.session.triggers.kinds.EventTrigger;
import com.zendeno.session.triggers.kinds.MethodTrigger;
import com.zendeno.session.triggers.kinds.ThresholdTrigger;
import com.zendeno.session.triggers.kinds.TimerTrigger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The telemetry, probe, trigger and split-method settings of a session, as the GUI keeps them in
 * its config file and as the agent reads that file.
 */
class SessionSubSettingsTest {
    @TempDir
    File configDir;

    @AfterEach
    void clearContext() {
        AppContext.setInstance(null);
    }

    private AppContext context(SessionConfig session) throws Exception {
        AppContext context = AppContext.load(new File(configDir, "config.xml"));
        AppContext.setInstance(context);
        session.setId("1");
        context.getSessions().add(session);
        return context;
    }

    private static HeapDumpAction heapDump(File file) {
        HeapDumpAction action = new HeapDumpAction();
        action.setFile(file.getPath());
        return action;
    }

    private static MethodTrigger valueOfTrigger() {
        MethodTrigger trigger = new MethodTrigger();
        trigger.setName("valueOf");
        trigger.getMethodSpecs().add(new MethodSpec("java.lang.String", "valueOf", "(I)Ljava/lang/String;"));
        RunInterceptorScriptAction scripts = new RunInterceptorScriptAction();
        scripts.getScripts().getOnEnterScript().setEnabled(true);
        scripts.getScripts().getOnEnterScript().setValue("return \"enter \" + intValue;");
        trigger.getActions().add(scripts);
        return trigger;
    }

    @Test
    void telemetryProbeAndTriggerSettingsReadBackEqual() throws Exception {
        SessionConfig session = new SessionConfig();
        AppContext context = context(session);

        CustomTelemetry telemetry = new CustomTelemetry();
        telemetry.setName("Pool");
        telemetry.setUnit(TelemetryUnit.BYTES);
        telemetry.setScale(3);
        telemetry.setStacked(true);
        MBeanTelemetryLine used = new MBeanTelemetryLine();
        used.setName("Used");
        used.setOriginalName("Used");
        used.rename("Used (2)");
        used.setObjectName("java.lang:type=Memory");
        used.setAttributePath("HeapMemoryUsage/used");
        ScriptTelemetry queued = new ScriptTelemetry();
        queued.setName("Queued");
        queued.getScript().setValue("42");
        telemetry.getLines().add(used);
        telemetry.getLines().add(queued);
        session.getCustomTelemetries().add(telemetry);

        ProbeSetting servlet = new ProbeSetting(ProbeData.SERVLET.getId(), true);
        servlet.setAnnotate(false);
        servlet.getScriptConfig(ProbeSetting.REQUEST_RESOLVERS).setEnabled(true);
        servlet.getScriptConfig(ProbeSetting.REQUEST_RESOLVERS).setValue("return \"shop\";");
        session.getProbeSettings().put(servlet.getId(), servlet);
        ProbeSetting jdbc = new ProbeSetting(ProbeData.JDBC.getId(), false);
        jdbc.setRecordEvents(false);
        session.getProbeSettings().put(jdbc.getId(), jdbc);
        // the probe's own settings, which its settings panel edits and the agent's probe reads
        ProbeSetting rmi = new ProbeSetting(ProbeData.RMI.getId(), true);
        RmiProbeSettings rmiConfig = (RmiProbeSettings) rmi.getProbeConfig();
        rmiConfig.setRecordServerCalls(true);
        rmiConfig.setCallSplitting(2);
        session.getProbeSettings().put(rmi.getId(), rmi);
        // the session's own custom probes, which its custom probes page lists
        session.getCustomProbeSettings().getProbes().add(new CustomProbe());

        List<Trigger> triggers = session.getTriggerSettings().getTriggers();
        session.getTriggerSettings().setLogFile("triggers.log");
        MethodTrigger method = valueOfTrigger();
        method.setGroupId("calls");
        method.setIgnoreRecursiveCalls(true);
        method.getActions().add(new TriggerAction(TriggerAction.WAIT_FOR_FINISH));
        RecordingAction start = new RecordingAction(true);
        start.getRecordings().add(RecordingAction.Recording.CPU);
        start.getRecordings().add(RecordingAction.Recording.THREAD);
        start.getResets().add(RecordingAction.Recording.CPU);
        method.getActions().add(start);
        triggers.add(method);
        TimerTrigger timer = new TimerTrigger();
        timer.setTime(5);
        timer.setRecurring(true);
        timer.setEnabled(false);
        timer.getActions().add(new RecordingAction(false));
        triggers.add(timer);
        ThresholdTrigger heap = new ThresholdTrigger("heapUsage");
        heap.setThreshold(90);
        heap.setTime(10, "s");
        heap.getActions().add(heapDump(new File("heap.hprof")));
        triggers.add(heap);

        session.getSplitSettings().getMethods().add(new SplitMethodSpec("shop.Servlet", "service", "(Ljava/lang/String;)V"));
        context.save();

        SessionConfig read = AppContext.load(context.getConfigFile()).findSessionConfig("1");
        assertTrue(read.equalsSettings(session));
        CustomTelemetry readTelemetry = read.getCustomTelemetries().get(0);
        assertEquals(TelemetryUnit.BYTES, readTelemetry.getUnit());
        MBeanTelemetry readUsed = (MBeanTelemetry) readTelemetry.getEntries().get(0);
        assertEquals("Used (2)", readUsed.getSeries());
        assertEquals("Used", ((MBeanTelemetryLine) readUsed).getOriginalName());
        assertEquals("42", ((ScriptTelemetry) readTelemetry.getLines().get(1)).getScript().getValue());
        // the telemetry group shows a custom telemetry as a view of its lines
        ViewDefinition view = read.getViewDefinitions().get(0);
        assertEquals("Pool", view.getTitle());
        assertEquals(List.of("Used (2)", "Queued"), view.getItemNames());
        ProbeSetting readServlet = read.getProbeSetting(ProbeData.SERVLET.getId());
        assertTrue(readServlet.isRecorded());
        assertEquals("return \"shop\";", readServlet.getScriptSetting(ProbeSetting.REQUEST_RESOLVERS).getValue());
        assertFalse(read.getProbeSetting(ProbeData.JDBC.getId()).getRecordingFlags()[0]);
        RmiProbeSettings readRmi = (RmiProbeSettings) read.getProbeSetting(ProbeData.RMI.getId()).getProbeConfig();
        assertTrue(readRmi.isRecordServerCalls());
        assertFalse(readRmi.isRecordClientCalls());
        assertEquals(2, readRmi.getCallSplitting());
        assertEquals(1, read.getCustomProbeSettings().getProbes().size());
        List<Trigger> readTriggers = read.getTriggerSettings().getTriggers();
        MethodTrigger readMethod = assertInstanceOf(MethodTrigger.class, readTriggers.get(0));
        assertEquals(method.getMethodSpecs(), readMethod.getMethodSpecs());
        assertEquals("calls", readMethod.getGroupId());
        assertTrue(((RunInterceptorScriptAction) readMethod.getActions().get(0)).getScripts().getOnEnterScript().isActive());
        assertEquals(start.getResets(), ((RecordingAction) readMethod.getActions().get(2)).getResets());
        assertFalse(assertInstanceOf(TimerTrigger.class, readTriggers.get(1)).isEnabled());
        assertEquals("heapUsage", readTriggers.get(2).getElementName());
        assertEquals("service", read.getSplitSettings().getMethods().get(0).getMethodName());
    }

    /**
     * The agent runs the session's triggers from the config file the GUI saved.
     */
    @Test
    void triggersOfTheSessionRunInTheAgent(@TempDir Path dir) throws Exception {
        File start = new File(dir.toFile(), "start.hprof");
        File disabled = new File(dir.toFile(), "disabled.hprof");
        File timed = new File(dir.toFile(), "timer.hprof");
        File stop = new File(dir.toFile(), "stop.hprof");
        SessionConfig session = new SessionConfig();
        AppContext context = context(session);
        List<Trigger> triggers = session.getTriggerSettings().getTriggers();
        Trigger jvmStart = new EventTrigger("jvmStart");
        jvmStart.getActions().add(heapDump(start));
        Trigger off = new EventTrigger("jvmStart");
        off.setEnabled(false);
        off.getActions().add(heapDump(disabled));
        TimerTrigger timer = new TimerTrigger();
        timer.setTime(1);
        timer.setUnit("s");
        timer.getActions().add(heapDump(timed));
        Trigger jvmStop = new EventTrigger("jvmStop");
        jvmStop.getActions().add(heapDump(stop));
        triggers.addAll(List.of(jvmStart, off, timer, jvmStop));
        context.save();

        String config = Files.readString(context.getConfigFile().toPath());
        TargetJvm.Result result = TargetJvm.run(ProfiledJvm.options(dir, config), "", ProfiledJvm.class, "2500");

        assertEquals(0, result.exitCode, result.err);
        assertFalse(result.err.contains("ZendeNo> Warning") || result.err.contains("ZendeNo> unknown"), result.err);
        assertEquals("JAVA PROFILE", ProfiledJvm.header(start));
        assertEquals("JAVA PROFILE", ProfiledJvm.header(timed));
        assertEquals("JAVA PROFILE", ProfiledJvm.header(stop));
        assertFalse(disabled.exists());
    }

    /**
     * A launch compiles the scripts of the session's settings into its classes directory and
     * saves their class names, which the agent finds in the config file and runs.
     */
    @Test
    void launchCompilesTheScriptsThatTheAgentRuns() throws Exception {
        SessionConfig session = new SessionConfig();
        AppContext context = context(session);
        MethodTrigger trigger = valueOfTrigger();
        session.getTriggerSettings().getTriggers().add(trigger);
        SplitMethodSpec split = new SplitMethodSpec("java.lang.String", "valueOf", "(I)Ljava/lang/String;");
        split.getSplitScript().setValue("\"split \" + intValue");
        session.getSplitSettings().getMethods().add(split);
        CustomTelemetry telemetry = new CustomTelemetry();
        ScriptTelemetry line = new ScriptTelemetry();
        line.getScript().setValue("40 + 2");
        telemetry.getLines().add(line);
        session.getCustomTelemetries().add(telemetry);

        Callable<Object> compile = session.prepareLaunch(configDir, session.getRootDirectory());
        assertNotNull(compile);
        compile.call();

        Map<String, byte[]> classes = new HashMap<>();
        for (File file : session.getClassesDir().listFiles((d, name) -> name.endsWith(".class"))) {
            classes.put("com.zendeno.agent." + TriggerManager.removeClassSuffix(file.getName()), Files.readAllBytes(file.toPath()));
        }
        TriggerManager.updateScripts(classes);
        ClassLoader loader = getClass().getClassLoader();

        XMLElement config = new XMLElement();
        config.parseString(Files.readString(context.getConfigFile().toPath()));
        XMLElement sessionElement = ProbeNames.getChildElement(ProbeNames.getChildElement(config, "sessions"), "session");
        XMLElement action = ProbeNames.getChildElement(ProbeNames.getChildElement(
            ProbeNames.getChildElement(ProbeNames.getChildElement(sessionElement, "triggers"), "methodInvocation"), "actions"), "runInterceptorScript");
        Script enter = TriggerManager.getAgentScript(ProbeNames.getChildContent(action, "enterScript"), loader);
        assertEquals("enter 7", enter.evaluate(new Object[] {null, null, 7}));
        assertEquals(null, ProbeNames.getChildContent(action, "exitScript"));

        SplitScript splitScript = (SplitScript) TriggerManager.getAgentScript(split.getSplitScript().getClassName(), loader);
        assertEquals("split 7", splitScript.enter(null, String.class, null, new Object[] {7}));
        assertEquals("split 8", splitScript.enter(null, String.class, null, 8, null, null, null, null));
        TelemetryScript telemetryScript = (TelemetryScript) TriggerManager.getAgentScript(line.getScript().getClassName(), loader);
        assertEquals(42, telemetryScript.getValue(null));

        // a loader that the application drops after its script ran is released
        ClassLoader dropped = new URLClassLoader(new URL[0], loader);
        WeakReference<ClassLoader> released = new WeakReference<>(dropped);
        assertEquals(42, ((TelemetryScript) TriggerManager.getAgentScript(line.getScript().getClassName(), dropped)).getValue(null));
        dropped = null;
        for (int i = 0; i < 50 && released.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(released.get());
    }
}
