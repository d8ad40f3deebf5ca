/*
 * Adapts the generic server-integration wizard to a WebSphere server.xml that the user picks by
 * hand, since auto-detection and skipping are both turned off. Page changes drive the work: moving
 * back to the file page re-parses the chosen file, and leaving the server page reloads it. Moving
 * from the config page to the server page re-reads the file, finds the Server element and writes
 * the JVM arguments into its processDefinitions/jvmEntries node. Only then does it build a session
 * config for the config page. The XML root, file path and parent window are inherited state shared
 * by all these steps.
 */
package com.zendeno.frontend.integration.server;

import com.welneria.framework.xml.XmlUtil;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.integration.wizard.WizardPage;
import com.zendeno.frontend.integration.wizard.WizardContext;
import com.zendeno.frontend.integration.wizard.WebSphereStep;
import com.welneria.framework.wizard.WizardStep;
import com.zendeno.session.SessionConfig;

import java.io.File;

import javax.swing.JOptionPane;

import org.jdom2.Element;

public class WebSphereServerWizard extends ServerWizard {
    /**
     * Element name accepted either as the document root or as a direct child of the root.
     */
    private static final String SERVER_ELEMENT = "Server";

    private static final String JVM_ENTRIES = "jvmEntries";
    private static final String GENERIC_JVM_ARGUMENTS = "genericJvmArguments";
    private static final String PROCESS_DEFINITIONS = "processDefinitions";

    public WebSphereServerWizard(String serverType, String serverTypeAbbrev, String serverTypeGroup) {
        super(serverType, serverTypeAbbrev, serverTypeGroup);
    }

    @Override
    protected boolean isAutoDetectable() {
        return false;
    }

    /**
     * Short-circuits: the JVM arguments are written only when a Server element exists, and
     * completeness is checked only after they were written; each failure path has already shown
     * its own error dialog.
     */
    private boolean validateConfig() {
        Element server = findServerElement();
        if (server != null && applyJvmArguments(server))
            return isConfigComplete();

        return false;
    }

    /**
     * Searches only the root and its direct children, never deeper levels; on failure it reports
     * the inherited configFilePath to the user and returns null, so callers must null-check.
     */
    private Element findServerElement() {
        Element serverElement = null;
        if (configRoot.getName().equals(SERVER_ELEMENT)) {
            serverElement = configRoot;
        } else {
            // The loop does not stop at the first hit, so when several direct children are named
            // Server the last one wins.
            for (Element child : configRoot.getChildren()) {
                if (child.getName().equals(SERVER_ELEMENT))
                    serverElement = child;
            }
        }
        if (serverElement == null) {
            FrontendUi.showMessage(parent, "Invalid config file", "The file " + configFilePath + "\n" +
                    "does not seem to be a valid Websphere configuration file.",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return serverElement;
    }

    @Override
    public String getDefaultFileName() {
        return "server.xml";
    }

    @Override
    protected WizardStep createPage(WizardContext context) {
        return new WebSphereStep(context, this);
    }

    @Override
    protected File resolveFile(File inputFile) {
        return inputFile;
    }

    @Override
    public boolean onSelectionChanged(String prevPageName, String targetPageName) {
        // Going back to the file page from the JVM step or the server page re-reads the selected
        // file; on a parse failure the config is cleared and the move is refused without
        // consulting the superclass.
        if ((prevPageName.equals(jvmStep.getName()) || prevPageName.equals(serverPage.getName()))
                && targetPageName.equals(filePage.getName())) {
            configFilePath = filePage.getSelectedFile();
            configFile = resolveFile(configFilePath);
            if (!parseConfigFile()) {
                clearConfig();
                return false;
            } else
                return true;
        }
        else if (prevPageName.equals(serverPage.getName()) && !targetPageName.equals(configPage.getName())) {
            // Any other exit from the server page except onto the config page resets the server
            // name to "<type> on <host>" and reloads the file.
            serverName = getServerType() + " on " + getHostName();
            configFilePath = filePage.getSelectedFile();
            configFile = resolveFile(configFilePath);
            loadFile();
        } else if (prevPageName.equals(configPage.getName()) && targetPageName.equals(serverPage.getName())) {
            readConfigFile();
            if (!validateConfig()) {
                clearConfig();

                return false;
            }
            // The name from the created session config replaces serverName, so later steps use
            // that returned name rather than the one composed earlier.
            SessionConfig sessionConfig = createSessionConfig(serverName, null, null);
            serverName = sessionConfig.getName();
            configPage.loadConfig(sessionConfig);
        }
        return super.onSelectionChanged(prevPageName, targetPageName);
    }

    /**
     * Both lookups use getChild, which takes the first matching direct child; a missing element
     * stops the update with an error dialog naming the absent element.
     */
    private boolean applyJvmArguments(Element server) {
        Element processDefinitions = server.getChild(PROCESS_DEFINITIONS);
        if (processDefinitions == null) {
            FrontendUi.showMessage(parent, "Invalid config file",
                    "The selected Websphere application server does not\n" +
                    "contain a processDefinitions element.", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        Element jvmEntries = processDefinitions.getChild(JVM_ENTRIES);
        if (jvmEntries == null) {
            FrontendUi.showMessage(parent, "Invalid config file",
                    "The processDefinitions element of the selected Websphere application\n" +
                    "server does not contain a" + " jvmEntries element.", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Overwrites (or sets) genericJvmArguments on jvmEntries with the arguments collected by
        // the wizard, in the in-memory XML only.
        XmlUtil.updateAttribute(jvmEntries, GENERIC_JVM_ARGUMENTS, getJvmArguments());
        return true;
    }

    @Override
    public void initialize(WizardContext context) {
        super.initialize(context);
        // The order of this array is the page order, and onSelectionChanged compares page names
        // from it, so reordering pages changes which branch fires.
        pages = new WizardPage[] {
                startPage,
                selectionPage,
                wrapStep(serverStep),
                filePage,
                wrapStep(jvmStep),
                serverPage,
                configPage
        };
    }

    @Override
    public String[] getConfigFileNames() {
        return new String[]{ "server.xml" };
    }

    @Override
    protected boolean isSkippable() {
        return false;
    }
}
