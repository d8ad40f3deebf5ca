package com.zendeno.frontend.integration.server;

import com.welneria.framework.gui.ExtensionFileFilter;
import com.welneria.framework.naming.UniqueNamer;
import com.welneria.framework.wizard.WizardStep;
import com.zendeno.attach.JvmProcess;
import com.zendeno.config.registry.VmMode;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.integration.wizard.FileLocatePage;
import com.zendeno.frontend.integration.wizard.WizardContext;
import com.zendeno.frontend.integration.wizard.WizardPage;
import com.zendeno.install.AppPaths;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.types.SessionType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * The base of the integration wizards for application servers, the wizard that WizardContext runs
 * after its chooser (its target). The server is integrated through its XML configuration file: the
 * file page (filePage) asks for it, the chosen file is resolved (resolveFile) and read
 * (configRoot); the subclass writes the profiling agent's JVM arguments (getJvmArguments) into it
 * and has a session created that attaches to the server (createSessionConfig).
 * <p>
 * initialize sets up the pages: the server step that the subclass makes (createPage) and the file
 * page. The subclass orders its pages in {@link #pages}; a step that is no WizardPage is shown
 * through wrapStep. The start, selection, JVM, server and session settings pages of the server
 * wizards (startPage, selectionPage, jvmStep, serverPage, configPage) are not in this tree: they
 * stay null, and WizardContext leaves null pages out.
 */
public abstract class ServerWizard {
    private static final String INVALID_CONFIG_FILE = "Invalid config file";

    private final String serverType;

    protected WizardContext context;
    /** What messages open over: the wizard. */
    protected Component parent;
    /** The pages in the order the wizard shows them after the chooser. */
    protected WizardPage[] pages;

    protected WizardPage startPage;
    protected WizardPage selectionPage;
    protected WizardStep serverStep;
    protected FileLocatePage filePage;
    protected WizardStep jvmStep;
    protected WizardPage serverPage;
    protected WizardPage configPage;

    /** The file chosen on the file page, and the configuration file it resolves to. */
    protected File configFilePath;
    protected File configFile;
    protected Element configRoot;
    protected String serverName;
    protected String hostName = "localhost";
    /**
     * The same port goes into the agent option and into the attach session, so both use one value.
     */
    protected int port = VmMode.DEFAULT_PORT;

    /**
     * The server type names the server in the pages' texts; its abbreviation and group (how the
     * wizards' list would group it) are read by nothing in this tree.
     */
    protected ServerWizard(String serverType, String serverTypeAbbrev, String serverTypeGroup) {
        this.serverType = serverType;
    }

    public void initialize(WizardContext context) {
        this.context = context;
        // WizardContext is itself the wizard's component, so it serves as the parent of the
        // messages.
        parent = context;
        // createPage may return null or a step that is not a page. wrapStep turns these into a
        // null entry or a wrapping page.
        serverStep = createPage(context);
        filePage = new ConfigFilePage(context);
        // The server step comes before the file page. A null step leaves a null first entry.
        pages = new WizardPage[] {wrapStep(serverStep), filePage};
    }

    public WizardPage[] getPages() {
        return pages;
    }

    public String getServerType() {
        return serverType;
    }

    /** The server as the pages name it in a sentence ("your ..."). */
    public String getDisplayName() {
        return serverType;
    }

    public String getHostName() {
        return hostName;
    }

    /** The step that asks which server of the installation is integrated. */
    protected abstract WizardStep createPage(WizardContext context);

    /** The configuration file that the chosen file stands for. */
    protected abstract File resolveFile(File inputFile);

    public abstract String getDefaultFileName();

    /** The names that a configuration file of the server can have. */
    public abstract String[] getConfigFileNames();

    /** Whether the wizard can find the server's configuration by itself. */
    protected abstract boolean isAutoDetectable();

    /** Whether the integration can be left out of the wizard's steps. */
    protected abstract boolean isSkippable();

    /**
     * Asked before the wizard shows the page named first, coming from the page named second; false
     * keeps the wizard on the page it shows.
     */
    public boolean onSelectionChanged(String pageName, String previousPageName) {
        return true;
    }

    /** The page that shows the step: the step itself if it is a page. */
    protected WizardPage wrapStep(final WizardStep step) {
        // Casting null gives null, so a null step and a step that already is a page share this
        // return.
        if (step == null || step instanceof WizardPage) {
            return (WizardPage)step;
        }
        return new WizardPage(context, step.getName()) {
            {
                // buildPage is called once the page's superclass constructor has run, as
                // ConfigFilePage also does after its own setup.
                buildPage();
            }

            @Override
            public JPanel createPanel() {
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(step, BorderLayout.CENTER);
                return panel;
            }

            @Override
            public boolean validateInput() {
                // The wrapped step decides whether the wizard may leave the page.
                return step.validatePage();
            }
        };
    }

    /** Reads the configuration file; false, after telling so, if it is missing. */
    protected boolean parseConfigFile() {
        // configFile is null until the chosen file is resolved. The message names configFilePath,
        // the file the user chose.
        if (configFile == null || !configFile.isFile()) {
            FrontendUi.showMessage(parent, INVALID_CONFIG_FILE, "The file " + configFilePath + "\ndoes not exist.",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return readConfigFile();
    }

    /** Reads the configuration file into configRoot; false, after telling so, if it can't be read. */
    protected boolean readConfigFile() {
        try {
            Document document = new SAXBuilder().build(configFile);
            configRoot = document.getRootElement();
            return true;
        } catch (JDOMException | IOException e) {
            // Cleared so that isConfigComplete is false after a failed read, and a configuration
            // read earlier is not written back.
            configRoot = null;
            FrontendUi.showMessage(parent, INVALID_CONFIG_FILE, "The file " + configFilePath + "\ncould not be read: " +
                    e.getMessage(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /** Reads the configuration file if it is there. */
    protected void loadFile() {
        // Unlike parseConfigFile, a missing file shows no message and leaves configRoot as it was.
        if (configFile != null && configFile.isFile()) {
            readConfigFile();
        }
    }

    protected void clearConfig() {
        configRoot = null;
    }

    /** Whether the configuration has been read and can be written back. */
    protected boolean isConfigComplete() {
        return configRoot != null;
    }

    /** The option that loads the profiling agent of this installation, listening on the wizard's port. */
    protected String getJvmArguments() {
        // The library path is made absolute so that it does not depend on the server's working
        // directory. With port 9000 the option ends in "=port=9000".
        File library = new File(AppPaths.getNativeBinDir(false), JvmProcess.getNativeAgentFileName());
        return "-agentpath:" + library.getAbsolutePath() + "=port=" + port;
    }

    /**
     * A session that attaches to the server, under the name, or the first numbered form of it that
     * no saved session has; the commands, where given, start and stop the server.
     */
    protected SessionConfig createSessionConfig(String name, String startCommand, String stopCommand) {
        SessionConfig session = new SessionConfig();
        // The session attaches to the host and port that the agent option makes the agent listen
        // on.
        session.setSessionType(SessionType.REMOTE_ATTACH);
        session.setHost(getHostName());
        session.setPort(port);
        // A command is set and switched on only when it is given. A null command leaves the
        // session's default.
        if (startCommand != null) {
            session.setStartCommand(startCommand);
            session.setExecuteStartCommand(true);
        }
        if (stopCommand != null) {
            session.setStopCommand(stopCommand);
            session.setExecuteStopCommand(true);
        }
        // The name is checked against the saved sessions only; the new session is not added to
        // them here.
        UniqueNamer.assignUniqueName(name, session, AppContext.getInstance().getSessions());
        return session;
    }

    /** The file page of the server's configuration file: the chosen file is resolved by the wizard. */
    private class ConfigFilePage extends FileLocatePage {
        ConfigFilePage(WizardContext context) {
            super(context, ConfigFilePage.class.getName());
            // The page uses what resolveFile makes of the chosen file; the console argument is not
            // used.
            setResolver((file, console) -> resolveFile(file));
            buildPage();
        }

        @Override
        protected String getItemName(boolean upper) {
            return upper ? "Config File" : "config file";
        }

        @Override
        protected String getItemLabel(boolean titleCase) {
            // The default file name labels the item, so the page names the file the user looks
            // for.
            return getDefaultFileName();
        }

        @Override
        protected boolean isLocateMode() {
            return true;
        }

        /** The files with the extension of one of the configuration file names. */
        @Override
        protected ExtensionFileFilter getFileFilter() {
            String[] names = getConfigFileNames();
            String[] extensions = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                // The part after the last dot: "server.xml" gives "xml". A name without a dot
                // gives the whole name, since lastIndexOf returns -1.
                extensions[i] = names[i].substring(names[i].lastIndexOf('.') + 1);
            }
            // The description reads as the server type followed by "config file".
            return new ExtensionFileFilter(extensions, serverType + " " + getItemName(false));
        }
    }
}
