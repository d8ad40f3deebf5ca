package com.zendeno.frontend.detail;

import com.welneria.framework.filter.ViewFilter;
import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.util.HtmlExport;
import com.zendeno.cli.CliOption;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.action.ExportViewAction;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.ui.detail.ExportRequest;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.export.CommandContext;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A view with a tool bar, content and an optional detail pane below it, cards for states such as
 * "press to start recording", view settings and an export to HTML (and to CSV or XML where the view
 * supports it). Building runs the hooks in this order: {@link #createActions()},
 * {@link #initFields()}, {@link #buildLayout()} (which calls {@link #finishLayout()}) and
 * {@link #registerListeners()}.
 */
public abstract class FilterProvider<F extends DialogHost> extends FilterSection<F> {

    /** A section that is not a provider itself but names the provider that exports it. */
    public interface Source {
        FilterProvider<?> getFilterProvider();
    }

    /** The provider of a section: the section itself, or the one its source names; null for none. */
    @SuppressWarnings("unchecked")
    public static <F extends DialogHost> FilterProvider<F> forSection(FilterSection<F> section) {
        // Tested before Source, so a class that is both a provider and a source is its own
        // provider.
        if (section instanceof FilterProvider) {
            return (FilterProvider<F>) section;
        }
        if (section instanceof Source) {
            // Null where the source names no provider; the cast takes the named provider to be of
            // the same window type.
            return (FilterProvider<F>) ((Source) section).getFilterProvider();
        }
        return null;
    }

    /** The names of modes for an option's description, e.g. "[contains|starts|ends]". */
    public static String formatModes(ViewFilter.Mode[] modes) {
        StringBuilder result = new StringBuilder("[");
        for (ViewFilter.Mode mode : modes) {
            // The separator goes before every name but the first: length is above 1 once a name
            // follows the bracket. Three modes give "[a|b|c]", none gives "[]".
            result.append(result.length() > 1 ? "|" : "").append(mode.getName());
        }
        return result.append(']').toString();
    }

    public static String formatOptions(ViewFilter.Option[] options) {
        StringBuilder result = new StringBuilder("[");
        for (ViewFilter.Option option : options) {
            // The same rule as formatModes, with commas: "[a,b]".
            result.append(result.length() > 1 ? "," : "").append(option.getName());
        }
        return result.append(']').toString();
    }

    private ExportViewAction exportAction;
    private BaseAction optionsAction;
    private JPanel contentPanel;
    private JToolBar toolBar;
    /**
     * Starts on the content card; showCard records each card asked for.
     */
    private String currentCard = ENABLED_STATE;
    private final List<BaseAction> activeActions = new ArrayList<BaseAction>();
    private ObjectSetPanel objectSetPanel;

    public FilterProvider(FilterSectionPanel<F> sectionPanel, DetailColumn<F> model) {
        super(sectionPanel, model);
    }

    public FilterProvider(FilterSectionPanel<F> sectionPanel) {
        super(sectionPanel);
    }

    public FilterProvider(F owner, DetailColumn<F> model) {
        super(owner, model);
    }

    public FilterProvider(FilterSectionPanel<F> sectionPanel, F owner, DetailColumn<F> model) {
        super(sectionPanel, owner, model);
    }

    public F getFrontendWindow() {
        return getOwner();
    }

    /** The window the view is shown in, for the dialogs it opens. */
    public Window getParentWindow() {
        // The view's own window once it is in one; before that, the owner's window, which needs an
        // owner.
        return SwingUtilities.getWindowAncestor(this) != null ? SwingUtilities.getWindowAncestor(this) : getOwner().getWindow();
    }

    public void setTitle(String title) {
        setViewTitle(title);
    }

    /** The name by which an export job names the view: its title without blanks, lower case. */
    public String getViewName() {
        String title = getTitle();
        // "Hot Spots" gives "hotspots". Only spaces are removed, and lower case follows the
        // default locale.
        return title == null ? null : title.replace(" ", "").toLowerCase();
    }

    // ---- building ----

    @Override
    protected boolean isSplittable() {
        return hasDetailPanel();
    }

    /** Whether the view has a pane below its content, such as a stack trace of the selection. */
    protected boolean hasDetailPanel() {
        return true;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // Actions are made before initFields, so the fields and the layout can refer to them.
        createActions();
        initFields();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        JPanel listPane = getListPane();
        // Makes the content pane first. It sets the list pane's layout, and doing that after the
        // tool bar was added would lose the tool bar's NORTH place.
        getContentPanel();
        if (hasToolbar()) {
            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            listPane.add(toolBar, BorderLayout.NORTH);
        }
    }

    /** Fills the tool bar; views call it at the end of their layout. */
    protected void finishLayout() {
        if (toolBar != null) {
            // Emptied first, so a second finishLayout rebuilds the bar instead of adding the
            // actions twice.
            toolBar.removeAll();
            MenuBuilder bar = new MenuBuilder();
            addBarComponents(bar);
            bar.buildToolBar(toolBar);
        }
        updateLayout();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        registerListeners();
    }

    protected void createActions() {
        exportAction = new ExportViewAction(this);
        optionsAction = new BaseAction("View Settings") {
            public void actionPerformed(ActionEvent e) {
                showOptions();
            }
        };
    }

    protected void initFields() {
    }

    protected void registerListeners() {
    }

    protected boolean hasToolbar() {
        return false;
    }

    /** The tool bar's actions and components. */
    protected void addBarComponents(MenuBuilder bar) {
    }

    /** The actions of the view's menu. */
    protected void addPanelComponents(MenuBuilder panel) {
    }

    /** The menu of the view's actions, as {@link #addPanelComponents} gives them. */
    public MenuBuilder createPanelMenu() {
        MenuBuilder menu = new MenuBuilder();
        addPanelComponents(menu);
        return menu;
    }

    /** The pane of the view's content, made in the list pane on first use (a subclass may lay out into it while it is built). */
    @Override
    public JPanel getContentPanel() {
        ensureBuilt();
        JPanel listPane = getListPane();
        // Without a list pane there is no content pane, and the list pane (then null) is returned.
        if (contentPanel == null && listPane != null) {
            contentPanel = new JPanel(new BorderLayout());
            listPane.setLayout(new BorderLayout());
            listPane.add(contentPanel, BorderLayout.CENTER);
        }
        return contentPanel == null ? listPane : contentPanel;
    }

    public JPanel getDetailPanel() {
        ensureBuilt();
        return getDetailPane();
    }

    /** The component that has the focus in the view. */
    public JComponent getMainComponent() {
        return getContentPanel();
    }

    @Override
    public JComponent getFocusComponent() {
        JComponent focus = super.getFocusComponent();
        // A view whose superclass names no focus component falls back to its content pane.
        return focus == null ? getMainComponent() : focus;
    }

    /** Selects the view once its group shows it: the focus goes to its main component. */
    public void select() {
        onSelect();
        JComponent focus = getFocusComponent();
        if (focus != null) {
            focus.requestFocusInWindow();
        }
    }

    // ---- cards ----

    public void addCard(JComponent component, String name) {
        ensureBuilt();
        super.addCard(component, name);
    }

    /** Shows a card: one added with {@link #addCard}, or the content ("enabled", "splitPaneEnabled"). */
    public void showCard(String name) {
        // getCurrentCard returns the last name given here.
        currentCard = name;
        setCurrentState(name);
    }

    public String getCurrentCard() {
        return currentCard;
    }

    // ---- actions ----

    public ExportViewAction getExportAction() {
        ensureBuilt();
        return exportAction;
    }

    public BaseAction getOptionsAction() {
        ensureBuilt();
        return optionsAction;
    }

    /** Enables an action while the view is shown. */
    public void activateAction(BaseAction action) {
        if (action != null) {
            action.setEnabled(true);
            // Listed so that disableActions turns it off again when the view is deactivated.
            activeActions.add(action);
        }
    }

    public void disableActions() {
        for (BaseAction action : activeActions) {
            action.setEnabled(false);
        }
        // Cleared, so the next showing of the view starts with an empty list.
        activeActions.clear();
    }

    @Override
    protected void onDeactivate() {
        super.onDeactivate();
        disableActions();
    }

    // ---- settings ----

    public boolean isSettingsAvailable() {
        return getOwner() != null;
    }

    protected OptionsDialog<? extends FilterProvider> createOptionsDialog(Window window) {
        return null;
    }

    /** Shows the view's settings view, or for a view without one the options dialog that it makes. */
    @Override
    public void showOptions() {
        if (!isSettingsAvailable()) {
            return;
        }
        // A view with a status provider never gets the options dialog. It, and a view whose
        // createOptionsDialog returns null, uses the superclass's settings.
        OptionsDialog<? extends FilterProvider> dialog = getStatusProvider() == null ? createOptionsDialog(getParentWindow()) : null;
        if (dialog == null) {
            super.showOptions();
            return;
        }
        dialog.setVisible(true);
        // The settings are applied only when the dialog reports it was accepted.
        if (dialog.isAccepted()) {
            applySettings();
        }
    }

    /** The command line options of the view's export. */
    public List<CliOption> getFilters() {
        return new ArrayList<CliOption>();
    }

    public List<CliOption> getOptions() {
        return getFilters();
    }

    /** Takes the export options; false if one of them is wrong. */
    public boolean loadSettings(Properties properties, String name) {
        // By default no option is read, and every set of properties is accepted.
        return true;
    }

    // ---- events ----

    public void handleEvent(SessionEvent event) {
    }

    public void handleMessage(ProfilerMessage message) {
    }

    /** Whether the view has data in a snapshot with the recorded state. */
    public boolean acceptsEvent(SnapshotLoader.RecordedState state) {
        return true;
    }

    public boolean isVisibleFor(String eventName) {
        return isShowing();
    }

    public void update() {
        refresh();
    }

    // ---- export ----

    /**
     * The heap walker's object set panel that shows the provider: its export tells the object set
     * and the steps that selected it.
     */
    public void attach(ObjectSetPanel panel) {
        objectSetPanel = panel;
    }

    /** The summary lines above the exported data. */
    protected void addSummaryItems(List<InfoRow> rows) {
        if (objectSetPanel != null) {
            objectSetPanel.addInfoRows(rows);
        }
        // The object set's rows come first, then the view's own.
        addInfoRows(rows);
    }

    protected void addInfoRows(List<InfoRow> rows) {
    }

    protected boolean supportsExportFormat(CommandContext format) {
        return format == CommandContext.HTML;
    }

    /** Writes the view's data as HTML; false if it has none. */
    protected boolean writeHtml(PrintWriter writer, File directory) {
        return false;
    }

    protected void addColumnHeaders(List<String> headers) {
    }

    /** Adds the values of the row with the index; false after the last row. */
    protected boolean addRowValues(int index, List<String> values) {
        return false;
    }

    /** Asks for a file and exports the view to it, in the format its extension names. */
    public void export() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(getParentWindow()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        String name = file.getName().toLowerCase();
        CommandContext format = CommandContext.HTML;
        // No break: the last supported format whose extension matches wins. With no match, or an
        // unsupported one, HTML is written to the file as named, so "data.csv" gets CSV only if
        // the view supports CSV.
        for (CommandContext candidate : CommandContext.values()) {
            if (name.endsWith("." + candidate.getExtension()) && supportsExportFormat(candidate)) {
                format = candidate;
            }
        }
        try {
            exportTo(file, format);
        } catch (IOException e) {
            // A write failure from the menu is rethrown unchecked; exportData reports it and
            // returns null instead.
            throw new IllegalStateException(e);
        }
    }

    /** Exports the view as the request says; the file, or null if the format is not supported. */
    public File exportData(ExportRequest request) {
        try {
            // False, and so null, also comes from an HTML export with neither data nor summary,
            // though the file has been written then.
            return exportTo(request.getFile(), request.getFormat()) ? request.getFile() : null;
        } catch (IOException e) {
            System.err.println("Could not write " + request.getFile() + ": " + e.getMessage());
            return null;
        }
    }

    protected boolean exportTo(File file, CommandContext format) throws IOException {
        // Checked before the file is opened, so an unsupported format leaves an existing file as
        // it was.
        if (!supportsExportFormat(format)) {
            System.err.println("The view does not support the " + format.getExtension() + " format.");
            return false;
        }
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            if (format == CommandContext.CSV) {
                List<String> values = new ArrayList<String>();
                addColumnHeaders(values);
                // The header line is always written; with no headers it is an empty line.
                writer.println(toCsv(values));
                // Rows are asked for by index until addRowValues returns false. The list is
                // cleared before each call, so a row never carries the previous one's values.
                for (int i = 0; ; i++) {
                    values.clear();
                    if (!addRowValues(i, values)) {
                        break;
                    }
                    writer.println(toCsv(values));
                }
                // CSV counts as written even with no rows.
                return true;
            }
            writer.println("<html><head><meta charset=\"UTF-8\"><title>" + HtmlExport.escape(String.valueOf(getTitle()))
                    + "</title></head><body>");
            writer.println("<h2>" + HtmlExport.escape(String.valueOf(getTitle())) + "</h2>");
            List<InfoRow> rows = new ArrayList<InfoRow>();
            addSummaryItems(rows);
            if (!rows.isEmpty()) {
                writer.println("<table class=\"summary\">");
                for (InfoRow row : rows) {
                    // A value marked as HTML goes out as it is; labels and all other values are
                    // escaped.
                    writer.println("<tr><td>" + HtmlExport.escape(row.getLabel()) + ":</td><td>"
                            + (row.isHtml() ? row.getValue() : HtmlExport.escape(row.getValue())) + "</td></tr>");
                }
                writer.println("</table>");
            }
            // Made absolute first, since a bare file name has no parent file.
            File directory = file.getAbsoluteFile().getParentFile();
            boolean written = writeHtml(writer, directory);
            if (objectSetPanel != null) {
                objectSetPanel.printHtml(writer, file);
            }
            writer.println("</body></html>");
            // HTML counts as written only if the view wrote data or there was a summary; the
            // object set's part alone doesn't count.
            return written || !rows.isEmpty();
        }
    }

    /** The values as one CSV line, quoted where they hold a comma, a quote or a line break. */
    public static String toCsv(List<String> values) {
        StringBuilder line = new StringBuilder();
        boolean first = true;
        for (String value : values) {
            if (!first) {
                line.append(',');
            }
            first = false;
            // A null value becomes an empty field.
            String v = value == null ? "" : value;
            // Quoted for a comma, a quote or a line feed, with inner quotes doubled: a"b,c becomes
            // "a""b,c". A value with only a carriage return is not quoted.
            if (v.indexOf(',') >= 0 || v.indexOf('"') >= 0 || v.indexOf('\n') >= 0) {
                line.append('"').append(v.replace("\"", "\"\"")).append('"');
            } else {
                line.append(v);
            }
        }
        return line.toString();
    }
}
