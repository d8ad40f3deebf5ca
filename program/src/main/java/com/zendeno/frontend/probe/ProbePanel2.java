package com.zendeno.frontend.probe;

import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.core.snapshot.ProbeData;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.j.CliOptions;
import com.zendeno.frontend.j.g.actions.RecordProbeAction;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.views.probes.BuiltInProbeConfig;
import com.zendeno.frontend.views.probes.CustomProbeInfo;
import com.zendeno.frontend.views.probes.ProbeController;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.views.probe.ProbeView;
import com.zendeno.session.SessionConfig;

import java.awt.CardLayout;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.swing.JPanel;

/**
 * One probe's item in the probe section ({@link CliOptions}): it shows the {@link ProbePanel} of
 * its {@link ProbeConfig} (made anew when the section hands it a changed config), or, in a running
 * session that has not recorded yet, the {@link NoDataPanel} with the probe's recording action, for a
 * built-in probe that the session's settings disable the {@link DisabledProbePanel} (its Enable button
 * on where the session can be changed), and for a profiled JVM below Java 1.6 the
 * {@link Java16RequiredProbePanel};
 * it keeps the session's recording state for it, and is the probe its recording action switches.
 */
public class ProbePanel2 extends ProbeContainer implements ProbeController, MessageListener, ProbeView {
    private ProbeConfig config;
    private ProbePanel probePanel;
    private RecordProbeAction recordingAction;
    private ProbeData probeData;
    private TraceStatusMessage.State sessionStatus;
    private NoDataPanel noDataPanel;
    private DisabledProbePanel disabledPanel;
    /** Whether the session has recorded since the panel was made. */
    private boolean recordingSeen;

    private static final String PROBE_CARD = "probe";
    private static final String NO_DATA_CARD = "noData";
    private static final String JAVA16_CARD = "java16";
    private static final String DISABLED_CARD = "disabled";

    public ProbePanel2(CliOptions options) {
        super(options);
        // Registered for the whole life of the panel. Only release removes the listener, so until
        // then status messages keep reaching this panel.
        getFrontend().getSessionController().addMessageListener(TraceStatusMessage.class, this);
    }

    public ProbeConfig getConfig() {
        return config;
    }

    /** Shows the config's probe: its name and icon in the section, a new probe panel with its views. */
    public void setConfig(ProbeConfig config) {
        this.config = config;
        // The back reference lets the config find its panel (getProbePanel, isCpuRecording).
        config.panel = this;
        setIcon(config.getIcon());
        setSectionTitle(config.getName());
        JPanel content = getContentPanel();
        // The old probe panel leaves the content before its replacement is added. Before
        // buildLayout there is no content, and buildLayout adds the panel later.
        if (probePanel != null && content != null) {
            content.remove(probePanel);
        }
        probePanel = new ProbePanel(config, this);
        addProbePanel();
    }

    private void addProbePanel() {
        JPanel content = getContentPanel();
        // The parent check keeps setConfig and buildLayout from adding the same panel twice.
        if (content != null && probePanel != null && probePanel.getParent() != content) {
            if (!(content.getLayout() instanceof CardLayout)) {
                content.setLayout(new CardLayout());
            }
            content.add(probePanel, PROBE_CARD);
            // The other cards are made only once, with the first probe panel. A later config
            // replaces only the probe card.
            if (noDataPanel == null) {
                noDataPanel = new NoDataPanel(this, getRecordingAction());
                content.add(noDataPanel, NO_DATA_CARD);
                content.add(new Java16RequiredProbePanel(this), JAVA16_CARD);
                disabledPanel = new DisabledProbePanel(this);
                content.add(disabledPanel, DISABLED_CARD);
            }
            showCard();
            updateLayout();
        }
    }

    /**
     * The notice of a disabled probe, the prompt to start recording while a running session has not
     * recorded yet, else the probe panel.
     */
    private void showCard() {
        JPanel content = getContentPanel();
        if (content != null && content.getLayout() instanceof CardLayout) {
            // Here the card layout exists, so disabledPanel does too, since both are set up
            // together in addProbePanel. The Enable button is refreshed each time a card is
            // chosen.
            disabledPanel.getButton().setEnabled(getFrontend().getSessionController().canModify());
            // Checked in order of precedence: the Java version notice, then the disabled notice,
            // then the prompt to record, else the probe panel.
            String card = isBelowJava16() ? JAVA16_CARD : isDisabled() ? DISABLED_CARD
                    : isWaitingForRecording() ? NO_DATA_CARD : PROBE_CARD;
            ((CardLayout) content.getLayout()).show(content, card);
        }
    }

    /** Whether the profiled JVM reported a Java version below 1.6 ("1.5.0_22" and older). */
    private boolean isBelowJava16() {
        LoadInfo vmInfo = getVmInfo();
        String version = vmInfo != null ? vmInfo.getJvmVersion() : null;
        // Versions that do not start with "1." (such as "11.0.2") never count as below 1.6.
        if (version == null || !version.startsWith("1.") || version.length() < 3) {
            return false;
        }
        char minor = version.charAt(2);
        // The digit after "1." must be the whole minor version. "1.5.0_22" gives '5' and counts;
        // "1.6" does not. "1.10" is also not taken for 1.1, because a digit follows its '1'.
        return Character.isDigit(minor) && minor < '6' && (version.length() == 3 || !Character.isDigit(version.charAt(3)));
    }

    /** Whether the probe is a built-in one that the session's settings disable. */
    private boolean isDisabled() {
        SessionConfig session = getFrontend().getSessionConfig();
        // Only built-in probes can be disabled. Without session settings, or before a config is
        // set, the probe counts as enabled.
        return config instanceof BuiltInProbeConfig && session != null && !session.isEnabled(config.getProbeId());
    }

    private boolean isWaitingForRecording() {
        SessionController controller = getFrontend().getSessionController();
        // Snapshots and disconnected sessions never show the prompt. Once recordingSeen is true
        // the prompt does not come back for this panel.
        return !recordingSeen && controller.isConnected() && !controller.isSnapshotMode();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // The content panel exists only after the superclass's layout, so a probe panel from an
        // earlier setConfig is added here.
        addProbePanel();
    }

    /** The panel with the probe's views, null before a config is set. */
    public ProbePanel getProbePanel() {
        return probePanel;
    }

    /**
     * The probe is shown: the prompt to record while the session has recorded nothing yet, else its
     * panel makes its views (once) and shows the active one.
     */
    @Override
    protected void onActivate() {
        super.onActivate();
        showCard();
        if (probePanel != null) {
            // The panel's views must be made before it is activated.
            probePanel.initialize();
            probePanel.onActivated();
        }
    }

    /** The probe's view that is shown, null while the prompt to record (or the Java version notice) shows. */
    private FilterSection<FrontendWindow> getShownView() {
        // isShowing is false while another card is shown, so then no view offers its settings.
        return probePanel != null && probePanel.isShowing() ? probePanel.getActiveView() : null;
    }

    /** The settings of the probe's view that is shown. */
    @Override
    public SettingsView getStatusProvider() {
        FilterSection<FrontendWindow> view = getShownView();
        return view != null ? view.getStatusProvider() : null;
    }

    /** View Settings shows the settings of the probe's view that is shown. */
    @Override
    public void showOptions() {
        FilterSection<FrontendWindow> view = getShownView();
        if (view != null) {
            view.showOptions();
        }
    }

    @Override
    public ProbePanel getActionProvider() {
        return getProbePanel();
    }

    @Override
    public ProbeDescriptor getProbeDescriptor() {
        return config;
    }

    /** The action that starts and stops recording the probe, made on first use. */
    public RecordProbeAction getRecordingAction() {
        if (recordingAction == null) {
            recordingAction = new RecordProbeAction(this);
        }
        return recordingAction;
    }

    @Override
    public FrontendWindow getSession() {
        return getFrontend();
    }

    /**
     * The probe's config; that of a probe the user configured is shown as a
     * {@link CustomProbeInfo}, which the recording action names "... Probe".
     */
    @Override
    public ProbeInfo getProbeInfo() {
        // A built-in config is returned as it is.
        if (config instanceof BuiltInProbeConfig) {
            return config;
        }
        final ProbeConfig custom = config;
        // Each call makes a new proxy, so two results are never the same object. Every call,
        // including equals, hashCode and toString, is passed on by reflection to the config. This
        // only works for methods that the config's class also has as the declaring type declares
        // them.
        return (ProbeInfo) Proxy.newProxyInstance(CustomProbeInfo.class.getClassLoader(),
                new Class<?>[] {CustomProbeInfo.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return method.invoke(custom, args);
                    }
                });
    }

    @Override
    public void setRecording(boolean recording) {
        // recordingSeen is set before the card is chosen, so the prompt gives way to the probe
        // panel. A config must have been set, or probePanel is null.
        if (recording) {
            recordingSeen = true;
            showCard();
            probePanel.startRecording();
        } else {
            probePanel.stopRecording();
        }
    }

    @Override
    public ProbeData getProbeData() {
        return probeData;
    }

    @Override
    public TraceStatusMessage.State getSessionStatus() {
        return sessionStatus;
    }

    @Override
    public void onEvent(ProfilerMessage message) {
        final ProfilingData data = message.getData();
        if (data instanceof TraceStatusMessage) {
            // The message may arrive on another thread. The state and the cards change only on the
            // event thread.
            FrontendUi.runOnEventThread(new Runnable() {
                @Override
                public void run() {
                    sessionStatus = ((TraceStatusMessage) data).getStatus();
                    // Any active status counts as recording seen; an inactive one never resets it.
                    if (sessionStatus != null && sessionStatus.isActive()) {
                        recordingSeen = true;
                    }
                    showCard();
                    // Views not made yet take the state when they are made.
                    if (probePanel != null && probePanel.isInitialized()) {
                        probePanel.applySessionState(sessionStatus, false);
                    }
                }
            });
        }
    }

    /** Snapshot data were loaded: the views that are made show them. */
    public void onProfileData(SnapshotInfo snapshot) {
        showCard();
        // Views not made yet read the data when they are made.
        if (probePanel != null && probePanel.isInitialized()) {
            probePanel.updateViews();
        }
    }

    /** Data of a running session arrived: the views that are made read them again. */
    public void onTimedProfileData(SnapshotInfo snapshot) {
        showCard();
        if (probePanel != null && probePanel.isInitialized()) {
            probePanel.refreshViews();
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        if (probePanel != null && probePanel.isInitialized()) {
            probePanel.refreshActiveView();
        }
    }

    @Override
    public void addInfoRows(List<InfoRow> infoRows) {
        infoRows.add(new InfoRow("Probe", config.getName()));
    }

    @Override
    public void addSummaryItems(List<InfoRow> items) {
        items.add(new InfoRow("Probe", config.getName()));
    }

    @Override
    public void viewChanged() {
        updateHeader();
    }

    /** The probe left the section: no more status is followed. */
    public void release() {
        // The listener is removed before disposing, so no status message reaches a disposed panel.
        getFrontend().getSessionController().removeMessageListener(this);
        dispose();
    }
}
