package com.zendeno.session.probe;

import com.welneria.common.code.JavaType;
import com.welneria.compiler.scripts.CompileException;
import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.probe.builtin.ServletConfiguration;
import com.zendeno.agent.probe.config.ExceptionProbeSettings;
import com.zendeno.agent.probe.config.JdbcProbeSettings;
import com.zendeno.agent.probe.config.JmsProbeSettings;
import com.zendeno.agent.probe.config.QueryProbeSettings;
import com.zendeno.agent.probe.config.RmiProbeSettings;
import com.zendeno.agent.probe.config.persistence.JpaProbeSettings;
import com.zendeno.agent.scripts.RequestResolverScript;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.session.ProbeData;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.classdesc.ScriptOption;
import com.zendeno.session.scripting.CompileContext;
import com.zendeno.session.sources.ScriptSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

/**
 * A session's settings of one built-in probe, by the probe's id (see ProbeData.getId): whether it
 * is enabled (then it records), whether it records single events and annotates the call tree, and
 * its scripts by their keys, such as "requestResolvers", which names requests of the servlet probe.
 */
public class ProbeSetting extends SettingsBase implements ScriptSource {
    public static final String REQUEST_RESOLVERS = "requestResolvers";

    private String id = "";
    private boolean enabled;
    /**
     * Events and annotation default to on, while enabled defaults to off, so a new probe records
     * nothing until it is enabled.
     */
    private boolean recordEvents = true;
    private boolean annotate = true;
    private final Map<String, ScriptOption> scripts = new LinkedHashMap<>();
    private ProbeConfiguration probeConfig;

    public ProbeSetting() {
    }

    public ProbeSetting(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    /**
     * The probe's name, or its id when no built-in probe has it.
     */
    public String getName() {
        ProbeData probe = ProbeData.forId(id);
        return probe != null ? probe.getName() : id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * This is the same as isEnabled, since an enabled probe always records.
     */
    public boolean isRecorded() {
        return enabled;
    }

    public boolean isRecordEvents() {
        return recordEvents;
    }

    public void setRecordEvents(boolean recordEvents) {
        this.recordEvents = recordEvents;
    }

    public boolean isAnnotate() {
        return annotate;
    }

    public void setAnnotate(boolean annotate) {
        this.annotate = annotate;
    }

    /**
     * What the probe records besides its telemetries, as the agent gets it: single events, call
     * tree annotations.
     */
    public boolean[] getRecordingFlags() {
        // Index 0 is recordEvents and index 1 is annotate; setFlag uses the same order. The array
        // is new on each call, so writing into it does not change these settings.
        return new boolean[] {recordEvents, annotate};
    }

    /**
     * Sets the recording flag of the index, in the order of {@link #getRecordingFlags()}.
     */
    public void setFlag(boolean value, int index) {
        if (index == 0) {
            recordEvents = value;
        } else if (index == 1) {
            annotate = value;
        } else {
            throw new IllegalArgumentException("No recording flag " + index);
        }
    }

    /**
     * The script of the key, a new one that is switched off if the probe has none yet.
     */
    public ScriptOption getScriptConfig(String key) {
        // Even a plain lookup adds a new switched-off script under the key. That script is then
        // saved and generated like any other.
        return scripts.computeIfAbsent(key, k -> new ScriptOption(k, "ProbeScript", k));
    }

    public ScriptOption getScriptSetting(String key) {
        return getScriptConfig(key);
    }

    /**
     * The signature of the script of the key, null for a key that takes no script.
     */
    private static ClassDescription getClassDescription(String key, CompileContext context) {
        return getScriptDescription(key, context.getClassPath());
    }

    private static ClassDescription getScriptDescription(String key, List<String> classPath) {
        // Only requestResolvers takes a script. For other keys there is no signature, and null is
        // passed on to generate.
        if (!key.equals(REQUEST_RESOLVERS)) return null;
        return new ClassDescription(JavaType.STRING, Arrays.asList(MethodDescription.CONTEXT, new MethodDescription("request", JavaType.DEFAULT, false)),
            classPath).withScriptClass(RequestResolverScript.class);
    }

    /**
     * The signature that the script of the key is edited with, against the class path; null for a
     * key that takes no script.
     */
    public ClassDescription getDefaultScript(String key, List<String> classPath) {
        return getScriptDescription(key, classPath);
    }

    /**
     * The probe's own settings, as the agent's probe reads them from the probe's element (the
     * settings panel of each probe edits them); a probe without settings of its own has a plain
     * configuration.
     */
    public ProbeConfiguration getProbeConfig() {
        // The configuration is created once from the probe's type and then kept, so edits made
        // through the settings panel stay on this instance. load replaces it.
        if (probeConfig == null) {
            probeConfig = createProbeConfig(ProbeData.forId(id));
        }
        return probeConfig;
    }

    private static ProbeConfiguration createProbeConfig(ProbeData probe) {
        // An id that matches no built-in probe gets a plain configuration, as do probes that have
        // no settings of their own.
        if (probe == null) return new ProbeConfiguration();
        switch (probe) {
            case JDBC:
                return new JdbcProbeSettings();
            case PERSISTENCE:
                return new JpaProbeSettings();
            case JMS:
                return new JmsProbeSettings();
            case SERVLET:
                return new ServletConfiguration();
            case RMI:
                return new RmiProbeSettings();
            case MONGO_DB:
                return new QueryProbeSettings();
            case EXCEPTIONS:
                return new ExceptionProbeSettings();
            default:
                return new ProbeConfiguration();
        }
    }

    @Override
    public void generateScripts(CompileContext context) throws IOException, CompileException {
        for (ScriptOption script : scripts.values()) {
            script.generate(getClassDescription(script.getName(), context), context);
        }
    }

    @Override
    public void save(Element element) {
        writeAttribute(element, "id", id);
        // the agent finds the probe by its class name (ProbeHandler.updateProbeConfig)
        ProbeData probe = ProbeData.forId(id);
        // The name attribute holds the probe's class name, not its display name. load never reads
        // it back and finds the probe by its id instead.
        writeAttribute(element, "name", probe != null ? probe.getClassName() : id);
        writeAttribute(element, "enabled", enabled);
        writeAttribute(element, "recordEvents", recordEvents);
        writeAttribute(element, "annotate", annotate);
        XMLElement probeElement = new XMLElement();
        getProbeConfig().writeToProbe(probeElement);
        // The probe configuration's attributes are set after the general ones. An attribute with
        // the same name, such as enabled, replaces the value written above.
        for (String name : probeElement.getAttributeNames()) {
            element.setAttribute(name, probeElement.getStringAttribute(name));
        }
        Element scriptsElement = new Element("scripts");
        // Scripts are written in the map's insertion order.
        for (ScriptOption script : scripts.values()) {
            script.save(scriptsElement);
        }
        element.addContent(scriptsElement);
    }

    @Override
    public void load(Element element) {
        id = readAttribute(element, "id", id);
        enabled = readAttribute(element, "enabled", enabled);
        recordEvents = readAttribute(element, "recordEvents", recordEvents);
        annotate = readAttribute(element, "annotate", annotate);
        // A new configuration is created so that nothing from a previously loaded or edited probe
        // carries over.
        probeConfig = createProbeConfig(ProbeData.forId(id));
        try {
            // read as the agent reads the probe's element from the config file
            XMLElement probeElement = new XMLElement();
            // The whole element, including its scripts child, is serialized and parsed again. This
            // way probeConfig reads exactly the attributes the agent will see.
            probeElement.parseString(new XMLOutputter().outputString(element));
            probeConfig.loadXml(probeElement);
        } catch (IOException e) {
            // A parse failure here is turned into an unchecked exception, so load never reports it
            // as an IOException.
            throw new IllegalStateException(e);
        }
        // The scripts are cleared first, so only scripts named in the element remain after the
        // load.
        scripts.clear();
        Element scriptsElement = element.getChild("scripts");
        if (scriptsElement != null) {
            for (Element scriptElement : scriptsElement.getChildren()) {
                getScriptConfig(scriptElement.getName()).load(scriptsElement);
            }
        }
    }
}
