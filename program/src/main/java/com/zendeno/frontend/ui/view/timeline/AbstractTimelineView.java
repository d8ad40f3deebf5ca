package com.zendeno.frontend.ui.view.timeline;

import com.jidesoft.swing.DefaultOverlayable;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.data.DataRow;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.shared.status.StatusProvider;
import com.zendeno.frontend.timeline.actions.FitToWindowAction;
import com.zendeno.frontend.timeline.actions.ZoomInAction;
import com.zendeno.frontend.timeline.actions.ZoomOutAction;
import com.zendeno.frontend.ui.detail.FilterOption;
import com.zendeno.frontend.ui.detail.timeline.BookmarkSupport;
import com.zendeno.frontend.ui.view.FilterSectionModel;
import com.zendeno.frontend.view.detail.timeline.TimelineView;
import com.zendeno.frontend.view.detail.timeline.ZoomState;
import com.zendeno.frontend.views.TelemetryFrame;
import com.zendeno.session.settings.ViewSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A view of a view group that shows rows of data along a time axis (the telemetry overview): a
 * tool bar (the subclass's actions, then Zoom In, Zoom Out and Fit to Window), a filter field above
 * the timeline that the subclass's {@link #createFilterModel()} describes (rows whose label does
 * not hold the text are left out), the timeline
 * ({@link #createTimeline()}) with an overlay for when there are no rows
 * ({@link #configureOverlay}), a context menu ({@link #fillPopupMenu}), and the row under the mouse
 * in the status line ({@link #createStatusProvider()}). Its bookmarks are those of its
 * {@link #createDecoration() decoration}. The subclass fills the list model and then calls
 * {@link #updateContent()}.
 */
@SuppressWarnings("serial")
public abstract class AbstractTimelineView extends FilterSection<FrontendWindow>
        implements TimelineView<FrontendWindow, Object>, TimelineOwner, TraceAware {

    /**
     * Owned by the view and handed to the zoom actions through getZoomState.
     */
    private final ZoomState zoomState = new ZoomState();
    /**
     * Used only when the timeline is not a TimelineTable, which has a model of its own.
     */
    private final TimelineListModel ownModel = new TimelineListModel();
    /**
     * All rows before filtering. The list model holds only the rows the filter text matches, so
     * each new filter text is applied to this list.
     */
    private final List<Object> allRows = new ArrayList<Object>();
    private FilterSectionModel<? extends FilterOption> filterModel;
    private TimelineComponent timeline;
    private StatusProvider statusProvider;
    private BookmarkSupport decoration;
    private DefaultOverlayable overlay;
    private JLabel overlayLabel;
    private JToolBar toolBar;
    private JTextField filterField;
    private JPopupMenu popup;
    private FitToWindowAction fitToWindowAction;
    /**
     * Set while the fit action refreshes, so the change that refresh fires does not start another
     * refresh.
     */
    private boolean refreshingZoom;

    @SuppressWarnings("unchecked")
    protected AbstractTimelineView(TelemetryFrame frame) {
        // The frame must be a FilterSectionPanel; the type argument is not checked at run time.
        super((FilterSectionPanel<FrontendWindow>) frame);
    }

    /** The title of the view in its group. */
    public void setTabName(String name) {
        setViewTitle(name);
    }

    // ---- what the subclass gives ----

    /** The timeline component that shows the rows. */
    protected abstract TimelineComponent createTimeline();

    /** The model of the filter field, null for no field. */
    protected FilterSectionModel<? extends FilterOption> createFilterModel() {
        return null;
    }

    /** Where the row under the mouse is shown, null for nowhere. */
    protected StatusProvider createStatusProvider() {
        return null;
    }

    /** The bookmarks of the timeline, null for none. */
    protected BookmarkSupport createDecoration() {
        return null;
    }

    /** The settings of the view, null for none. */
    public ViewSettings getViewSettings() {
        return null;
    }

    protected abstract boolean isHit(DataRow row, int time, int y);

    protected abstract void rowClicked(DataRow row);

    protected abstract String getRowLabel(DataRow row);

    // ---- building ----

    @Override
    protected void initComponents() {
        super.initComponents();
        // The subclass's parts are made first, because setupComponents needs the filter model and
        // wraps the timeline in the overlay.
        filterModel = createFilterModel();
        timeline = createTimeline();
        statusProvider = createStatusProvider();
        decoration = createDecoration();
        setupComponents();
    }

    /** Makes the tool bar, the filter field and the overlay around the timeline. */
    protected void setupComponents() {
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // Made here, before buildLayout adds it to the tool bar and addListeners refreshes it.
        fitToWindowAction = new FitToWindowAction(this);
        if (filterModel != null) {
            filterField = new JTextField(20);
            String initial = filterModel.getInitialText();
            if (initial != null) {
                // The initial text is only a tool tip. The field starts empty, so at first no rows
                // are filtered out.
                filterField.setToolTipText(initial);
            }
        }
        overlayLabel = new JLabel();
        overlayLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        // The timeline must be a JComponent. The overlay starts hidden and is shown only once
        // configureOverlay finds no content.
        overlay = new DefaultOverlayable((JComponent) timeline, overlayLabel, DefaultOverlayable.CENTER);
        overlay.setOverlayVisible(false);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        JPanel pane = getContentPanel();
        pane.setLayout(new BorderLayout());
        JPanel north = new JPanel(new BorderLayout());
        MenuBuilder bar = new MenuBuilder();
        fillToolBar(bar);
        // Filled only now, after setupComponents made the fit action that fillToolBar adds.
        bar.buildToolBar(toolBar);
        north.add(toolBar, BorderLayout.CENTER);
        if (filterField != null) {
            JPanel filterPanel = new JPanel(new BorderLayout(5, 0));
            filterPanel.add(new JLabel("Filter:"), BorderLayout.WEST);
            filterPanel.add(filterField, BorderLayout.CENTER);
            north.add(filterPanel, BorderLayout.EAST);
        }
        pane.add(north, BorderLayout.NORTH);
        pane.add(overlay, BorderLayout.CENTER);
        // Runs last, once the content panel holds the tool bar and the timeline.
        initView();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        if (filterField != null) {
            // Every insertion, removal and attribute change filters the rows again at once.
            filterField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    applyFilter();
                }

                public void removeUpdate(DocumentEvent e) {
                    applyFilter();
                }

                public void changedUpdate(DocumentEvent e) {
                    applyFilter();
                }
            });
        }
        // A TimelineTable takes mouse events on its chart panel; any other timeline takes them
        // itself.
        Component mouseTarget = timeline instanceof TimelineTable ? ((TimelineTable<?>) timeline).getChartPanel() : (Component) timeline;
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                DataRow row = rowAt(e);
                // Counts only as a click on the row when it is a single click, not a popup
                // trigger, and isHit accepts the time and height under the mouse.
                if (row != null && e.getClickCount() == 1 && !e.isPopupTrigger()
                        && isHit(row, timeline.timeAt(e.getX()), e.getY())) {
                    rowClicked(row);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Checked on both press and release, because platforms differ in which of the two
                // is the popup trigger.
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                if (statusProvider != null) {
                    DataRow row = rowAt(e);
                    // Moving off every row clears the status line.
                    statusProvider.setStatus(row == null ? null : getRowLabel(row));
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (statusProvider != null) {
                    statusProvider.setStatus(null);
                }
            }
        };
        mouseTarget.addMouseListener(mouse);
        mouseTarget.addMouseMotionListener(mouse);
        // The fit action shows the mode that its next click sets; its refresh tells the listeners again.
        zoomState.addChangeListener(e -> {
            // A change fired during the refresh is ignored, which ends the loop after one refresh.
            if (!refreshingZoom) {
                refreshingZoom = true;
                fitToWindowAction.refresh();
                refreshingZoom = false;
            }
        });
    }

    /** Called once the view is built. */
    public void initView() {
    }

    /** Zoom In, Zoom Out and Fit to Window, which change the time scale of the view's zoom state. */
    protected void fillToolBar(MenuBuilder toolBar) {
        toolBar.add(new ZoomInAction(this), MenuBuilder.VIEW_GROUP);
        toolBar.add(new ZoomOutAction(this), MenuBuilder.VIEW_GROUP);
        toolBar.add(fitToWindowAction, MenuBuilder.VIEW_GROUP);
    }

    protected void fillPopupMenu(MenuBuilder popupMenu) {
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        MenuBuilder menu = new MenuBuilder();
        fillPopupMenu(menu);
        // A new menu on each trigger, so its items follow the current state. hidePopup closes only
        // the latest menu.
        popup = new JPopupMenu();
        menu.buildMenu(popup);
        // A menu to which fillPopupMenu added nothing is not shown.
        if (popup.getComponentCount() > 0) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /** Hides the context menu if it is shown. */
    public void hidePopup() {
        if (popup != null) {
            popup.setVisible(false);
        }
    }

    private DataRow rowAt(MouseEvent e) {
        if (!(timeline instanceof TimelineTable)) {
            // Only a TimelineTable can map a point to a row; other timelines never report a row.
            return null;
        }
        TimelineTable<?> table = (TimelineTable<?>) timeline;
        int index = table.rowAt(e.getPoint());
        // A negative index means there is no row under the point.
        return index < 0 ? null : table.getRow(index);
    }

    // ---- rows ----

    public TimelineComponent getTimeline() {
        // ensureBuilt comes first because the timeline is only set in initComponents.
        ensureBuilt();
        return timeline;
    }

    /** The rows' elements as the timeline shows them. */
    public TimelineListModel getListModel() {
        TimelineComponent t = getTimeline();
        // A TimelineTable's own model is the one it shows. ownModel serves any other timeline.
        return t instanceof TimelineTable ? ((TimelineTable<?>) t).getModel() : ownModel;
    }

    public TimelineListModel getRowList() {
        return getListModel();
    }

    /** The index of the selected row, -1 for none. */
    public int getSelectedIndex() {
        TimelineListModel model = getListModel();
        for (int i = 0; i < model.getSize(); i++) {
            // Returns the first selected row found.
            if (toDataRow(model.getElementAt(i)).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the row of the id; false if there is none. */
    public boolean selectColumn(String columnId) {
        // The base view has no columns. Subclasses that do override this.
        return false;
    }

    /** Lays the rows out again after their heights changed. */
    public void revalidateRows() {
        if (getTimeline() instanceof TimelineTable) {
            ((TimelineTable<?>) timeline).layoutRows();
        }
    }

    /**
     * Takes the rows of the list model as the view's rows, leaves out those the filter text does
     * not match and shows the overlay where none are left.
     */
    public void updateContent() {
        // The subclass fills the list model with all rows before calling this. Whatever the model
        // holds then becomes the unfiltered rows.
        allRows.clear();
        TimelineListModel model = getListModel();
        for (int i = 0; i < model.getSize(); i++) {
            allRows.add(model.getElementAt(i));
        }
        applyFilter();
    }

    /** Shows the rows that the filter text matches, in their order. */
    public void applyFilter() {
        // Matching ignores case and surrounding spaces, so " CPU " matches a row labelled "cpu
        // load". Without a filter field, every row is kept.
        String text = filterField == null ? "" : filterField.getText().trim().toLowerCase();
        TimelineListModel model = getListModel();
        model.clear();
        for (Object element : allRows) {
            // String.valueOf turns a null label into the text "null", which is what gets matched.
            if (text.isEmpty() || String.valueOf(getRowLabel(toDataRow(element))).toLowerCase().contains(text)) {
                model.addElement(element);
            }
        }
        revalidateRows();
        // The overlay shows whenever no row is left, including when the filter hides every row.
        configureOverlay(overlay, overlayLabel, model.getSize() > 0);
        // Refreshed after the rows change, so Fit to Window reflects the new content.
        fitToWindowAction.refresh();
    }

    /** Shows the overlay when there is no content. */
    protected void configureOverlay(DefaultOverlayable overlay, JLabel overlayLabel, boolean hasContent) {
        overlay.setOverlayVisible(!hasContent);
    }

    /** Shows the view's content (not a placeholder) and its rows. */
    public void showContent() {
        // Switched to the enabled state before the rows are filled.
        setCurrentState(ENABLED_STATE);
        updateContent();
    }

    /** Removes the rows. */
    public void clearData() {
        allRows.clear();
        getListModel().clear();
        // With no rows there is no content, so the overlay is shown.
        configureOverlay(overlay, overlayLabel, false);
    }

    @Override
    public void clear() {
        super.clear();
        clearData();
    }

    // ---- the timeline view ----

    @Override
    public ZoomState getZoomState() {
        return zoomState;
    }

    /** The bookmarks of the timeline, null for none. */
    public BookmarkSupport getDecoration() {
        ensureBuilt();
        return decoration;
    }

    @Override
    public boolean isVisibleFor(String key) {
        // Visible for every key while the view is showing; the key itself is not checked.
        return isShowing();
    }
}
