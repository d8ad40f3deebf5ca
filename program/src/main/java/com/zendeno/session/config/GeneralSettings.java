package com.zendeno.session.config;

import com.welneria.editor.code.sources.JdkSource;
import com.welneria.framework.util.KeymapData;
import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.config.settings.DirectorySettings;
import com.zendeno.install.AppPaths;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.messages.MessageId;
import com.zendeno.session.probe.CustomProbeSet;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

import org.jdom2.Element;

/**
 * The settings of the whole program, beside the sessions: the JREs sessions are launched with,
 * the JDKs scripts compile against, recording profiles, hidden messages and the look and feel.
 */
public class GeneralSettings extends SettingsBase {
    /**
     * Used until a saved lookAndFeel value is read.
     */
    public static final int DEFAULT_LAF_TYPE = 1;

    private final List<JdkInstall> jdkInstalls = new ArrayList<>();
    private String defaultJdkId = "";
    private final JdkList jdkList = new JdkList();
    private List<RecordingProfile> recordingProfiles = new ArrayList<>();
    private List<CustomProbeSet> customProbeSets = new ArrayList<>();
    private JdkSource jdkSource = JdkSource.RUNTIME;
    private KeymapData keymap = new KeymapData();
    private final SessionPaths sessionPaths = new SessionPaths();
    private final ExportSettings exportSettings = new ExportSettings();
    private final DirectorySettings directorySettings = new DirectorySettings();
    /**
     * Filled in the constructor with one entry per MessageId, so getHiddenMessage finds an entry
     * for every id.
     */
    private final Map<MessageId, HiddenMessage> hiddenMessages = new EnumMap<>(MessageId.class);
    private int lookAndFeel = DEFAULT_LAF_TYPE;
    private boolean tabbedStyle = true;
    private boolean storeHeapDumpAnalysis = true;
    private boolean initialized = false;
    private String agentOptions = "";
    private String defaultFont = "";
    private final EditorOptions editorOptions = new EditorOptions();
    private SessionConfig defaultSession;

    public GeneralSettings() {
        for (MessageId id : MessageId.values()) {
            hiddenMessages.put(id, new HiddenMessage(id));
        }
    }

    /**
     * The session whose settings a snapshot is opened with when no session of its own is given
     * (the settings a new session has).
     */
    public SessionConfig getDefaultSession() {
        // Created on first use and kept; save and load leave it out.
        if (defaultSession == null) {
            defaultSession = new SessionConfig();
        }
        return defaultSession;
    }

    public List<JdkInstall> getJdkInstalls() {
        return jdkInstalls;
    }

    /**
     * null when no JRE has this id.
     */
    public JdkInstall findJdk(String id) {
        for (JdkInstall jdk : jdkInstalls) {
            // The first JRE with the id wins when ids repeat.
            if (jdk.getId().equals(id)) return jdk;
        }
        return null;
    }

    public String getDefaultJdkId() {
        return defaultJdkId;
    }

    public void setDefaultJdkId(String defaultJdkId) {
        this.defaultJdkId = defaultJdkId;
    }

    /**
     * Where the script editors take the JDK classes from when the session does not ask for a JDK.
     */
    public JdkSource getJdkSource() {
        return jdkSource;
    }

    /**
     * The shortcuts the user gave the script editor's actions.
     */
    public KeymapData getKeymap() {
        return keymap;
    }

    public void setKeymap(KeymapData keymap) {
        this.keymap = keymap;
    }

    public JdkList getJdkList() {
        return jdkList;
    }

    public List<RecordingProfile> getRecordingProfiles() {
        return recordingProfiles;
    }

    public void setRecordingProfiles(List<RecordingProfile> recordingProfiles) {
        this.recordingProfiles = recordingProfiles;
    }

    /**
     * null when no profile has this id.
     */
    public RecordingProfile findRecordingProfile(String id) {
        for (RecordingProfile profile : recordingProfiles) {
            // The first profile with the id wins; SessionSettings looks up its recording profile
            // id here.
            if (profile.getId().equals(id)) return profile;
        }
        return null;
    }

    /**
     * The saved sets of custom probes, shared by all sessions.
     */
    public List<CustomProbeSet> getCustomProbeSets() {
        return customProbeSets;
    }

    public void setCustomProbeSets(List<CustomProbeSet> customProbeSets) {
        this.customProbeSets = customProbeSets;
    }

    public SessionPaths getSessionPaths() {
        return sessionPaths;
    }

    public ExportSettings getExportSettings() {
        return exportSettings;
    }

    public DirectorySettings getDirectorySettings() {
        return directorySettings;
    }

    public Map<MessageId, HiddenMessage> getHiddenMessages() {
        return hiddenMessages;
    }

    public HiddenMessage getHiddenMessage(MessageId id) {
        return hiddenMessages.get(id);
    }

    public int getLookAndFeel() {
        return lookAndFeel;
    }

    public void setLookAndFeel(int lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
    }

    public boolean isTabbedStyle() {
        return tabbedStyle;
    }

    public boolean isStoreHeapDumpAnalysis() {
        return storeHeapDumpAnalysis;
    }

    public void setStoreHeapDumpAnalysis(boolean storeHeapDumpAnalysis) {
        this.storeHeapDumpAnalysis = storeHeapDumpAnalysis;
    }

    /**
     * True once the setup wizard has run.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Options that every profiled JVM's agent gets.
     */
    public String getAgentOptions() {
        return agentOptions;
    }

    /**
     * The font family of the whole GUI; empty keeps the look and feel's fonts.
     */
    public String getDefaultFont() {
        return defaultFont;
    }

    /**
     * The installation directory, whose bin directory holds the agent library that loads a
     * snapshot (the session factory takes it in that place).
     */
    public String getInstallationDir() {
        File baseDir = AppPaths.getBaseDir();
        // null when AppPaths gives no base directory.
        return baseDir != null ? baseDir.getPath() : null;
    }

    public EditorOptions getEditorOptions() {
        return editorOptions;
    }

    @Override
    public void save(Element element) {
        // Each scalar is written under its field name; load reads the same names and keeps the
        // current value when one is missing.
        writeString(element, "defaultJdkId", defaultJdkId);
        writeInt(element, "lookAndFeel", lookAndFeel);
        writeBoolean(element, "tabbedStyle", tabbedStyle);
        writeBoolean(element, "storeHeapDumpAnalysis", storeHeapDumpAnalysis);
        writeBoolean(element, "initialized", initialized);
        writeString(element, "agentOptions", agentOptions);
        writeString(element, "defaultFont", defaultFont);
        writeString(element, "jdkSource", jdkSource.name());
        // Only the font of the editor options is saved.
        writeString(element, "editorFont", editorOptions.fontName);
        Element jresElement = new Element("jres");
        for (JdkInstall jdk : jdkInstalls) {
            Element jdkElement = new Element("jre");
            jdk.save(jdkElement);
            jresElement.addContent(jdkElement);
        }
        element.addContent(jresElement);
        addChild(element, "jdks", jdkList);
        Element profilesElement = new Element("recordingProfiles");
        for (RecordingProfile profile : recordingProfiles) {
            addChild(profilesElement, "recordingProfile", profile);
        }
        element.addContent(profilesElement);
        Element keymapElement = new Element("keymap");
        // KeyStroke.toString gives text that KeyStroke.getKeyStroke parses back into an equal key
        // stroke, which load relies on.
        for (Map.Entry<String, KeyStroke> shortcut : keymap.getShortcuts().entrySet()) {
            keymapElement.addContent(new Element("shortcut").setAttribute("action", shortcut.getKey())
                    .setAttribute("key", shortcut.getValue().toString()));
        }
        element.addContent(keymapElement);
        Element probeSetsElement = new Element("customProbeSets");
        for (CustomProbeSet probeSet : customProbeSets) {
            addChild(probeSetsElement, "probeSet", probeSet);
        }
        element.addContent(probeSetsElement);
        addChild(element, "sessionPaths", sessionPaths);
        addChild(element, "export", exportSettings);
        addChild(element, "directories", directorySettings);
        Element messagesElement = new Element("hiddenMessages");
        for (HiddenMessage message : hiddenMessages.values()) {
            // Only hidden messages are written; load shows all messages first, so an id that is
            // not written means shown.
            if (!message.isShown()) {
                messagesElement.addContent(new Element("message").setAttribute("id", message.getId().getKey()));
            }
        }
        element.addContent(messagesElement);
    }

    @Override
    public void load(Element element) {
        defaultJdkId = readString(element, "defaultJdkId", defaultJdkId);
        lookAndFeel = readInt(element, "lookAndFeel", lookAndFeel);
        tabbedStyle = readBoolean(element, "tabbedStyle", tabbedStyle);
        storeHeapDumpAnalysis = readBoolean(element, "storeHeapDumpAnalysis", storeHeapDumpAnalysis);
        initialized = readBoolean(element, "initialized", initialized);
        agentOptions = readString(element, "agentOptions", agentOptions);
        defaultFont = readString(element, "defaultFont", defaultFont);
        // Anything but the JDK name, an unknown or missing value included, reads as RUNTIME.
        jdkSource = JdkSource.JDK.name().equals(readString(element, "jdkSource", jdkSource.name())) ? JdkSource.JDK : JdkSource.RUNTIME;
        editorOptions.fontName = readString(element, "editorFont", editorOptions.fontName);
        // The lists are cleared even when their element is missing, since children then gives an
        // empty list.
        jdkInstalls.clear();
        for (Element jdkElement : children(element, "jres", "jre")) {
            JdkInstall jdk = new JdkInstall();
            jdk.load(jdkElement);
            jdkInstalls.add(jdk);
        }
        // Loaded into the existing object; a missing element leaves it as it was.
        loadChild(element, "jdks", jdkList);
        recordingProfiles.clear();
        for (Element profileElement : children(element, "recordingProfiles", "recordingProfile")) {
            RecordingProfile profile = new RecordingProfile();
            profile.load(profileElement);
            recordingProfiles.add(profile);
        }
        // A new keymap replaces the old one, so a keymap taken earlier from getKeymap keeps its
        // old shortcuts.
        keymap = new KeymapData();
        for (Element shortcutElement : children(element, "keymap", "shortcut")) {
            KeyStroke keyStroke = KeyStroke.getKeyStroke(shortcutElement.getAttributeValue("key", ""));
            // A shortcut that does not parse is left out; its action keeps the default.
            if (keyStroke != null) keymap.getShortcuts().put(shortcutElement.getAttributeValue("action"), keyStroke);
        }
        customProbeSets.clear();
        for (Element probeSetElement : children(element, "customProbeSets", "probeSet")) {
            CustomProbeSet probeSet = new CustomProbeSet();
            probeSet.load(probeSetElement);
            customProbeSets.add(probeSet);
        }
        loadChild(element, "sessionPaths", sessionPaths);
        loadChild(element, "export", exportSettings);
        loadChild(element, "directories", directorySettings);
        // All messages are shown first, so only ids listed in the element stay hidden; ids that no
        // MessageId has are skipped.
        for (HiddenMessage message : hiddenMessages.values()) {
            message.setShown(true);
        }
        for (Element messageElement : children(element, "hiddenMessages", "message")) {
            for (MessageId id : MessageId.values()) {
                if (id.getKey().equals(messageElement.getAttributeValue("id"))) {
                    hiddenMessages.get(id).setShown(false);
                }
            }
        }
    }

    private static void addChild(Element parent, String name, SettingsBase settings) {
        Element child = new Element(name);
        settings.save(child);
        parent.addContent(child);
    }

    /**
     * A missing child leaves the settings unchanged, unlike the lists, which load clears.
     */
    private static void loadChild(Element parent, String name, SettingsBase settings) {
        Element child = parent.getChild(name);
        if (child != null) settings.load(child);
    }

    private static List<Element> children(Element parent, String listName, String itemName) {
        Element list = parent.getChild(listName);
        // A fresh empty list for a missing list element, so callers can loop without a null check.
        return list == null ? new ArrayList<>() : list.getChildren(itemName);
    }

    /**
     * The settings of the script and code editors: the font family of their text; empty keeps the
     * default.
     */
    public static class EditorOptions {
        /**
         * Read and written by GeneralSettings directly through the field; there is no setter here.
         */
        private String fontName = "";

        public String getFontName() {
            return fontName;
        }
    }
}
