/*
 * Holds the single application object of the desktop front end and drives its startup, its
 * windows, licensing and shutdown. main or one of the start methods creates the instance, and main
 * then runs initializeEngine. That method sets up paths and logging, builds the main window, runs
 * setup and the license check, and shows the window on the event thread. Windows enter openWindows
 * through showWindow or addWindow, and the lookup, navigation and close methods scan that list in
 * insertion order. Every shutdown path ends in exit, which stops license support and leaves the
 * JVM running only in test mode.
 */
package com.zendeno.frontend;

import com.welneria.framework.Framework;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.EdtViolationRepaintManager;
import com.welneria.framework.gui.ErrorDialog;
import com.welneria.framework.gui.ProceedCancel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.io.IoUtil;
import com.welneria.framework.license.ExpiredLicenseChoice;
import com.welneria.framework.license.ExpiredLicenseDialog;
import com.welneria.framework.license.LicenseCollisions;
import com.welneria.framework.license.LicenseServerClient;
import com.welneria.framework.util.ClassNames;
import com.welneria.framework.util.MailComposer;
import com.exe4j.runtime.util.LazyFileOutputStream;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.install4j.api.SystemInfo;
import com.install4j.api.Util;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.launcher.SplashScreen;
import com.install4j.api.launcher.StartupNotification;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.install.AppPaths;
import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ClassKind;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.data.lookup.IdLookup;
import com.zendeno.core.data.storage.StorageInitializer;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.frontend.config.license.QuickstartLicenseDialog;
import com.zendeno.frontend.ide.integration.IdeCommunicator;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.integrations.protocol.AbstractProfilingRequest;
import com.zendeno.session.AppContext;
import com.zendeno.session.EvaluationStatus;
import com.zendeno.session.LicenseSupport;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SettingsBase;
import com.zendeno.classdesc.ClassPathCollector;
import com.zendeno.session.config.GeneralSettings;
import com.zendeno.session.config.JdkList;
import com.zendeno.session.messages.MessageId;
import com.zendeno.session.settings.SessionOptions;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Receives license collision notices through the listener interface it implements, and
 * checkLicense passes this object to the evaluation check.
 */
public class FrontendApplication implements LicenseCollisions.Listener {
    /**
     * Only the first start call creates the instance, and any later call to any start method
     * returns at once. devMode is set after the constructor, so it affects later behaviour such as
     * showWindow, redirectErrorLog, setup and license handling, but not the constructor.
     */
    public static void startDevMode() {
        if (instance != null) {
            return;
        }
        instance = new FrontendApplication();
        instance.devMode = true;
        instance.initProfilingLibrary();
        FrontendUi.initLookAndFeel(true);
    }

    /**
     * Same as startDevMode but without dev mode, and the look and feel is initialized with false
     * instead of true.
     */
    public static void startWithoutDialog() {
        if (instance != null) {
            return;
        }
        instance = new FrontendApplication();
        instance.initProfilingLibrary();
        FrontendUi.initLookAndFeel(false);
    }

    /**
     * Creates the instance and initializes paths and context only, without setting up a look and
     * feel.
     */
    public static void startNormal() {
        if (instance != null) {
            return;
        }
        instance = new FrontendApplication();
        instance.initProfilingLibrary();
    }

    public static final String TEST_PROPERTY_NAME = "zendeno.test";
    public static final String APP_NAME = "ZendeNo";

    public static final String BUILD_NUMBER = AppContext.getProperty("buildNumber", "@BUILD_NUMBER@");
    public static final String VERSION_STRING = APP_NAME+" "+ AppContext.VERSION;

    public static final String WEBSITE_HOST = "www.product.example";
    public static final URL WEBSITE_URL = toUrl("http://" + WEBSITE_HOST);
    private static final String DOWNLOAD_BASE_URL = "https://download.vendor.example/product/";
    public static final String REDIRECT_BASE_URL = "http://www.vendor.example/redir";
    public static final String SUPPORT_TARGET = "support";
    public static final String SALES_TARGET = "sales";
    public static final URL ORDER_URL = toUrl(REDIRECT_BASE_URL + "?product=zendeno&target=order");
    public static final URL SCREENCASTS_URL = toUrl(REDIRECT_BASE_URL + "?product=zendeno&target=screencasts");
    public static final URL TRIAL_URL = toUrl(REDIRECT_BASE_URL + "?target=trial");
    public static final URL FILES_URL = toUrl(REDIRECT_BASE_URL + "?target=files");
    public static final URL HOME_URL = toUrl("http://www.vendor.example");
    public static final URL CHROME_EXTENSION_URL = toUrl("https://chrome.google.com/webstore/detail/" +
            "zendeno-origin-tracker/mnicmpklpjkhohdbcdkflhochdfnmmbm");
    public static final String SUPPORT_EMAIL = "support@vendor.example";
    public static final String SALES_EMAIL = "sales@vendor.example";
    public static final String RESELLER_SALES_EMAIL = "sales@reseller.example";

    /**
     * Set once, by a start method or by main, and null before that; static helpers such as
     * reportError and isSnapshotAlreadyOpen need one of those to have run.
     */
    private static FrontendApplication instance;

    public static FrontendApplication getInstance() {
        return instance;
    }

    public static boolean isTestMode() {
        return Boolean.getBoolean(TEST_PROPERTY_NAME);
    }

    /**
     * Needs the instance to exist, since dev mode is read from it. In dev mode the trace goes to
     * stderr instead of a dialog.
     */
    public static void reportError(Throwable t) {
        if (getInstance().isDevMode()) {
            t.printStackTrace();
        } else {
            ErrorDialog.report(t);
        }
    }

    /**
     * Used only for the URL constants above, so a malformed one makes class initialization fail
     * through the runtime exception.
     */
    private static URL toUrl(String urlString) {
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid URL " + urlString);
        }
    }

    public static final String RESELLER_KEY_PREFIX = "E-CODEWORK#";

    /**
     * A key beginning with RESELLER_KEY_PREFIX gets the reseller address, and every other key gets
     * SALES_EMAIL.
     */
    public static String getSalesEmail() {
        return AppContext.getInstance().getEvaluationStatus().getKey().startsWith(RESELLER_KEY_PREFIX) ? RESELLER_SALES_EMAIL : SALES_EMAIL;
    }

    public static boolean isScreencastMode() {
        return Boolean.getBoolean("zendeno.screencast");
    }

    /**
     * Puts the grouping separator before each digit that has a multiple of three characters from
     * it to the end. Example: for 1234567 (seven chars), separators go before index 1 and index 4,
     * giving 1,234,567 with a comma separator. For -123456, index 1 would qualify, but minIndex 1
     * skips it, giving -123,456. Strings of three characters or fewer are returned unchanged.
     */
    public static String formatNumber(long number) {
        String sNum = String.valueOf(number);

        if (sNum.length() > 3) {
            StringBuilder sb = new StringBuilder();
            char[] chars = sNum.toCharArray();
            int minIndex = chars.length > 0 && chars[0] == '-' ? 1 : 0;
            for (int i = 0; i < chars.length; i++) {
                // chars.length - i counts the characters from i to the end. The i > minIndex test
                // stops a separator from leading the number or following the minus sign.
                if (i > minIndex && i != chars.length-1 && (chars.length - i) % 3 == 0) {
                    sb.append(UiMetrics.groupingSeparator);
                }
                sb.append(chars[i]);
            }
            sNum = sb.toString();

        }
        return sNum;
    }

    /**
     * Registered windows in the order they were added. exitApplication treats the last entry as
     * the parent, and getFirstSnapshotWindow returns the first match.
     */
    private List<DialogHost> openWindows = Lists.newLinkedList();
    /**
     * Source of the ids handed out by windowIdCache, starting at 1.
     */
    private AtomicInteger nextWindowId = new AtomicInteger(1);
    /**
     * Maps a session id to a window id. The first get for an id loads the current nextWindowId and
     * increments it, and later gets return that same number. No size limit or expiry is
     * configured, so an id stays assigned for the whole run.
     */
    @SuppressWarnings("NullableProblems")
    private LoadingCache<Long, Integer> windowIdCache = CacheBuilder.newBuilder()
            .build(new CacheLoader<Long, Integer>() {
                @Override
                public Integer load(Long key) throws Exception {
                    return nextWindowId.getAndIncrement();
                }
            });

    private static final String ERROR_LOG_NAME = "zendeno_error.log";
    private File errorLogFile;
    /**
     * Stays -1 unless the port constructor is used; any positive value turns on integration mode.
     */
    private int integrationPort = -1;
    private boolean devMode = false;
    /**
     * Set when the last window closes through closeWindow, or by exitApplication.
     */
    private boolean exiting = false;

    private static final String ORDER_FILE_NAME = "zendeno.order";
    /**
     * Files added through addOpenFile; each comparison window created later is seeded with all of
     * them.
     */
    private List<File> openFiles = new LinkedList<File>();

    /**
     * Makes checkForUpdates do its work at most once per run.
     */
    private boolean updateChecked;
    /**
     * Guards applicationLaunched so that only one launched updater is pending at a time.
     */
    final Object launchLock = new Object();
    boolean applicationLaunched = false;
    /**
     * File to open at startup. On macOS the startup listener may replace it before the first
     * window is registered, and the deferred openInitialSnapshot task reads it when it runs.
     */
    private File initialFile;
    private DeobfuscationMode profilingStatus = DeobfuscationMode.NONE;
    private File initialSettingsFile;

    /**
     * Registers the framework helpers and a handler for a lost license server connection. The
     * handler brings the active window forward and asks whether to reconnect. If the answer is no,
     * or a new checkLicense fails, it reports the loss and exits unconditionally through
     * exitApplication.
     */
    private FrontendApplication() {
        Framework.setHelpers(new FrontendHelpers());
        EvaluationStatus.setConnectionLostHandler(new LicenseServerClient.ConnectionLostHandler() {
            @Override
            public void connectionLost() {
                Window currentVisibleWindow = CustomFrame.getActiveWindow();
                if (currentVisibleWindow != null) {
                    currentVisibleWindow.toFront();
                }
                boolean connected = FrontendUi.askEnum(currentVisibleWindow, "License server connection problem",
                        "Contact with the license server has been lost.\n\nWould you like to try to connect again?",
                        DialogOption.YES, DialogOption.NO, JOptionPane.QUESTION_MESSAGE).isAffirmative();
                // checkLicense runs only when the user answered yes; otherwise short-circuit
                // evaluation skips it and the application quits.
                if (!(connected && FrontendApplication.getInstance().checkLicense())) {
                    FrontendUi.showMessage(currentVisibleWindow, "License server connection problem",
                            "Contact with the license server has been lost.\nZendeNo will now quit.",
                            JOptionPane.ERROR_MESSAGE);
                    getInstance().exitApplication(null, true);
                }
            }
        });
    }

    /**
     * Used by main for -connect; it chains to the no-arg constructor so the same helpers and
     * handler are registered.
     */
    private FrontendApplication(int integrationPort) {
        this();
        this.integrationPort = integrationPort;
    }

    public DeobfuscationMode getProfilingStatus() {
        return profilingStatus;
    }

    public File getInitialSettingsFile() {
        return initialSettingsFile;
    }

    /**
     * A null options object counts as not temporary.
     */
    public File getDataDirectory(SessionOptions sessionOptions) {
        return AppPaths.getDataDirectory(sessionOptions != null && sessionOptions.isTemporary());
    }

    /**
     * The installation's native agent directory for the word size of jvm; null when the
     * installation has none for it.
     */
    public File getAgentDirectory(JdkInstall jvm) {
        return AppPaths.getNativeBinDir(jvm.is64Bit());
    }

    public File getErrorLogFile() {
        return errorLogFile;
    }

    public boolean isIntegrationMode() {
        return integrationPort > 0;
    }

    public boolean isDevMode() {
        return devMode;
    }

    /**
     * Whether the GUI runs for a command line export (jpexport, jpcompare), which starts it in dev
     * mode: views then compute their data in full, without asking.
     */
    public boolean isBatchMode() {
        return isDevMode();
    }

    public boolean isExiting() {
        return exiting;
    }

    /**
     * Candidates are windows that are not connected, or not in snapshot mode, and that have been
     * activated at least once (nonzero time). They are sorted newest activation first, so of times
     * 100 and 250 the window at 250 is returned. Returns null when none qualify.
     */
    public FrontendWindow findBestSnapshotWindow() {
        List<FrontendWindow> matches = new ArrayList<FrontendWindow>();
        for (DialogHost open : openWindows) {
            if (open instanceof FrontendWindow) {
                FrontendWindow window = (FrontendWindow)open;
                SessionController sessionController = window.getSessionController();
                if (!sessionController.isConnected() || !sessionController.isSnapshotMode()) {
                    if (window.getLastActivatedTime() != 0) {
                        matches.add(window);
                    }
                }
            }
        }

        if (matches.size() > 0) {
            Collections.sort(matches, new Comparator<FrontendWindow>() {
                @Override
                public int compare(FrontendWindow w1, FrontendWindow w2) {
                    // Descending order: when w2 was activated later, the result is positive and w2
                    // sorts first.
                    return (int) (w2.getLastActivatedTime() - w1.getLastActivatedTime());
                }
            });
            return matches.get(0);
        }

        return null;
    }

    /**
     * The window that opens a snapshot saved from a session: the most recently active window
     * without a snapshot, or else a new window.
     */
    public FrontendWindow getSnapshotOpener(boolean quickstart) {
        FrontendWindow window = findBestSnapshotWindow();
        return window != null ? window : newWindow(quickstart);
    }

    /**
     * Compares canonical forms, so two spellings of one path match. A window counts only when it
     * is connected and its data session is open.
     */
    public boolean isFileOpen(File file) {
        File fileCanonical = IoUtil.getCanonicalFile(file);
        List<FrontendWindow> windows = getSnapshotWindows();
        for (FrontendWindow window: windows) {
            SessionController sessionController = window.getSessionController();
            if (sessionController != null && sessionController.isConnected()) {
                if (fileCanonical.equals(IoUtil.getCanonicalFile(sessionController.getSnapshotFile()))) {
                    if (sessionController.isDataSessionOpen()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Passes true as createSnapshotWindow, so an IDE communicator is used only if it accepts
     * regular navigation; navigateQuietly passes false and needs quiet navigation instead.
     */
    public void navigate(DialogHost requestor, String className, String methodName, String methodSignature, SessionConfig navigationConfig) {
        navigateTarget(requestor, className, methodName, methodSignature, true, navigationConfig);
    }

    public void navigateQuietly(DialogHost requestor, String className, String methodName, String methodSignature, SessionConfig navigationConfig) {
        navigateTarget(requestor, className, methodName, methodSignature, false, navigationConfig);
    }

    /**
     * Passes true as force, where showSource passes false. That flag becomes createSnapshotWindow
     * in navigateTarget, which decides which communicator capability is needed.
     */
    public void showBytecode(DialogHost requestor, ClassDescriptor classDescriptor, MethodInfo methodInfo, SessionConfig navigationConfig) {
        navigateDescriptor(requestor, classDescriptor, methodInfo, null, true, navigationConfig);
    }

    public void showSource(DialogHost requestor, ClassDescriptor classDescriptor, MethodInfo methodInfo, SessionConfig navigationConfig) {
        navigateDescriptor(requestor, classDescriptor, methodInfo, null, false, navigationConfig);
    }

    public void openNewWindow() {
        newWindow(true);
    }

    /**
     * Creates a window with false, unlike the main window built with true, then registers and
     * opens it through showWindow.
     */
    public FrontendWindow newWindow(boolean quickstart) {
        FrontendWindow f = new FrontendWindow(false);
        showWindow(f, quickstart);
        return f;
    }

    /**
     * Seeds the comparison with every file recorded so far; files recorded later reach it through
     * addOpenFile.
     */
    public ComparisonFrontend newComparisonWindow(boolean quickstart) {
        ComparisonFrontend f = new ComparisonFrontend();
        for (File file : openFiles) {
            f.addFile(file);
        }
        showWindow(f, quickstart);
        return f;
    }

    /**
     * Returns true when the window closed and others remain. For the last window, exiting is set,
     * pending work is finished before release, and exit(0) ends the process; in test mode exit
     * returns and this method returns false. It also returns false when the close was not
     * confirmed.
     */
    public boolean closeWindow(DialogHost dialogHost, boolean force) {
        if (force || dialogHost.confirmClose()) {
            // Computed before the removal, so a size of 1 means this is the last registered
            // window.
            exiting = openWindows.size() == 1;
            if (exiting) {
                dialogHost.finishPendingWork();
            }
            dialogHost.setClosing(true);
            openWindows.remove(dialogHost);
            dialogHost.setWindowVisible(false);
            dialogHost.release();
            if (!exiting) {
                return true;
            } else {
                exit(0);
            }
        }
        return false;
    }

    /**
     * Closes only the sessions of FrontendWindow entries; the windows stay registered and visible.
     */
    public void closeAllSnapshotWindows() {
        for (DialogHost open : openWindows) {
            if (open instanceof FrontendWindow) {
                FrontendWindow window = (FrontendWindow) open;
                window.closeSession(false);
            }
        }
    }

    /**
     * After confirmation, or when unconditional, every registered window is hidden and released.
     * Only the most recently added window finishes pending work first. The windows are not removed
     * from openWindows before exit(0).
     */
    public void exitApplication(Window parent, boolean unconditional) {
        if (unconditional || FrontendUi.askEnum(parent, "Confirm exit", "Really exit ZendeNo?",
                DialogOption.YES, DialogOption.NO, JOptionPane.QUESTION_MESSAGE, MessageId.EXIT_APPLICATION_WARNING).isAffirmative()) {
            exiting = true;
            DialogHost parentWindow = null;
            if (openWindows.size() > 0) {
                parentWindow = openWindows.get(openWindows.size() - 1);
            }
            for (DialogHost open : openWindows) {
                if (parentWindow != null && open == parentWindow) {
                    open.finishPendingWork();
                }
                open.setClosing(true);
                open.setWindowVisible(false);
                open.release();
            }
            exit(0);
        }
    }

    /**
     * Example: if matching windows (same last session name) have indexes 2 and 5, this returns 6;
     * with no match it returns 1.
     */
    public int nextWindowIndex(SessionConfig sessionConfig) {
        int maxIndex = 0;
        for (DialogHost open : openWindows) {
            if (open instanceof FrontendWindow) {
                FrontendWindow window = (FrontendWindow) open;
                String configName = window.getLastSessionName();
                if (configName != null && configName.equals(sessionConfig.getName())) {
                    maxIndex = Math.max(window.getLastSessionIndex(), maxIndex);
                }
            }
        }
        return maxIndex + 1;
    }

    /**
     * A reseller key gets a mail draft to the reseller address. Any other key opens the sales
     * redirect page with a description naming the license number, URL-encoded in ISO-8859-1.
     */
    public void requestNewEvaluationKey() {
        EvaluationStatus evaluationState = AppContext.getInstance().getEvaluationStatus();
        if (evaluationState.getKey().startsWith(RESELLER_KEY_PREFIX)) {
            try {
                MailComposer.compose(RESELLER_SALES_EMAIL, "Request for new evaluation key for ZendeNo", "");
            } catch (Exception e) {
                FrontendUi.showMessage(null, "Cannot open mail composer",
                        "There was an error while trying to open a mail composer window for " + RESELLER_SALES_EMAIL,
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            try {
                String request = "Request for new evaluation key regarding license #" + evaluationState.getLicenseNumber();
                // ISO-8859-1 is a standard charset every JVM must support, so the catch below only
                // prints.
                String encodedRequest = URLEncoder.encode(request, "ISO-8859-1");
                showUrl(SALES_TARGET, "description=" + encodedRequest);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds REDIRECT_BASE_URL plus ?target= and the target, then appends & and urlPart when
     * urlPart is non-empty. For target sales and urlPart description=x the query becomes
     * target=sales&description=x. A malformed result is dropped silently and no browser opens.
     */
    public void showUrl(String target, String urlPart) {
        String baseUrlString = REDIRECT_BASE_URL + "?target=" + target;
        URL url;
        try {
            url = new URL(baseUrlString);
            if (urlPart != null && urlPart.length() > 0) {
                url = new URL(url.toString() + "&" + urlPart);
            }
        } catch (MalformedURLException e) {
            return;
        }
        Util.showUrl(url);
    }

    public List<FrontendWindow> findSnapshotWindowsByType(SessionConfig sessionConfig) {
        List<FrontendWindow> result = new ArrayList<FrontendWindow>();
        for (DialogHost open : openWindows) {
            if (open instanceof FrontendWindow) {
                FrontendWindow window = (FrontendWindow)open;
                SessionController sessionController = window.getSessionController();
                // The session config is compared by identity, not equals, and only connected
                // windows in snapshot mode are kept.
                if (window.getSessionConfig() == sessionConfig && sessionController.isConnected() && sessionController.isSnapshotMode()) {
                    result.add(window);
                }
            }
        }

        return result;
    }

    /**
     * Returns the first FrontendWindow in registration order, whatever its session state, or null.
     */
    public FrontendWindow getFirstSnapshotWindow() {
        for (DialogHost open : openWindows) {
            if (open instanceof FrontendWindow) {
                return (FrontendWindow)open;
            }
        }

        return null;
    }

    public List<FrontendWindow> getSnapshotWindows() {
        List<FrontendWindow> result = Lists.newArrayList();
        for (DialogHost open : openWindows) {
            if (open instanceof FrontendWindow) {
                result.add((FrontendWindow)open);
            }
        }

        return result;
    }

    /**
     * Returns true when the caller should not open the file: the user chose to show the other
     * window, or declined to reopen in this window. Returns false when no window holds the file or
     * the user wants it opened again.
     */
    public static boolean isSnapshotAlreadyOpen(File file, DialogHost dialog) {
        FrontendApplication app = getInstance();
        FrontendWindow existingWindow = app.findSnapshotWindow(file);
        if (existingWindow != null) {
            if (dialog != existingWindow) {
                // SHOW is passed as both the offered option and the default; any other answer
                // falls through to returning false.
                DialogChoice choice = FrontendUi.askEnum(dialog.getWindow(), "Snapshot already open", "The snapshot is already open in another window.\n\nDo you want to show that window or open the snapshot again?",
                        DialogChoice.SHOW, DialogChoice.SHOW, JOptionPane.QUESTION_MESSAGE);
                if (choice == DialogChoice.SHOW) {
                    existingWindow.activate();
                    return true;
                }
            } else {
                boolean proceed = FrontendUi.askEnum(CustomFrame.getActiveWindow(), "Snapshot already open", "The snapshot is already open in this window.\n\nDo you want to reopen the snapshot?",
                        ProceedCancel.CANCEL, ProceedCancel.CANCEL, JOptionPane.QUESTION_MESSAGE).isAffirmative();
                if (!proceed) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Answers to the snapshot-already-open question; toString returns the label.
     */
    private enum DialogChoice {
        SHOW("Show Window"),
        REOPEN("Reopen");
        private String label;

        DialogChoice(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Matches the stored snapshot file with File.equals, without the canonicalizing that
     * isFileOpen does, and only for connected windows.
     */
    public FrontendWindow findSnapshotWindow(File file) {
        for (DialogHost open : openWindows) {
            if (open instanceof FrontendWindow) {
                FrontendWindow window = (FrontendWindow) open;
                SessionController sessionController = window.getSessionController();
                if (sessionController.isConnected() && file.equals(sessionController.getSnapshotFile())) {
                    return window;
                }
            }
        }
        return null;
    }

    /**
     * Collects the connected windows whose session uptime equals the given value.
     */
    public List<FrontendWindow> findSnapshotWindows(long uptime) {
        List<FrontendWindow> result = Lists.newArrayList();
        for (DialogHost open : openWindows) {
            if (open instanceof FrontendWindow) {
                SessionController sessionController = ((FrontendWindow)open).getSessionController();
                if (sessionController.isConnected() && uptime == sessionController.getUptime()) {
                    result.add((FrontendWindow)open);
                }
            }
        }
        return result;
    }

    /**
     * The loader only increments a counter and does not throw, so the wrapped ExecutionException
     * is not expected in practice.
     */
    public int getWindowId(long sessionId) {
        try {
            return windowIdCache.get(sessionId);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Queues the message and exit(1) on the event thread, then at once activates the first
     * registered window. The message names the host address of the packet's sender.
     */
    @Override
    public void onLicenseCollision(final DatagramPacket p) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Window currentVisibleWindow = CustomFrame.getActiveWindow();
                if (currentVisibleWindow != null) {
                    currentVisibleWindow.toFront();
                }
                FrontendUi.showMessage(currentVisibleWindow, "License collision",
                        "License collision detected. The key you have entered is in use by " + p.getAddress().getHostAddress() + ".\n" +
                                "Please check your license key.",
                        JOptionPane.ERROR_MESSAGE);

                exit(1);
            }
        });
        openWindows.get(0).activate();
    }

    /**
     * Runs the evaluation check and maps its status. -1 continues directly, a non-negative status
     * is applied first, each listed error code shows a message and then the license dialog, and an
     * unlisted negative code throws. Any path that reaches the end commits the status and returns
     * true; false tells the caller to quit.
     */
    public boolean checkLicense() {
        EvaluationStatus evaluationState = AppContext.getInstance().getEvaluationStatus();
        int licenseInfo = evaluationState.check(null, this);
        switch (licenseInfo) {
            case -1:
                break;
            // The expired-key case, as its message states: dev mode only prints and fails,
            // otherwise the recovery dialog decides.
            case -2:
                {
                    if (isDevMode()) {
                        System.err.println("Your license key has expired.");
                        return false;
                    }

                    if (!runLicenseRecovery()) {
                        return false;
                    }
                    break;
                }
            case -5:
                {
                    if (!showLicenseErrorDialog("There was an error communicating with the license server.\n" +
                            "Please check your license key.", true)) return false;
                    break;
                }
            case -4:
                {
                    if (!showLicenseErrorDialog("The license server is invalid. \nPlease check your license key.", true)) return false;
                    break;
                }
            case -11:
            case -10:
            case -9:
            case -8:
            case -3:
                {
                    if (!showLicenseErrorDialog("Your license key is invalid. Please check your key.", true)) return false;
                    break;
                }
            case -6:
                {
                    // Uses the current status message from LicenseSupport rather than fixed text.
                    if (!showLicenseErrorDialog(LicenseSupport.getStatusMessage(), true)) return false;
                    break;
                }
            default:
                {
                    if (licenseInfo < 0) {
                        throw new RuntimeException("Unknown license status " + licenseInfo);
                    } else {
                        evaluationState.applyStatus(licenseInfo);
                        break;
                    }
                }
            }
        evaluationState.commit();
        return true;
    }

    /**
     * Only ENTER_KEY can continue, and only if the license dialog is not cancelled. Purchase and
     * new-key requests open the browser or mail and return false, so startup stops.
     */
    private boolean runLicenseRecovery() {
        ExpiredLicenseChoice result = ExpiredLicenseDialog.show(FrontendUi.appIcons, ORDER_FILE_NAME);

        switch (result) {
            case PURCHASE:
                Util.showUrl(ORDER_URL);
                return false;
            case REQUEST_NEW_KEY:
                requestNewEvaluationKey();
                return false;
            case ENTER_KEY:
                return showLicenseErrorDialog((String)null, true);
            default:
                return false;
        }
    }

    /**
     * Records the file and hands it to every open comparison window, so both existing and later
     * comparisons see it.
     */
    public void addOpenFile(File file) {
        openFiles.add(file);
        for (DialogHost windows : openWindows) {
            if (windows instanceof ComparisonFrontend) {
                ComparisonFrontend comparison = (ComparisonFrontend) windows;
                comparison.addFile(file);
            }
        }
    }

    public List<File> getOpenFiles() {
        return openFiles;
    }

    /**
     * Returns true when the license dialog was closed without cancelling. Any message is shown
     * first. Without quickstart, or in dev mode, no dialog opens and the result is false. With a
     * visible active window the dialog opens over it; otherwise it opens on a new setup parent
     * frame and this thread waits for it to close.
     */
    private boolean showLicenseErrorDialog(final String errorMessage, final boolean quickstart) {
        final boolean[] exit = new boolean[1];
        @SuppressWarnings("unchecked")
        final QuickstartLicenseDialog[] d = new QuickstartLicenseDialog[1];
        SwingStyles.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    if (errorMessage != null) {
                        FrontendUi.showMessage(null, "License error", errorMessage, JOptionPane.ERROR_MESSAGE);
                    }
                    if (!quickstart || isDevMode()) {
                        exit[0] = false;
                        return;
                    }
                    QuickstartLicenseDialog dialog = new QuickstartLicenseDialog();
                    Window r = CustomFrame.getActiveWindow();
                    if (r != null && r.isVisible()) {
                        dialog.open(r);
                    } else {
                        // no visible window yet, so the caller waits for the dialog after this runnable
                        CustomFrame parentWindow = createSetupParentWindow();
                        dialog.open(parentWindow);
                        d[0] = dialog;
                    }
                    // On the waiting path this value is not used; the result comes from d[0]
                    // below.
                    exit[0] = !dialog.isCanceled();
                }
            });
        if (d[0] != null) {
            d[0].waitForClose();
            return !d[0].isCanceled();
        } else {
            return exit[0];
        }
    }

    /**
     * Returns null in a headless environment. The frame is read from the array right after
     * runOnEdt, so it is set only if that call has run the runnable by then.
     */
    private CustomFrame createSetupParentWindow() {
        if (!GraphicsEnvironment.isHeadless()) {
            @SuppressWarnings("unchecked")
            final CustomFrame[] parentWindow = new CustomFrame[1];
            SwingStyles.runOnEdt(new Runnable() {
                    @Override
                    public void run() {
                        parentWindow[0] = new CustomFrame.Simple();
                        SwingStyles.setIconImages(FrontendUi.appIcons, parentWindow[0]);
                    }
                });
            return parentWindow[0];
        } else {
            return null;
        }
    }

    /**
     * Alternate entry to the one in main: stores the startup file, mode and settings file, then
     * runs the same engine start.
     */
    void setStartupState(File initialFile, DeobfuscationMode profilingStatus, File settingsFile) {
        this.initialFile = initialFile;
        this.profilingStatus = profilingStatus;
        this.initialSettingsFile = settingsFile;
        initializeEngine();
    }

    /**
     * The steps run in a fixed order. Logging and paths are set up on the event thread first, then
     * the main window is built, then setup and license are checked with exit(1) on failure. Only
     * after that does a deferred task show the window. Storage is initialized last; a failure
     * there is printed and startup continues.
     */
    private void initializeEngine() {
        showSplashMessage("Initializing profiling engine ...");

        // Handles the arguments of later launches. "-connect" with a port starts another IDE
        // communicator and a non-numeric port is ignored; anything else is taken as a path, with
        // quotes turned into spaces.
        StartupNotification.registerStartupListener(new StartupNotification.Listener() {
                @Override
                public void startupPerformed(String s) {
                    String trimmed = s.replace('\"', ' ').trim();
                    if (s.startsWith("-connect")) {
                        String portString = s.substring("-connect".length()).trim();
                        try {
                            int integrationPort = Integer.parseInt(portString);
                            IdeCommunicator integrationSocket = new IdeCommunicator(integrationPort, false);
                            integrationSocket.start();
                        } catch (NumberFormatException e) {
                        }
                    } else {
                        File selectedFile = new File(trimmed);
                        // On macOS before any window is registered, the path replaces initialFile
                        // for the pending openInitialSnapshot task to read. Otherwise only
                        // snapshot files open, each in a new window.
                        if (Util.isMacOS() && openWindows.size() == 0) {
                            initialFile = selectedFile;
                        } else if (SnapshotFormat.isSnapshotFile(trimmed)) {
                            FrontendWindow w = getInstance().newWindow(false);
                            w.activate();
                            w.openFile(selectedFile);
                        }
                    }
                }
            });

        try {
            // invokeAndWait blocks until logging and the look and feel are set, so the main window
            // below is built after them.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    initLogging();
                }
            });
        } catch (InterruptedException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }

        showSplashMessage("Opening main window ...");
        final FrontendWindow window = openMainWindow();
        // Setup runs before the license check; when setup fails, short-circuit evaluation skips
        // the check and the process exits.
        if (!runSetupIfNeeded() || !checkLicense()) {
            exit(1);
        }

        if (Util.isMacOS()) {
            MacAppHandler.install();
        }

        // Shows the window on the event thread after the startup checks. The task reads the
        // initialFile field when it runs, so it picks up a file set by the startup listener.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                openInitialSnapshot(initialFile, window);
            }
        });

        try {
            StorageInitializer.initialize(AppPaths.getConfigDirectory());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the main window on the event thread and waits for it; the window is neither
     * registered nor shown here.
     */
    private FrontendWindow openMainWindow() {
        @SuppressWarnings("unchecked")
        final FrontendWindow frontend[] = new FrontendWindow[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    frontend[0] = new FrontendWindow(true);
                }
            });
        } catch (InterruptedException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return frontend[0];
    }

    /**
     * Integration start: runs logging, setup and license checks, then registers a comparison
     * window without opening it.
     */
    ComparisonFrontend startIntegration() {
        initLogging();
        if (!runSetupIfNeeded() || !checkLicense()) {
            exit(1);
        }
        ComparisonFrontend cf = new ComparisonFrontend();
        addWindow(cf);
        return cf;
    }

    private void openInitialSnapshot(File initialFile, FrontendWindow window) {
        boolean debugRepaints = Boolean.getBoolean("zendeno.checkEDT");
        // The EDT-checking repaint manager is installed when zendeno.checkEDT is set, or outside a
        // jar build when not in dev or test mode and zendeno.runNo is unset.
        if (debugRepaints || !AppPaths.isFromJar() && !devMode && System.getProperty("zendeno.runNo") == null && !isTestMode()) {
                System.out.println("Using checking repaint manager during development");
                RepaintManager.setCurrentManager(new EdtViolationRepaintManager(true));
        }

        SwingStyles.initUi();

        // Integration mode shows the window without quickstart and starts the IDE communicator on
        // the launch port. Otherwise a startup file is opened in the window, and without one the
        // window opens with quickstart.
        if (isIntegrationMode()) {
            showWindow(window, false);
            IdeCommunicator socket = new IdeCommunicator(integrationPort, true);
            socket.start();
        } else {
            if (initialFile != null) {
                showWindow(window, false);
                window.openFile(initialFile);
            } else {
                showWindow(window, true);
            }
        }
    }

    /**
     * When no splash screen is connected, the message is skipped.
     */
    private void showSplashMessage(String message) {
        try {
            SplashScreen.writeMessage(message);
        } catch (SplashScreen.ConnectionException e) {
            // no splash screen available
        }
    }

    /**
     * Besides the error log, this sets up paths, the macOS handler outside a jar build, the VM
     * options files and the look and feel.
     */
    private void initLogging() {
        initProfilingLibrary();
        redirectErrorLog();
        if (!AppPaths.isFromJar() && Util.isMacOS()) {
            MacAppHandler.initialize();
        }
        writeMemoryConfig();
        FrontendUi.initLookAndFeel(true);
    }

    /**
     * An installation problem is only shown as a warning; the context, class path, settings
     * directory and user JRE path are set up regardless.
     */
    private void initProfilingLibrary() {
        try {
            AppPaths.initialize();
        } catch (AppPaths.InstallationException ex) {
            FrontendUi.showMessage(null, ex.getTitle(), ex.getMessage(), JOptionPane.WARNING_MESSAGE);
        }
        AppContext.setInstance(AppPaths.createContext());
        ClassPathCollector.configure(AppPaths.getLibDir());
        SettingsBase.setDirectory(AppPaths.getConfigDirectory());
        File userJdkDir = AppPaths.getJreDir();
        if (userJdkDir != null) {
            JdkList.setUserJdkPath(userJdkDir.getPath());
        }
    }

    private void redirectErrorLog() {
        // Applies only to jar builds outside dev mode. stderr then goes to the error log in the
        // temp directory with autoflush on, and getErrorLogFile stays null otherwise.
        if (!AppPaths.isFromJar() || devMode) {
            return;
        }
        errorLogFile = new File(System.getProperty("java.io.tmpdir"), ERROR_LOG_NAME);
        System.setErr(new PrintStream(new BufferedOutputStream(new LazyFileOutputStream(errorLogFile.getPath())), true));
    }

    /**
     * Returns false only in dev mode without initialized settings, or when the setup wizard exits
     * with a nonzero value.
     */
    private boolean runSetupIfNeeded() {
        GeneralSettings generalSettings = AppContext.getInstance().getGeneralSettings();

        // Setup is skipped in test mode, when zendeno.dontrunsetup is set, or when settings are
        // initialized and a rerun is not requested. In dev mode a rerun is never honoured.
        if (isTestMode() || Boolean.getBoolean("zendeno.dontrunsetup") || (generalSettings.isInitialized() && (isDevMode() || !Boolean.getBoolean("zendeno.runsetup")))) {
            return true;
        } else if (isDevMode()) {
            System.err.println("ZendeNo has not been initialized. Please run the ZendeNo executable first");
            return false;
        } else {
            // The wizard runs in process. Its exit value, with 0 meaning success, is read from
            // this array right after the launch call.
            final boolean[] exit = new boolean[1];
            if (!AppPaths.isFromJar()) {
                 FrontendUi.showMessage(null, "Setup cannot be started in development environment", null, JOptionPane.WARNING_MESSAGE);
                 return true;
            }
            // These properties tell the in-process wizard that it runs inside the application and
            // which version is current.
            System.setProperty("zendeno.setupWizardInProcess", "true");
            System.setProperty("zendeno.actualVersion", AppContext.getInstance().getActualVersion());
            ApplicationLauncher.launchApplicationInProcess("setupWizard", null, new ApplicationLauncher.Callback() {
                @Override
                public void exited(int exitValue) {
                    exit[0] = exitValue == 0;
                }

                @Override
                public void prepareShutdown() {

                }
            }, Boolean.getBoolean("zendeno.setupDialog") ? ApplicationLauncher.WindowMode.DIALOG : ApplicationLauncher.WindowMode.FRAME, createSetupParentWindow());
            return exit[0];
        }
    }

    public void addWindow(DialogHost dialogHost) {
        openWindows.add(dialogHost);
    }

    /**
     * Registers the host even in dev mode, where it is never opened. With quickstart, the
     * quickstart variant opens only while the QUICKSTART hidden message is still shown.
     */
    private void showWindow(final DialogHost host, final boolean quickstart) {
        addWindow(host);
        if (devMode) {
            return;
        }
        FrontendUi.runOnEventThread(new Runnable() {
            @Override
            public void run() {
                if (quickstart) {
                    if (AppContext.getInstance().getGeneralSettings().getHiddenMessage(MessageId.QUICKSTART).isShown()) {
                        host.openWithQuickstart();
                    } else {
                        host.openWithoutQuickstart();
                    }
                } else {
                    host.open();
                }
            }
        });
    }

    /**
     * License support is shut down first; in test mode the JVM keeps running and the caller
     * continues past this call.
     */
    void exit(int code) {
        LicenseSupport.shutdown();
        if (!isTestMode()) {
            System.exit(code);
        }
    }

    /**
     * Returns quietly for a null descriptor. Kinds without a class show a notice. Cumulation
     * entries look up their class by method id in the attached lookup. Anything else passes the
     * class and optional method to navigateTarget.
     */
    private void navigateDescriptor(DialogHost requestor, ClassDescriptor classDescriptor, MethodInfo methodInfo, IdLookup attachedTCubeIds, boolean force, SessionConfig navigationConfig) {
        if (classDescriptor == null) {
            return;
        }

        ClassKind classKind = classDescriptor.getKind();
        if (ClassKind.hasNoClass(classKind)) {
            FrontendUi.showMessage(requestor.getWindow(), "There's no class associated with this entry.", null,
                    JOptionPane.INFORMATION_MESSAGE);
        } else if (classKind == ClassKind.CUMULATION_CLASS) {
            ClassDescriptor d = attachedTCubeIds.getClasses().get(methodInfo.getId());
            if (d != null) {
                navigateTarget(requestor, d.getClassName(), null, null, force, navigationConfig);
            } else {
                FrontendUi.showMessage(requestor.getWindow(), "There's no class associated with this entry.", null,
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            String methodName;
            String signature;
            if (methodInfo == null) {
                methodName = null;
                signature = null;
            } else {
                methodName = methodInfo.getMethodName();
                signature = methodInfo.getMethodSignature();
            }
            navigateTarget(requestor, classDescriptor.getClassName(), methodName, signature, force, navigationConfig);
        }
    }

    /**
     * Splits the class name into simple name and package and turns the signature into a parameter
     * array. For a verbose form "int, java.lang.String[ ]" the array becomes ["int",
     * "java.lang.String[]"]. The requesting window's IDE communicator gets the request if it
     * accepts this kind; otherwise the requestor shows the source itself.
     */
    private void navigateTarget(DialogHost requestor, String className, String methodName, String methodSignature, boolean createSnapshotWindow, SessionConfig navigationConfig) {
        String targetClassName = ClassNames.getClassName(className);
        String packageName = ClassNames.getPackageName(className);
        String elementName = methodName;
        String[] methodArgs = null;
        if (methodSignature != null) {
            // Array brackets with a space inside are normalized to [] before the string is split
            // on commas.
            String verboseMethodSignature = SignatureParser.getVerbose(methodSignature).replaceAll(Pattern.quote("[ ]"), "[]");
            List<String> paramNames = new LinkedList<String>();
            StringTokenizer st = new StringTokenizer(verboseMethodSignature, ",");
            while (st.hasMoreTokens()) {
                paramNames.add(st.nextToken().trim());
            }
            methodArgs = paramNames.toArray(new String[paramNames.size()]);
        }

        IdeCommunicator communicator = null;
        AbstractProfilingRequest profilingRequest = null;
        if (requestor instanceof FrontendWindow) {
            FrontendWindow frontendWindow = (FrontendWindow) requestor;
            communicator = frontendWindow.getRequestCallback();
            profilingRequest = frontendWindow.getCurrentRequest();
        }
        if (communicator != null
                 && (communicator.acceptsQuietNavigation() && !createSnapshotWindow
                     || communicator.acceptsNavigation() && createSnapshotWindow
                     )
                ) {
            communicator.navigate(targetClassName, packageName, elementName, methodArgs, methodSignature, profilingRequest, createSnapshotWindow);
        } else {
            requestor.showSource(targetClassName, packageName, elementName, methodSignature, createSnapshotWindow, navigationConfig);
        }
    }

    /**
     * Marks the check done before the jar test, so a non-jar run also counts as checked. Runs only
     * when the install4j update schedule is due, and the check itself runs on a background thread.
     */
    public void checkForUpdates() {
        if (updateChecked || isTestMode()) {
            return;
        }

        updateChecked = true;
        if (!AppPaths.isFromJar()) {
            return;
        }

        if (!UpdateScheduleRegistry.checkAndReset()) {
            return;
        }

        new Thread("update_checker") {
            @Override
            public void run() {
                try {
                    if (UpdateChecker.getUpdateDescriptor(DOWNLOAD_BASE_URL +
                            "updates9.xml", ApplicationDisplayMode.GUI).getPossibleUpdateEntry() != null) {
                        // A possible update starts the silentUpdater launcher. A cancel is ignored
                        // and an I/O failure is printed.
                        launchUpdater("silentUpdater", null);
                    }
                } catch (UserCanceledException ignored) {
                } catch (IOException e) {
                    System.err.println("Could not check for update");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns false while an earlier launch is still pending, and true after starting one. The
     * exit callback clears the flag, and prepareShutdown closes all snapshot sessions and exits.
     */
    public boolean launchUpdater(String name, String[] args) throws IOException {
        synchronized (launchLock) {
            if (applicationLaunched) {
                return false;
            }
            ApplicationLauncher.launchApplication(name, args, false, new ApplicationLauncher.Callback() {
                @Override
                public void exited(int exitValue) {
                    synchronized (launchLock) {
                        applicationLaunched = false;
                    }
                }

                @Override
                public void prepareShutdown() {
                    getInstance().closeAllSnapshotWindows();
                    getInstance().exit(0);
                }
            });
            return applicationLaunched = true;
        }
    }

    /**
     * Rejects, with exit code 1, any runtime whose version string starts with 1.1, 1.2, 1.3 or
     * 1.4.
     */
    public static void checkJavaVersion() {
        String version = System.getProperty("java.version");
        if (version.startsWith("1.4") || version.startsWith("1.3") || version.startsWith("1.2") || version.startsWith("1.1")) {
            System.err.println("Incompatible JDK. Please use a 1.5 JDK or higher.");
            System.exit(1);
        }
    }

    /**
     * With exactly "-connect" and a port, the port must parse and lie from 1 to 65534, or the
     * process exits with 1. Otherwise a single snapshot file argument becomes the startup file,
     * and other arguments are ignored.
     */
    public static void main(String[] args) {
        checkJavaVersion();

        File initialFile = null;
        boolean debugArgs = Boolean.getBoolean("zendeno.debugArgs");
        if (debugArgs) {
            System.err.println("Arguments: " + Arrays.asList(args));

        }
        if (args.length == 2 && args[0].equals("-connect")) {
            int integrationPort = -1;
            try {
                integrationPort = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                System.err.println("argument after -connect must be numeric");
                System.exit(1);
            }
            if (integrationPort <= 0 || integrationPort >= 65535) {
                System.err.println("invalid port after -connect");
                System.exit(1);
            }
            if (debugArgs) {
                System.err.println("Parsed integration port is " + integrationPort);
            }
            instance = new FrontendApplication(integrationPort);
        } else {
            instance = new FrontendApplication();
            if (args.length == 1 && SnapshotFormat.isSnapshotFile(args[0])) {
                initialFile = new File(args[0]);
            }
        }

        // Uncaught exceptions on any thread are printed, and out-of-memory errors also show a
        // dialog.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                if (e instanceof OutOfMemoryError) {
                    FrontendUi.showOutOfMemoryError();
                }
            }
        });

        // main calls no start method; initializeEngine sets up paths itself through initLogging.
        instance.initialFile = initialFile;
        instance.initializeEngine();
    }

    public static File resolvePath(String path) {
        return resolveFile(new File(path));
    }

    // relative paths are resolved against the configuration directory
    public static File resolveFile(File file) {
        if (!file.isAbsolute()) {
            file = new File(AppPaths.getConfigDirectory(), file.getPath());
            // If canonicalization fails, the joined path is kept; absolute files skip this block
            // and are returned unchanged.
            try {
                file = file.getCanonicalFile();
            } catch (IOException e) {
            }
        }
        return file;
    }

    /**
     * Only machines with more than 8,000,000,000 bytes get an option: 1024 MB plus 256 MB per full
     * 4 GB above 8 GB. For 16 GB, (16 - 8) / 4 = 2 steps and 1024 + 512 = 1536, giving -Xmx1536m.
     * For 8.5 GB, integer division yields 8, so there are 0 steps and the option is -Xmx1024m.
     */
    public static String getMaxHeapOption() {
        long memory = SystemInfo.getPhysicalMemory();
        if (memory > 8000000000L) {
            long step = (memory / 1000000000L - 8) / 4;
            long heapMegaBytes = 1024 + 256 * step;
            return "-Xmx" + heapMegaBytes + "m";
        }
        return null;
    }

    /**
     * Writes the commented default file first. On macOS it also writes the heap option into the
     * other VM options file when that file is missing, and prints any failure.
     */
    private static void writeMemoryConfig() {
        writeDefaultConfig();
        if (Util.isMacOS()) {
            try {
                File vmOptionsFile = FrontendUi.getVmOptionsFile(false);

                if (!vmOptionsFile.exists()) {
                    // The parent directory is created even when no heap option is written.
                    vmOptionsFile.getParentFile().mkdirs();

                    String maxHeapOption = getMaxHeapOption();
                    if (maxHeapOption != null) {
                        PrintWriter pw = new PrintWriter(vmOptionsFile);
                        pw.println(maxHeapOption);
                        pw.close();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static void writeDefaultConfig() {
        File vmFile = FrontendUi.getVmOptionsFile(true);
        // Creates the template only when it is missing. On macOS this happens only if its
        // directory already exists; elsewhere the directory is created.
        if (!vmFile.exists() && (!Util.isMacOS() || vmFile.getParentFile().isDirectory())) {
            vmFile.getParentFile().mkdirs();
            try (PrintWriter pw = new PrintWriter(new FileWriter(vmFile))) {
                pw.println("# uncomment the following line to set a maximum heap value of 2 GB");
                pw.println("#-Xmx2g");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
