/*
 * Swing panel for attaching to a JVM on the local machine. It lists JVMs found through the Attach
 * API, can add service JVMs on Windows, filters them by profiling state, and lets the user pick
 * one to attach to or to take a heap dump of. JvmTableModel.refresh loads the list on a single
 * worker thread and waits briefly. It then swaps the result into the table, keeping the previous
 * selection by process id. A one-second Swing timer repeats this while the panel is selected.
 * Double-click and the heap dump button forward to the owner's listener, and getResult then
 * reports which attach type was requested.
 */
package com.zendeno.frontend.attach;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.ProceedCancel;
import com.welneria.framework.gui.WaitRunner;
import com.welneria.framework.gui.ColorIcon;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.table.FilterTable;
import com.install4j.api.Util;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.session.types.SessionType;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.elevation.ElevationAbortedException;
import com.zendeno.elevation.ElevationHelper;
import com.zendeno.elevation.HelperStartException;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.startcenter.AttachType;
import com.zendeno.attach.JvmProcess;
import com.zendeno.jvm.ServiceJvms;
import com.zendeno.platform.OperatingSystem;
import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import sun.jvmstat.perfdata.monitor.protocol.local.PerfDataFile;

public class LocalAttachPanel extends AttachModePanel {
    private static final Icon warningIcon = FrontendUi.loadImage("warning_triangle_16.png");
    private static final Icon shieldIcon = FrontendUi.loadImage("shield_16.png");
    /**
     * Zero rectangle passed to scrollRectToVisible to scroll the table back to its top-left corner
     * when the panel is shown.
     */
    private static final Rectangle emptyBounds = new Rectangle(0, 0, 0, 0);

    /**
     * Row backgrounds for JVMs with the agent loaded, with a GUI connected, and in offline mode;
     * the legend shows toMutedColor forms of the same three colors.
     */
    private static final Color validColor = new Color(0xccffcc);
    private static final Color invalidColor = new Color(0xffcccc);
    private static final Color offlineColor = new Color(0xcccccc);

    private static final int MODE_ALL = 0;
    private static final int MODE_PROFILED = 1;
    private static final int MODE_BUSY = 2;

    /**
     * Model columns (ID and process name) that the quick filter text is matched against; shared by
     * filterField and jvmTable.
     */
    private static final int[] filterColumns = new int[]{0, 1};
    /**
     * Period of refreshTimer; each tick queues a JvmTableModel.refresh on the event thread.
     */
    private static final int REFRESH_INTERVAL_MS = 1000;

    private JToggleButton showServicesButton;
    private QuickTableFilterField filterField;
    private FilterTable jvmTable;
    private DefaultOverlayable overlay;
    JvmTableModel jvmModel;
    private JScrollPane scrollPane;
    private StyledLabel countLabel;
    private ProfileStateList filterPanel;
    private HintLabel heapDumpNote;
    private JButton heapDumpButton;
    private Timer refreshTimer;
    /**
     * Serializes the service-JVM block in loadJvms, which checks and sets servicesLoading.
     */
    private final Object jvmLock = new Object();
    /**
     * Set while a cancellable wait dialog loads service JVMs, so other loads skip adding services;
     * cleared after the load or by showServiceError.
     */
    private boolean servicesLoading = false;
    /**
     * Single worker thread for loadJvms, so JVM scans never overlap.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private StyledLabel warningLabel;
    private HintLabel troubleshootLabel;
    /**
     * True while refresh rebuilds rows and restores the selection, so the selection listener
     * ignores those programmatic changes.
     */
    private boolean updatingSelection;
    /**
     * Set to the HPROF type by the heap dump button and cleared by the next getResult call.
     */
    private AttachType pendingAttachType;
    /**
     * JVM selected when the panel was last shown; findMatchingJvm uses it once to restore that
     * selection after the table was reset.
     */
    private JvmProcess pendingJvm;

    public LocalAttachPanel(AttachPanel owner) {
        super(owner);
        // Components must exist before layout and listeners refer to them.
        createComponents();
        layoutComponents();
        addListeners();
    }

    private void createComponents() {
        showServicesButton = new JToggleButton("Show Services", shieldIcon, false);
        // Service JVMs are only offered on Windows.
        showServicesButton.setVisible(Util.isWindows());

        jvmModel = new JvmTableModel();
        filterField = new QuickTableFilterField(jvmModel, filterColumns);
        filterField.setBackground(new Color(filterField.getTextField().getBackground().getRGB()));
        filterField.setHintText("Filter");

        // The table shows the filter field's display model, so view rows differ from JvmTableModel
        // indices; getActualRowAt and getSortedRowAt convert between them.
        jvmTable = new FilterTable(filterField.getDisplayTableModel());
        jvmTable.setFilterColumns(filterColumns);
        jvmTable.setColumnAutoResizable(true);
        jvmTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        jvmTable.setMultiColumnSortable(false);
        jvmTable.sortColumn(0);
        jvmTable.getTableHeader().setReorderingAllowed(false);

        TableColumnModel columnModel = jvmTable.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(50);
        columnModel.getColumn(1).setPreferredWidth(400);

        jvmTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        filterField.setTable(jvmTable);

        scrollPane = new JScrollPane(jvmTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setPreferredSize(new Dimension(100, 250));

        // The overlay shows the searching label over the table; reset shows it and refresh hides
        // it once a load result exists.
        overlay = new DefaultOverlayable(scrollPane);

        JLabel searchingLabel = new JLabel("Searching for JVMs ...");
        searchingLabel.setEnabled(false);
        overlay.addOverlayComponent(searchingLabel, SwingConstants.CENTER);

        countLabel = new StyledLabel();

        filterPanel = new ProfileStateList(this);
        refreshTimer = new Timer(REFRESH_INTERVAL_MS, new RefreshTickListener(this));

        warningLabel = new StyledLabel(warningIcon);
        warningLabel.setVisible(false);

        troubleshootLabel = new HintLabel("");
        troubleshootLabel.setVisible(false);

        heapDumpButton = new JButton("Heap Dump Only");
        heapDumpNote = new HintLabel("<html>If you only need to analyze the heap with minimum overhead,<br>" +
                "you can take an <b>HPROF heap dump</b>.<br><br>" +
                "Not all features are available, but the <b>overhead is minimal</b>.<br>" +
                "The snapshot is saved to a file and displayed in the heap walker.");
    }

    private void layoutComponents() {
        // Five rows: header with count, filters and services toggle; the growing table; legend;
        // filter field; warning and troubleshooting line. Non-Windows systems get an extra
        // unrelated gap above the first row.
        setLayout(new MigLayout("wrap, insets 0", "[grow]", (Util.isWindows() ? "" : "unrel") + "[][grow][]unrel[]unrel[]"));

        add(new JLabel("Displayed JVMs: "), "split");
        add(countLabel);
        add(filterPanel);
        add(showServicesButton, "gapleft push, wrap");
        add(overlay, "grow");

        add(new JLabel("Legend: "), "split");
        add(createLegendPanel(), "wrap");
        add(filterField, "growx");
        // hidemode 3 lets the hidden labels take no space until refresh shows them.
        add(warningLabel, "hidemode 3, split");
        add(troubleshootLabel, "hidemode 3");
    }

    @Override
    public void addToPanel(JPanel panel) {
        super.addToPanel(panel);
        panel.add(heapDumpNote, "tag ok, w pref!");
        panel.add(heapDumpButton, "tag ok, sgy buttons");
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        heapDumpButton.setVisible(active);
        heapDumpNote.setVisible(active);
    }

    @Override
    public SessionConfig getSession() {
        SessionConfig session = new SessionConfig();
        session.reset();
        session.setName("Local attach");
        session.setSessionType(SessionType.LOCAL_ATTACH);
        return session;
    }

    private void addListeners() {
        jvmTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Programmatic selection changes during refresh are ignored; a user selection
                // calls setBusy(false) on the owner.
                if (!updatingSelection) getOwner().setBusy(false);
            }
        });
        jvmTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click on a selected row fires the owner's action as a plain attach.
                if (e.getClickCount() == 2 && jvmTable.getSelectedRow() > -1) {
                    getOwner().getListener().actionPerformed(new ActionEvent(getOwner(), 0, null));
                }
            }
        });
        showServicesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears and reloads the table so loadJvms adds or drops service JVMs according to
                // the new toggle state.
                jvmModel.reset();
                jvmModel.refresh();
            }
        });
        heapDumpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Marks the request as a heap dump before firing the owner's action; getResult
                // returns and clears it.
                pendingAttachType = AttachType.TYPE_ATTACH_HPROF;
                getOwner().getListener().actionPerformed(new ActionEvent(getOwner(), 0, null));
            }
        });
    }

    private JPanel createLegendPanel() {
        JPanel legendPanel = new JPanel(new MigLayout("insets 0"));
        legendPanel.add(new JLabel(new ColorIcon(SwingStyles.toMutedColor(validColor))));
        legendPanel.add(new JLabel("Profiling agent loaded"), "gapright unrel");
        legendPanel.add(new JLabel(new ColorIcon(SwingStyles.toMutedColor(invalidColor))));
        legendPanel.add(new JLabel("ZendeNo GUI connected"), "gapright unrel");
        legendPanel.add(new JLabel(new ColorIcon(SwingStyles.toMutedColor(offlineColor))));
        legendPanel.add(new JLabel("Offline mode"), "gapright unrel");
        return legendPanel;
    }

    @Override
    public AttachType getResult() {
        if (pendingAttachType != null) {
            AttachType tmp = pendingAttachType;
            pendingAttachType = null;
            return tmp;
        }
        return AttachType.TYPE_ATTACH;
    }

    @Override
    public void refresh() {
        super.refresh();
        // A heap dump needs a selected JVM, just like opening.
        heapDumpButton.setEnabled(isOpenable());
    }

    @Override
    public boolean isOpenable() {
        return jvmTable.getSelectedRow() != -1;
    }

    @Override
    public void setSelected(boolean value) {
        super.setSelected(value);
        if (value) {
            SessionConfig session = getSessionSource().getSessionConfig();
            if (session != null) {
                List<ProfileState> values = new ArrayList<ProfileState>();
                if (session.isShowUnprofiledJvms()) values.add(ProfileState.FILTER_NOT_PROFILED);
                if (session.isShowProfiledJvms()) values.add(ProfileState.FILTER_PROFILED);
                if (session.isShowBusyJvms()) values.add(ProfileState.FILTER_BUSY);

                filterPanel.setSelectedValues(values);
            }

            // pendingJvm must be captured before clearSelection, otherwise getAttachSession
            // returns null and the previous selection cannot be restored after the reset.
            pendingJvm = getAttachSession();
            jvmTable.clearSelection();
            jvmTable.scrollRectToVisible(emptyBounds);
            jvmModel.reset();
            jvmModel.refresh();
            refreshTimer.start();
        } else {
            refreshTimer.stop();
        }
        super.setVisible(value);
    }

    @Override
    public boolean isReady() {
        JvmProcess proc = getAttachSession();

        if (proc.isOffline()) {
            FrontendUi.showMessage(this, "Attach not supported", "It is not possible to attach a ZendeNo GUI to a JVM that is " +
                    "profiled in offline mode.\n\nYou can use the command line executable \"jpcontroller\" to record data and save snapshots.", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (proc.isGuiConnected()) {
            FrontendUi.showMessage(this, "Attach not supported", "Only one ZendeNo GUI can be connected to a JVM at the same time.\n\n" +
                    "If possible, please detach the other ZendeNo GUI first.", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // A null protocol counts as compatible, otherwise only the parsed value 55 does; a
        // non-numeric protocol throws, is printed and leaves compatibleVersion false, so the
        // attach is refused.
        boolean compatibleVersion = false;
        try {
            if (proc.getProtocol() != null) {
                compatibleVersion = Integer.parseInt(proc.getProtocol()) == 55;
            } else {
                compatibleVersion = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (!compatibleVersion) {
            FrontendUi.showMessage(this, "Attach not supported", "A profiling agent of an incompatible version of ZendeNo is loaded in the selected JVM.\n\n" +
                    "If a profiling agent is already loaded, you can only attach with the same version of the ZendeNo GUI.", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Heap dumps skip this prompt; the prompt defaults to Cancel, so only an explicit Proceed
        // continues.
        if (pendingAttachType != AttachType.TYPE_ATTACH_HPROF && proc.isClassSharing() &&
                !FrontendUi.askEnum(this, "DANGER!", "The selected JVM is a client JVM that uses class sharing\n" +
                        "Under some circumstances, a bug in the JVM can cause the JVM to crash in attach mode.\n" +
                        "To avoid this problem, start the JVM with the VM parameters \"-server\" or \"-Xshare:off\".\n\n" +
                        "Do you wish to proceed with attaching anyway?", ProceedCancel.CANCEL, ProceedCancel.CANCEL, 2).isProceed()) {
            return false;
        }

        return true;
    }

    @Override
    public JvmProcess getAttachSession() {
        // The selected view row is mapped through getActualRowAt to a model index, because sorting
        // and filtering reorder rows.
        int row = jvmTable.getSelectedRow();
        if (row > -1) {
            return jvmModel.getJvms().get(jvmTable.getActualRowAt(row));
        } else {
            return null;
        }
    }

    /**
     * The profiled/not/busy filter states changed.
     */
    public void applyFilters(List<ProfileState> values) {
        // Stores the states in the session config, reloads the table under the new filter and
        // persists app settings; does nothing without a session config.
        SessionConfig session = getSessionSource().getSessionConfig();
        if (session != null) {
            session.setShowUnprofiledJvms(values.contains(ProfileState.FILTER_NOT_PROFILED));
            session.setShowProfiledJvms(values.contains(ProfileState.FILTER_PROFILED));
            session.setShowBusyJvms(values.contains(ProfileState.FILTER_BUSY));

            jvmModel.reset();
            jvmModel.refresh();
            AppContext.getInstance().save();
        }
    }

    /**
     * Two-column model over jvms, the list currently shown. filteredJvms holds the latest
     * background load result, or null while none has arrived since the last reset. Rows are also
     * colored by JVM state through StyleModel.
     */
    class JvmTableModel extends AbstractTableModel implements StyleModel {
        private List<JvmProcess> jvms = Collections.emptyList();

        /**
         * One CellStyle is reused for every cell; getCellStyleAt resets its colors before setting
         * them.
         */
        private CellStyle cellStyle = new CellStyle();
        private List<JvmProcess> filteredJvms;
        /**
         * Last submitted load; a new one is submitted only once this is done.
         */
        private Future refreshTask;

        private JvmTableModel() {
        }

        public List<JvmProcess> getJvms() {
            return jvms;
        }

        public void reset() {
            // Clearing filteredJvms makes refresh treat the table as not yet loaded, so the
            // overlay stays until a new result lands.
            filteredJvms = null;
            jvms = Collections.emptyList();
            fireTableDataChanged();
            overlay.setOverlayVisible(true);
        }

        public void refresh() {
            // While a load is still running no second one is submitted; this call uses whatever
            // filteredJvms holds.
            if (refreshTask == null || refreshTask.isDone()) {
                refreshTask = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        filteredJvms = loadJvms();
                    }
                });
                try {
                    // Waits up to 200 ms so a fast load shows in this same call; a timeout or
                    // failure is ignored and a later timer tick picks the result up.
                    refreshTask.get(200, TimeUnit.MILLISECONDS);
                } catch (Exception ignore) {
                }
            }

            // Read once into a local because the worker thread may replace filteredJvms meanwhile.
            List<JvmProcess> newFilteredJvms = filteredJvms;
            if (newFilteredJvms == null) {
                newFilteredJvms = Collections.emptyList();
            } else {
                overlay.setOverlayVisible(false);
            }
            // The selected JVM and the viewport are captured before jvms is replaced and the table
            // fires its change.
            JvmProcess selJvm = findMatchingJvm(newFilteredJvms);
            Rectangle bounds = scrollPane.getViewport().getViewRect();

            jvms = newFilteredJvms;
            if (filteredJvms != null) {
                updatingSelection = true;
                try {
                    fireTableDataChanged();
                    if (selJvm != null) {
                        // jvms.indexOf gives the model index, and getSortedRowAt maps it to the
                        // view row to select.
                        int actRow = jvmTable.getSortedRowAt(jvms.indexOf(selJvm));
                        jvmTable.getSelectionModel().setSelectionInterval(actRow, actRow);
                    } else {
                        jvmTable.clearSelection();
                    }

                    scrollPane.scrollRectToVisible(bounds);
                } finally {
                    updatingSelection = false;
                }

                getOwner().setBusy(false);

                // An empty result with all filters on means no JVM of the current user was found,
                // so a warning and troubleshooting steps pointing at the hsperfdata folder are
                // shown.
                if (filterPanel.isAllSelected() && filteredJvms.size() == 0) {
                    StyledLabelBuilder.setStyledText(warningLabel, "{Warning\\::b} attach functionality may be broken on your system");
                    warningLabel.setVisible(true);

                    troubleshootLabel.setLabelText(SwingStyles.htmlWithWidth(600) +
                            "No running JVMs have been detected that are running as the current user. " +
                            "If you think that this is incorrect, please perform the following trouble-shooting steps:" +
                            "<ol><li>Close ZendeNo</li>" +
                            "<li>Open the folder <b>" + getHsperfDataPath() + "</li>" +
                            "<li>Check if the folder is empty. If yes, its file rights may be incorrect. In that case delete the folder " +
                            "and restart the JVM that you would like to profile, then restart ZendeNo and try again.</li>" +
                            "</ol>" + "<div></html>");
                    troubleshootLabel.setVisible(true);
                } else {
                    warningLabel.setVisible(false);
                    troubleshootLabel.setVisible(false);
                }
            }
        }

        private String getHsperfDataPath() {
            // Appends hsperfdata_ and the USERNAME (Windows) or USER variable to PerfDataFile's
            // temp directory; for example, a temp directory of /tmp/ and USER dev give
            // /tmp/hsperfdata_dev.
            StringBuilder buf = new StringBuilder();
            buf.append(PerfDataFile.getTempDirectory());
            buf.append("hsperfdata_");
            buf.append(System.getenv(OperatingSystem.CURRENT.isWindows() ? "USERNAME" : "USER"));
            return buf.toString();
        }

        /**
         * Runs on the executor thread: wraps each descriptor from VirtualMachine.list in a
         * JvmProcess, skips those that throw IOException, optionally appends service JVMs, then
         * applies the profile-state filter.
         */
        private List<JvmProcess> loadJvms() {
            List<VirtualMachineDescriptor> vmdList = VirtualMachine.list();
            final List<JvmProcess> jvmList = new ArrayList<JvmProcess>();
            for (VirtualMachineDescriptor vmd : vmdList) {
                try {
                    jvmList.add(JvmProcess.create(vmd));
                } catch (IOException e) {
                    // skip JVMs that cannot be read
                    continue;
                }
            }

            synchronized (jvmLock) {
                // Services are loaded only when the toggle is on and no earlier service load is
                // still waiting.
                if (showServicesButton.isSelected() && !servicesLoading) {
                    Callable c = new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            jvmList.addAll(ServiceJvms.listServiceJvms());
                            return null;
                        }
                    };
                    try {
                        // With the elevation helper running, the call is made directly; otherwise
                        // it runs behind a cancellable wait dialog.
                        if (ElevationHelper.isHelperRunning()) {
                            c.call();
                        } else {
                            servicesLoading = true;
                            WaitRunner.callCancellable(c, "Please wait ...", SwingUtilities.getWindowAncestor(LocalAttachPanel.this));
                        }
                        servicesLoading = false;
                    } catch (ElevationAbortedException e) {
                        showServiceError(null);
                    } catch (WaitRunner.CancelledException e) {
                        showServiceError(null);
                    } catch (HelperStartException e) {
                        showServiceError("Could not start service helper. You would have to run ZendeNo as Administrator.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        showServiceError("An error occurred while connecting to the service helper");
                    }
                }
            }
            return filterJvms(jvmList);
        }

        private void showServiceError(final String message) {
            // On the event thread, shows the message unless it is null (abort or cancel),
            // unselects the services toggle and clears servicesLoading.
            FrontendUi.runOnEventThread(new Runnable() {
                @Override
                public void run() {
                    if (message != null) FrontendUi.showMessage(LocalAttachPanel.this, "Services cannot be shown", message, JOptionPane.ERROR_MESSAGE);
                    showServicesButton.setSelected(false);
                    servicesLoading = false;
                }
            });
        }

        private List<JvmProcess> filterJvms(List<JvmProcess> jvmList) {
            // Drops JVMs flagged isFiltered and keeps one if any enabled state matches: busy (GUI
            // connected or offline), profiled (agent loaded, not busy) or not profiled (agent not
            // loaded). Without a session config every state is shown. For example, an offline JVM
            // with the agent loaded is kept only when busy JVMs are shown.
            SessionConfig session = getSessionSource().getSessionConfig();

            boolean showNotProfiled = session == null || session.isShowUnprofiledJvms();
            boolean showProfiled = session == null || session.isShowProfiledJvms();
            boolean showBusy = session == null || session.isShowBusyJvms();

            List<JvmProcess> filteredJvmList = new ArrayList<JvmProcess>();
            for (JvmProcess jvm : jvmList) {
                if (jvm.isFiltered()) continue;

                boolean busy = jvm.isGuiConnected() || jvm.isOffline();
                boolean loaded = jvm.isLoaded();
                if (busy && showBusy || !busy && loaded && showProfiled || !loaded && showNotProfiled) {
                    filteredJvmList.add(jvm);
                }
            }
            return filteredJvmList;
        }

        private JvmProcess findMatchingJvm(List<JvmProcess> list) {
            // Prefers the current table selection, else the one-shot pendingJvm, which is cleared
            // on first use. It matches by id rather than identity because each load builds a new
            // list from JvmProcess.create.
            JvmProcess selectedJvm = getAttachSession();
            if (selectedJvm == null) {
                selectedJvm = pendingJvm;
                pendingJvm = null;
            }
            if (selectedJvm != null) {
                for (JvmProcess jvm : list) {
                    if (jvm.getId().equals(selectedJvm.getId())) return jvm;
                }
            }
            return null;
        }

        @Override
        public int getRowCount() {
            return jvms.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0: return "ID";
                case 1: return "Process Name";
            }
            // Only columns 0 and 1 exist; any other index throws with the index as the message.
            throw new RuntimeException(String.valueOf(column));
        }

        @Override
        public Object getValueAt(int row, int column) {
            JvmProcess jvm = jvms.get(row);
            switch (column) {
                case 0: return jvm.getId();
                case 1: return jvm.getDisplayName();
            }
            throw new RuntimeException(String.valueOf(column));
        }

        public CellStyle getCellStyleAt(int row, int column) {
            // Unknown process names are drawn in the disabled label color. Background priority is
            // GUI connected, then offline, then agent loaded; other rows keep the default
            // background.
            JvmProcess jvm = jvms.get(row);
            cellStyle.setForeground(null);
            cellStyle.setBackground(null);

            if (column == 1 && jvm.getDisplayName().equals("<unknown>")) {
                cellStyle.setForeground(UIManager.getColor("Label.disabledForeground"));
            }
            if (jvm.isGuiConnected()) {
                cellStyle.setBackground(invalidColor);
            } else if (jvm.isOffline()) {
                cellStyle.setBackground(offlineColor);
            } else if (jvm.isLoaded()) {
                cellStyle.setBackground(validColor);
            }
            return cellStyle;
        }

        public boolean isCellStyleOn() {
            return true;
        }
    }
}
