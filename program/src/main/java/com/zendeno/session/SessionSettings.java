package com.zendeno.session;

import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.config.AdvancedSettings;
import com.zendeno.session.config.GeneralSettings;
import com.zendeno.session.config.RecordingProfile;
import com.zendeno.session.probe.CustomProbeSettings;
import com.zendeno.session.probe.ProbeSetting;
import com.zendeno.session.recording.AllocationConfig;
import com.zendeno.session.sources.ScriptSource;
import com.zendeno.core.session.memory.RecordingMode;
import com.zendeno.core.settings.profiling.RequestTrackingType;
import com.zendeno.session.filter.FilterSettings;
import com.zendeno.session.telemetry.CustomTelemetry;
import com.zendeno.session.telemetry.ViewDefinition;
import com.zendeno.session.triggers.TriggerSettings;
import com.zendeno.session.types.JavaVersion;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.session.types.JdkMode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

/**
 * The profiling settings of a session: the JDK its scripts compile against, the recordings it
 * starts with, its probes, triggers, split methods and custom telemetries, and the options handed
 * to the agent. The agent reads the triggers and split methods from the session's element.
 */
public class SessionSettings extends SessionItem {
    private static final String JAVA_VERSION_KEY = "javaVersion";
    private static final String JDK_MODE_KEY = "jdkMode";
    private static final String JDK_CHOICE_KEY = "jdkChoice";
    private static final String RECORDING_PROFILE_KEY = "recordingProfile";
    private static final String STARTUP_SETTINGS_KEY = "startupSettings";
    private static final String CPU_OPTIONS_KEY = "cpuOptions";
    private static final String METHOD_STATISTICS_OPTIONS_KEY = "methodStatisticsOptions";
    private static final String CLASS_TARGET_KEY = "classTarget";
    private static final String ADVANCED_KEY = "advanced";
    private static final String PROBES_KEY = "probes";
    private static final String PROBE_KEY = "probe";
    private static final String TRIGGERS_KEY = "triggers";
    private static final String SPLIT_METHODS_KEY = "splitMethods";
    private static final String FILTERS_KEY = "filters";
    private static final String REQUEST_TRACKING_KEY = "requestTracking";
    private static final String MODE_KEY = "mode";
    private static final String CUSTOM_TELEMETRIES_KEY = "customTelemetries";
    private static final String ALLOCATION_KEY = "allocation";
    private static final String CUSTOM_PROBES_KEY = "customProbes";

    /**
     * The general settings of the running program, which new sessions take defaults from; null
     * before a context is loaded.
     */
    protected static GeneralSettings systemConfig;

    /**
     * These defaults are set again in reset; keep the two in step.
     */
    private JavaVersion javaVersion = JavaVersion.VERSION_1_8;
    private JdkMode stopMode = JdkMode.AUTO;
    private JdkChoice sessionKind = JdkChoice.DEFAULT;
    private ClassTarget classTarget = null;
    private String recordingProfileId = "";
    private String startupSettings = "";
    private String cpuOptions = "";
    private String methodStatisticsOptions = "";
    private AdvancedSettings advancedSettings = new AdvancedSettings();
    /**
     * Insertion order is the order the probes are written in, and so it counts in equalsSettings.
     */
    private final Map<String, ProbeSetting> probeSettings = new LinkedHashMap<>();
    private TriggerSettings triggerSettings = new TriggerSettings();
    private ScriptLauncher splitSettings = new ScriptLauncher();
    private FilterSettings filterSettings = new FilterSettings();
    /**
     * Empty means request tracking is off; each type is written as a mode element of its own.
     */
    private EnumSet<RequestTrackingType> requestTrackingModes = EnumSet.noneOf(RequestTrackingType.class);
    private List<CustomTelemetry> customTelemetries = new ArrayList<>();
    private AllocationConfig allocationConfig = new AllocationConfig();
    private CustomProbeSettings customProbeSettings = new CustomProbeSettings();
    private final List<ScriptSource> scriptSources = new ArrayList<>();

    public SessionSettings() {
        // The lambda reads the customTelemetries field each time it runs, so it follows a list
        // replaced by setCustomTelemetries or reset.
        scriptSources.add(context -> {
            for (CustomTelemetry telemetry : customTelemetries) telemetry.generateScripts(context);
        });
    }

    /**
     * One value for all instances: setting it changes what the recording checks of every session
     * return.
     */
    static void setSystemConfig(GeneralSettings generalSettings) {
        systemConfig = generalSettings;
    }

    /**
     * Restores the default profiling settings; the id and the name stay.
     */
    public void reset() {
        // scriptSources is kept, so the telemetry script source survives a reset.
        javaVersion = JavaVersion.VERSION_1_8;
        stopMode = JdkMode.AUTO;
        sessionKind = JdkChoice.DEFAULT;
        classTarget = null;
        recordingProfileId = "";
        startupSettings = "";
        cpuOptions = "";
        methodStatisticsOptions = "";
        // Replaced with new objects, so objects handed out earlier by getters keep their old
        // values; probeSettings is final and cleared in place instead.
        advancedSettings = new AdvancedSettings();
        probeSettings.clear();
        triggerSettings = new TriggerSettings();
        splitSettings = new ScriptLauncher();
        filterSettings = new FilterSettings();
        requestTrackingModes = EnumSet.noneOf(RequestTrackingType.class);
        customTelemetries = new ArrayList<>();
        allocationConfig = new AllocationConfig();
        customProbeSettings = new CustomProbeSettings();
    }

    public JavaVersion getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(JavaVersion javaVersion) {
        this.javaVersion = javaVersion;
    }

    public JdkMode getStopMode() {
        return stopMode;
    }

    public void setStopMode(JdkMode stopMode) {
        this.stopMode = stopMode;
    }

    public JdkChoice getSessionKind() {
        return sessionKind;
    }

    public void setSessionKind(JdkChoice sessionKind) {
        this.sessionKind = sessionKind;
    }

    /**
     * The JDK that overrides the default one when the session kind is JdkChoice.JDK.
     */
    public void setClassTarget(ClassTarget classTarget) {
        this.classTarget = classTarget;
    }

    public ClassTarget getClassTarget() {
        return classTarget;
    }

    public String getRecordingProfileId() {
        return recordingProfileId;
    }

    /**
     * Whether profile starts the recording of this name; no profile starts none.
     */
    public boolean isRecordingEnabled(String recording, RecordingProfile profile) {
        return profile != null && profile.hasRecording(recording);
    }

    /**
     * Whether the session starts with CPU recording, by its recording profile.
     */
    public boolean isRecordCpu() {
        return isRecordingEnabled("cpu", findRecordingProfile());
    }

    /**
     * Whether the session starts with allocation recording, by its recording profile.
     */
    public boolean isRecordAlloc() {
        return isRecordingEnabled("alloc", findRecordingProfile());
    }

    /**
     * Whether the session's recording profile starts any recording.
     */
    public boolean isRecordingEnabled() {
        RecordingProfile profile = findRecordingProfile();
        return profile != null && !profile.getRecordings().isEmpty();
    }

    private RecordingProfile findRecordingProfile() {
        // Without loaded general settings, or with an id no profile has, there is no profile and
        // every recording check gives false.
        return systemConfig == null ? null : systemConfig.findRecordingProfile(recordingProfileId);
    }

    public String getStartupSettings() {
        return startupSettings;
    }

    public String getCpuOptions() {
        return cpuOptions;
    }

    public String getMethodStatisticsOptions() {
        return methodStatisticsOptions;
    }

    public AdvancedSettings getAdvancedSettings() {
        return advancedSettings;
    }

    /**
     * By probe id, see ProbeData.getId.
     */
    public Map<String, ProbeSetting> getProbeSettings() {
        return probeSettings;
    }

    /**
     * The custom probes defined for this session alone.
     */
    public CustomProbeSettings getCustomProbeSettings() {
        return customProbeSettings;
    }

    public ProbeSetting getProbeSetting(String id) {
        return probeSettings.get(id);
    }

    /**
     * Switches the probe of the id on or off, with a setting of its own if it has none yet.
     */
    public void setProbeEnabled(String id, boolean enabled) {
        // A missing setting is created in the requested state; either way setEnabled then applies
        // that state.
        probeSettings.computeIfAbsent(id, key -> new ProbeSetting(key, enabled)).setEnabled(enabled);
    }

    public TriggerSettings getTriggerSettings() {
        return triggerSettings;
    }

    /**
     * The methods whose calls are split by a script, as the agent reads them.
     */
    public AllocationConfig getAllocationConfig() {
        return allocationConfig;
    }

    public RecordingMode getAllocationRecordingMode() {
        return allocationConfig.getRecordingMode();
    }

    public void setAllocationRecordingMode(RecordingMode mode) {
        allocationConfig.setRecordingMode(mode);
    }

    /**
     * The class or package that allocation recording is restricted to; empty for all classes.
     */
    public void setAllocationClassFilter(String classFilter) {
        allocationConfig.setClassFilter(classFilter);
    }

    public ScriptLauncher getSplitSettings() {
        return splitSettings;
    }

    public FilterSettings getFilterSettings() {
        return filterSettings;
    }

    /**
     * The hand-overs between threads that request tracking follows; none switches it off.
     */
    public EnumSet<RequestTrackingType> getRequestTrackingModes() {
        // The live set; readProfilingSettings clears and refills it in place, while
        // setRequestTrackingModes and reset replace it.
        return requestTrackingModes;
    }

    public void setRequestTrackingModes(EnumSet<RequestTrackingType> requestTrackingModes) {
        // A copy, so later changes to the caller's set don't reach these settings; a null set
        // throws.
        this.requestTrackingModes = EnumSet.copyOf(requestTrackingModes);
    }

    /**
     * The telemetries that the user defined, shown besides the VM telemetries; the agent samples
     * their lines.
     */
    public List<CustomTelemetry> getCustomTelemetries() {
        return customTelemetries;
    }

    /**
     * The telemetry group's views of the custom telemetries, in their order.
     */
    public List<ViewDefinition> getViewDefinitions() {
        List<ViewDefinition> definitions = new ArrayList<>();
        for (CustomTelemetry telemetry : customTelemetries) {
            // New views on each call; changing the returned list does not change the telemetries.
            definitions.add(new ViewDefinition(telemetry));
        }
        return definitions;
    }

    public List<CustomTelemetry> getTelemetryGroups() {
        // The same list as getCustomTelemetries, not a copy.
        return customTelemetries;
    }

    public void setCustomTelemetries(List<CustomTelemetry> customTelemetries) {
        // Kept as given, not copied; a later read clears and refills this same list, and the
        // script source generates from it.
        this.customTelemetries = customTelemetries;
    }

    /**
     * Further settings that generate scripts for a launch: the custom telemetries' scripts.
     */
    public List<ScriptSource> getScriptSources() {
        return scriptSources;
    }

    /**
     * Same settings, as written to XML.
     */
    public boolean equalsSettings(Object other) {
        // Compares the written XML text, so field order, probe order and telemetry order all
        // count, as do the id and the name.
        return other instanceof SessionSettings && saveState().equals(((SessionSettings) other).saveState());
    }

    public void applyFrom(SessionConfig other) {
        // Copies through the saved text, so this object shares no settings objects with other.
        restoreState(other.saveState());
    }

    /**
     * The whole settings, id and name included, as {@link #applyConfiguration} takes them (a copy
     * of a session takes over its configuration, then gets an id of its own).
     */
    public String getConfiguration() {
        return saveState();
    }

    public void applyConfiguration(String configuration) {
        restoreState(configuration);
    }

    @Override
    public void writeElement(Element element) {
        super.writeElement(element);
        writeProfilingSettings(element);
    }

    /**
     * The settings of this class alone, without the id, the name and what a subclass adds.
     */
    public void writeProfilingSettings(Element element) {
        // Children are found by name on reading, so this order only matters for the text that
        // equalsSettings compares.
        writeEnum(element, JAVA_VERSION_KEY, javaVersion);
        writeEnum(element, JDK_MODE_KEY, stopMode);
        writeEnum(element, JDK_CHOICE_KEY, sessionKind);
        writeString(element, RECORDING_PROFILE_KEY, recordingProfileId);
        writeString(element, STARTUP_SETTINGS_KEY, startupSettings);
        writeString(element, CPU_OPTIONS_KEY, cpuOptions);
        writeString(element, METHOD_STATISTICS_OPTIONS_KEY, methodStatisticsOptions);
        // A null class target writes no element, which readProfilingSettings reads back as null.
        if (classTarget != null) {
            Element targetElement = new Element(CLASS_TARGET_KEY);
            classTarget.save(targetElement);
            element.addContent(targetElement);
        }
        Element advancedElement = new Element(ADVANCED_KEY);
        advancedSettings.save(advancedElement);
        element.addContent(advancedElement);
        // Written even when empty, so reading it back clears the probes instead of keeping earlier
        // ones.
        Element probesElement = new Element(PROBES_KEY);
        for (ProbeSetting setting : probeSettings.values()) {
            Element probeElement = new Element(PROBE_KEY);
            setting.save(probeElement);
            probesElement.addContent(probeElement);
        }
        element.addContent(probesElement);
        writeChild(element, TRIGGERS_KEY, triggerSettings);
        writeChild(element, SPLIT_METHODS_KEY, splitSettings);
        writeChild(element, FILTERS_KEY, filterSettings);
        writeChild(element, ALLOCATION_KEY, allocationConfig);
        writeChild(element, CUSTOM_PROBES_KEY, customProbeSettings);
        // Written even with no modes, so an empty set reads back as empty.
        Element trackingElement = new Element(REQUEST_TRACKING_KEY);
        for (RequestTrackingType mode : requestTrackingModes) {
            Element modeElement = new Element(MODE_KEY);
            writeAttribute(modeElement, "name", mode.name());
            trackingElement.addContent(modeElement);
        }
        element.addContent(trackingElement);
        // Written even with no telemetries, so reading it back clears earlier ones.
        Element telemetriesElement = new Element(CUSTOM_TELEMETRIES_KEY);
        for (CustomTelemetry telemetry : customTelemetries) {
            writeChild(telemetriesElement, CustomTelemetry.ELEMENT_NAME, telemetry);
        }
        element.addContent(telemetriesElement);
    }

    @Override
    public void readElement(Element element) {
        super.readElement(element);
        readProfilingSettings(element);
    }

    public void readProfilingSettings(Element element) {
        // Missing keys keep the current values, so an element that lacks one leaves that setting
        // as it was.
        javaVersion = readEnum(element, JAVA_VERSION_KEY, javaVersion);
        stopMode = readEnum(element, JDK_MODE_KEY, stopMode);
        sessionKind = readEnum(element, JDK_CHOICE_KEY, sessionKind);
        recordingProfileId = readString(element, RECORDING_PROFILE_KEY, recordingProfileId);
        startupSettings = readString(element, STARTUP_SETTINGS_KEY, startupSettings);
        cpuOptions = readString(element, CPU_OPTIONS_KEY, cpuOptions);
        methodStatisticsOptions = readString(element, METHOD_STATISTICS_OPTIONS_KEY, methodStatisticsOptions);
        Element targetElement = element.getChild(CLASS_TARGET_KEY);
        // Unlike the other children, a missing class target element resets the field to null, and
        // a present one loads into a new object.
        if (targetElement != null) {
            classTarget = new ClassTarget();
            classTarget.load(targetElement);
        } else {
            classTarget = null;
        }
        Element advancedElement = element.getChild(ADVANCED_KEY);
        // Loaded into the existing objects, so keys missing inside an element keep their values
        // there.
        if (advancedElement != null) advancedSettings.load(advancedElement);
        Element probesElement = element.getChild(PROBES_KEY);
        if (probesElement != null) {
            // Cleared only when the element is present. With a repeated id the last setting wins
            // but keeps the first one's place in the order.
            probeSettings.clear();
            for (Element probeElement : probesElement.getChildren(PROBE_KEY)) {
                ProbeSetting setting = new ProbeSetting();
                setting.load(probeElement);
                probeSettings.put(setting.getId(), setting);
            }
        }
        Element triggersElement = element.getChild(TRIGGERS_KEY);
        if (triggersElement != null) triggerSettings.load(triggersElement);
        Element splitsElement = element.getChild(SPLIT_METHODS_KEY);
        if (splitsElement != null) splitSettings.load(splitsElement);
        Element filtersElement = element.getChild(FILTERS_KEY);
        if (filtersElement != null) filterSettings.load(filtersElement);
        Element allocationElement = element.getChild(ALLOCATION_KEY);
        if (allocationElement != null) allocationConfig.load(allocationElement);
        Element customProbesElement = element.getChild(CUSTOM_PROBES_KEY);
        if (customProbesElement != null) customProbeSettings.load(customProbesElement);
        Element trackingElement = element.getChild(REQUEST_TRACKING_KEY);
        if (trackingElement != null) {
            // Cleared in place, so a set taken from getRequestTrackingModes sees the modes just
            // read.
            requestTrackingModes.clear();
            for (Element modeElement : trackingElement.getChildren(MODE_KEY)) {
                for (RequestTrackingType mode : RequestTrackingType.values()) {
                    // Names that match no RequestTrackingType are skipped, and so is a mode
                    // element without a name attribute.
                    if (mode.name().equals(modeElement.getAttributeValue("name"))) requestTrackingModes.add(mode);
                }
            }
        }
        Element telemetriesElement = element.getChild(CUSTOM_TELEMETRIES_KEY);
        if (telemetriesElement != null) {
            // Cleared in place, so a list set with setCustomTelemetries is refilled rather than
            // replaced.
            customTelemetries.clear();
            for (Element telemetryElement : telemetriesElement.getChildren(CustomTelemetry.ELEMENT_NAME)) {
                CustomTelemetry telemetry = new CustomTelemetry();
                telemetry.load(telemetryElement);
                customTelemetries.add(telemetry);
            }
        }
    }

    private static void writeChild(Element parent, String name, SettingsBase settings) {
        Element child = new Element(name);
        settings.save(child);
        parent.addContent(child);
    }
}
