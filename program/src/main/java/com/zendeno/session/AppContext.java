package com.zendeno.session;

import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.config.ide.IntegrationSettings;
import com.zendeno.session.config.GeneralSettings;
import com.zendeno.session.settings.SessionOptions;
import com.zendeno.settings.comparison.ComparisonSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * The settings of the running program, read from and saved to one config file: the general
 * settings, the sessions, the comparison views' settings and the licence.
 */
public class AppContext {
    /**
     * Written as the version attribute of every saved file.
     */
    public static final String VERSION = "10.0";

    private static final String ROOT_KEY = "config";
    private static final String VERSION_KEY = "version";
    private static final String GENERAL_KEY = "general";
    private static final String SESSIONS_KEY = "sessions";
    private static final String SESSION_KEY = "session";
    private static final String LICENSE_KEY = "license";
    private static final String REMOTE_ATTACH_KEY = "remoteAttach";
    private static final String INTEGRATIONS_KEY = "integrations";
    private static final String EXTERNAL_KEYS_KEY = "externalKeys";
    private static final String EXTERNAL_KEY_KEY = "externalKey";
    private static final String KEY_KEY = "key";
    private static final String PROPERTIES_RESOURCE = "/zendeno.properties";

    /**
     * getInstance returns null until setInstance has been called.
     */
    private static AppContext instance;

    private final File configFile;
    private final GeneralSettings generalSettings = new GeneralSettings();
    private List<SessionConfig> sessions = new ArrayList<>();
    /** the address that remote attach last used, which its panel shows again */
    private final SessionConfig remoteAttachSettings = new SessionConfig();
    private final IntegrationSettings integrationSettings = new IntegrationSettings();
    private final ComparisonSettings comparisonSettings = new ComparisonSettings();
    private final EvaluationStatus evaluationStatus = new EvaluationStatus();
    /** the profiling settings stored for the projects of an IDE, by the key that the IDE sends */
    private final Map<String, Element> externalKeys = new LinkedHashMap<>();
    /**
     * Windows register and unregister while others iterate; a copy-on-write list lets each loop
     * run over a snapshot.
     */
    private final List<SessionConfigProvider> providers = new CopyOnWriteArrayList<>();

    /**
     * getSessionSource and getSessionProvider both return this one delegate.
     */
    private final SessionConfigDelegate defaultScriptSession = new SessionConfigDelegate(new SessionConfig());

    public AppContext(File configFile) {
        this.configFile = configFile;
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * New sessions take their defaults from the general settings of this context.
     */
    public static void setInstance(AppContext context) {
        instance = context;
        // A null context also clears the general settings that sessions take their defaults from.
        SessionSettings.setSystemConfig(context == null ? null : context.generalSettings);
    }

    /**
     * A property of the build, from the zendeno.properties resource; defaultValue when there is
     * no such resource or property.
     */
    public static String getProperty(String key, String defaultValue) {
        // The resource is read again on every call; nothing is cached.
        Properties properties = new Properties();
        try (InputStream in = AppContext.class.getResourceAsStream(PROPERTIES_RESOURCE)) {
            // If the resource is missing, the properties stay empty and every key gives
            // defaultValue.
            if (in != null) properties.load(in);
        } catch (IOException e) {
            return defaultValue;
        }
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Reads the config file; a file that does not exist yet gives the default settings.
     */
    public static AppContext load(File configFile) throws IOException {
        AppContext context = new AppContext(configFile);
        if (configFile.exists()) {
            try {
                // A parse error aborts the whole load, so no half-read context is returned.
                context.read(new SAXBuilder().build(configFile).getRootElement());
            } catch (JDOMException e) {
                // Parse errors become IOException, so callers handle a single exception type.
                throw new IOException("Invalid config file " + configFile, e);
            }
        }
        return context;
    }

    /**
     * Brings an element that a file of the given version holds into the current format; the
     * format has not changed, so it is returned as it is.
     */
    public static Element convertElement(Element element, String version) {
        return element;
    }

    private void read(Element root) throws IOException {
        // Any other root element, such as that of a different XML file, is rejected before
        // anything is read.
        if (!ROOT_KEY.equals(root.getName())) {
            throw new IOException(configFile + " is not a config file");
        }
        Element generalElement = root.getChild(GENERAL_KEY);
        // General settings are read before the sessions because those sessions depend on them.
        if (generalElement != null) generalSettings.load(generalElement);
        // Sessions read here take their defaults and project paths from these general settings.
        GeneralSettings previous = SessionSettings.systemConfig;
        SessionSettings.setSystemConfig(generalSettings);
        try {
            Element sessionsElement = root.getChild(SESSIONS_KEY);
            if (sessionsElement != null) {
                for (Element sessionElement : sessionsElement.getChildren(SESSION_KEY)) {
                    SessionConfig session = new SessionConfig();
                    session.readElement(sessionElement);
                    sessions.add(session);
                }
            }
            Element remoteAttachElement = root.getChild(REMOTE_ATTACH_KEY);
            if (remoteAttachElement != null) remoteAttachSettings.readElement(remoteAttachElement);
        } finally {
            // Restored even when a session fails to read, so the global default never stays
            // pointed at this context.
            SessionSettings.setSystemConfig(previous);
        }
        Element integrationsElement = root.getChild(INTEGRATIONS_KEY);
        if (integrationsElement != null) integrationSettings.load(integrationsElement);
        // Comparison settings look for their own elements directly under the root.
        comparisonSettings.readSettings(root);
        Element keysElement = root.getChild(EXTERNAL_KEYS_KEY);
        if (keysElement != null) {
            for (Element keyElement : keysElement.getChildren(EXTERNAL_KEY_KEY)) {
                Element settings = keyElement.getChild(SESSION_KEY);
                // The clone is detached from the parsed document, so it can be added to a new
                // document on save. An entry without a session child is skipped, and a key that
                // appears twice keeps its last settings.
                if (settings != null) externalKeys.put(keyElement.getAttributeValue(KEY_KEY), settings.clone());
            }
        }
        Element licenseElement = root.getChild(LICENSE_KEY);
        // The licence element is optional; without it the key and server keep their defaults.
        if (licenseElement != null) evaluationStatus.load(licenseElement);
    }

    /**
     * The version of the running program, which the setup wizard compares with the installed one.
     */
    public String getActualVersion() {
        return VERSION;
    }

    public File getConfigFile() {
        return configFile;
    }

    public GeneralSettings getGeneralSettings() {
        return generalSettings;
    }

    public List<SessionConfig> getSessions() {
        // This is the live list, so changes to it are saved by the next save.
        return sessions;
    }

    public void setSessions(List<SessionConfig> sessions) {
        // The list is kept as given, not copied; later changes to it show up here.
        this.sessions = sessions;
    }

    /**
     * null when no session has this id.
     */
    public SessionConfig findSessionConfig(String id) {
        for (SessionConfig session : sessions) {
            // The first session with a matching id wins.
            if (session.getId().equals(id)) return session;
        }
        return null;
    }

    /**
     * The sessions of the configuration file that an agent read its settings from (the first of
     * the given paths that is a file); this installation's when none is.
     */
    public static AppContext getSessionProvider(List<String> configPaths) {
        for (String path : configPaths) {
            File file = new File(path);
            if (file.isFile()) {
                try {
                    // A fresh context is loaded from that file on each call; it is separate from
                    // the instance and never replaces it.
                    return load(file);
                } catch (IOException e) {
                    // an unreadable file is passed over like a missing one
                }
            }
        }
        // This can be null if setInstance was never called.
        return getInstance();
    }

    /**
     * The class targets and JDK choice of the scripts edited outside a session: a new session's.
     */
    public DefinitionContext<ClassTarget> getSessionSource() {
        return defaultScriptSession;
    }

    @SuppressWarnings("unchecked")
    public ChoiceHolder<JdkChoice> getSessionProvider() {
        return defaultScriptSession;
    }

    /**
     * A session that is not one of the saved sessions is temporary.
     */
    public SessionOptions getSessionOptions(SessionConfig session) {
        // contains compares by equals, so a copy counts as saved only if SessionConfig equality
        // says so.
        return new SessionOptions(!sessions.contains(session));
    }

    /**
     * The open windows that show a session, as they register themselves.
     */
    public List<SessionConfigProvider> getProviders() {
        return providers;
    }

    /**
     * Keeps the profiling settings of session under the key that an IDE sent with its request, so
     * that the next request with this key starts with them (restoreExternalKey).
     */
    public void registerExternalKey(SessionConfig session, String key) {
        Element element = new Element(SESSION_KEY);
        session.writeProfilingSettings(element);
        // This replaces earlier settings under the same key. The change reaches the file only on
        // the next save.
        externalKeys.put(key, element);
    }

    /**
     * Gives config the profiling settings kept under key; a key without settings changes nothing.
     */
    public void restoreExternalKey(SessionConfig config, String key) {
        // An unknown key, or a key that has not yet been registered, finds nothing.
        Element element = externalKeys.get(key);
        if (element != null) config.readProfilingSettings(element);
    }

    public SessionConfig getRemoteAttachSettings() {
        return remoteAttachSettings;
    }

    /**
     * Where the IDEs are that integrations were installed into.
     */
    public IntegrationSettings getIntegrationSettings() {
        return integrationSettings;
    }

    public ComparisonSettings getComparisonSettings() {
        return comparisonSettings;
    }

    public EvaluationStatus getEvaluationStatus() {
        return evaluationStatus;
    }

    /**
     * Saves a licence key or server that the user entered.
     */
    public void updateLicense() {
        // Like update and settingsChanged, this rewrites the whole config file.
        save();
    }

    /**
     * Saves settings that a launch changed.
     */
    public void update() {
        save();
    }

    /**
     * Saves settings that a view changed, such as the history of its view filters.
     */
    public void settingsChanged() {
        save();
    }

    public void save() {
        // Elements are written in the order read expects none of, since it looks each one up by
        // name; the order only fixes how the file looks.
        Element root = new Element(ROOT_KEY);
        // convertElement receives this version when a file is read back.
        root.setAttribute(VERSION_KEY, VERSION);
        Element generalElement = new Element(GENERAL_KEY);
        generalSettings.save(generalElement);
        root.addContent(generalElement);
        Element sessionsElement = new Element(SESSIONS_KEY);
        for (SessionConfig session : sessions) {
            Element sessionElement = new Element(SESSION_KEY);
            session.writeElement(sessionElement);
            sessionsElement.addContent(sessionElement);
        }
        root.addContent(sessionsElement);
        Element remoteAttachElement = new Element(REMOTE_ATTACH_KEY);
        remoteAttachSettings.writeElement(remoteAttachElement);
        root.addContent(remoteAttachElement);
        Element integrationsElement = new Element(INTEGRATIONS_KEY);
        integrationSettings.save(integrationsElement);
        root.addContent(integrationsElement);
        comparisonSettings.writeSettings(root);
        Element keysElement = new Element(EXTERNAL_KEYS_KEY);
        for (Map.Entry<String, Element> entry : externalKeys.entrySet()) {
            // The clone is added because the stored element stays in the map, and a JDOM element
            // can only have one parent.
            keysElement.addContent(new Element(EXTERNAL_KEY_KEY).setAttribute(KEY_KEY, entry.getKey()).addContent(entry.getValue().clone()));
        }
        root.addContent(keysElement);
        Element licenseElement = new Element(LICENSE_KEY);
        evaluationStatus.save(licenseElement);
        root.addContent(licenseElement);
        // The absolute path always has a parent, even for a bare file name; the directory is
        // created so that the first save into a new directory works.
        configFile.getAbsoluteFile().getParentFile().mkdirs();
        // FileOutputStream truncates the file before the new content is written.
        try (OutputStream out = new FileOutputStream(configFile)) {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
        } catch (IOException e) {
            // Unchecked, so that update, settingsChanged and commit need not declare IOException.
            throw new UncheckedIOException("Cannot save " + configFile, e);
        }
    }
}
