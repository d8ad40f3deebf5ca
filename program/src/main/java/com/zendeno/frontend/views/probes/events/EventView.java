package com.zendeno.frontend.views.probes.events;

import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.ProbeData;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.probe.ProbeView;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The single events of a probe: the events the agent recorded for it (its answer to the probe
 * event request, which the view sends when it is shown in a connected session), one row each with
 * start time, duration, type, description and thread. An event is selected by its id, which is its
 * position in the list (the agent's events carry no id of their own). A new recording empties it.
 */
public class EventView extends FilterProvider<FrontendWindow> implements ProbeView, EventsView, MessageListener {
    /**
     * The order here is the order of the cases in valueAt; a new column needs a matching case
     * there.
     */
    private static final String[] COLUMNS = {"Start Time", "Duration", "Type", "Description", "Thread"};

    private final ProbePanel probePanel;
    private final List<ProbeEvent> events = new ArrayList<ProbeEvent>();
    private EventTableModel tableModel;
    private JTable table;

    public EventView(ProbePanel probePanel) {
        super(probePanel.getSettings());
        this.probePanel = probePanel;
        // This runs inside the constructor, so a subclass's getDefaultTitle runs before that
        // subclass's fields are set and must return a constant.
        setViewTitle(getDefaultTitle());
        // The answers come as the comm data class com.zendeno.core.comm.data.ProbeEvent, not the
        // agent event type this view lists.
        getController().addMessageListener(com.zendeno.core.comm.data.ProbeEvent.class, this);
    }

    /** The title of the view. */
    protected String getDefaultTitle() {
        return "Events";
    }

    public ProbePanel getProbePanel() {
        return probePanel;
    }

    private SessionController getController() {
        return probePanel.getOwner().getFrontend().getSessionController();
    }

    /** Whether the view lists the event; all events of the probe by default. */
    protected boolean accepts(ProbeEvent event) {
        return true;
    }

    /** The events shown, in the order the agent sent them. */
    public List<ProbeEvent> getEvents() {
        return events;
    }

    @Override
    protected boolean hasDetailPanel() {
        return false;
    }

    @Override
    protected void initFields() {
        super.initFields();
        tableModel = new EventTableModel();
        table = new JTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        getContentPanel().add(new JScrollPane(table), BorderLayout.CENTER);
        finishLayout();
    }

    @Override
    public void onEvent(ProfilerMessage message) {
        final ProfilingData data = message.getData();
        // Messages of other data types are ignored.
        if (data instanceof com.zendeno.core.comm.data.ProbeEvent) {
            // The list and the table model are only changed on the event thread, where Swing reads
            // them.
            FrontendUi.runOnEventThread(new Runnable() {
                @Override
                public void run() {
                    setEvents(((com.zendeno.core.comm.data.ProbeEvent) data).getPayload());
                }
            });
        }
    }

    /** Shows the probe's events among the given ones. */
    public void setEvents(List<ProbeEvent> received) {
        int probeId = probePanel.getDescriptor().getProbeId();
        // The list is replaced, not appended to, so an event's id (its position) refers to the
        // latest answer only.
        events.clear();
        for (ProbeEvent event : received) {
            // The answer may hold events of other probes; subclasses narrow the rest further with
            // accepts.
            if (event.getProbeId() == probeId && accepts(event)) {
                events.add(event);
            }
        }
        eventsChanged();
    }

    /** The list of events changed. */
    protected void eventsChanged() {
        // The model exists only after initFields; before that a change is only kept in the list.
        if (tableModel != null) {
            tableModel.fireTableDataChanged();
        }
    }

    @Override
    public void selectEvent(Long id) {
        // The id is the row index; the table has no sorter, so a view row is the model row. A null
        // or out-of-range id selects nothing.
        int row = id == null ? -1 : id.intValue();
        if (table != null && row >= 0 && row < events.size()) {
            table.getSelectionModel().setSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    @Override
    public void onShown() {
        SessionController controller = getController();
        // Without a connection nothing is requested and the view keeps what it shows.
        if (controller.isConnected()) {
            controller.requestProbeEventData(probePanel.getDescriptor().getProbeName());
            controller.flushRequests();
        }
    }

    @Override
    public void setRecording(boolean recording) {
        // Only the start of a recording empties the view; stopping keeps the events.
        if (recording) {
            events.clear();
            eventsChanged();
        }
    }

    @Override
    public void onData(ProbeData data) {
    }

    @Override
    public void onProfileLoaded(ProbeData data) {
    }

    @Override
    public FilterProvider getFilterProvider() {
        return this;
    }

    @Override
    public boolean restoreSettings(Properties props) {
        return true;
    }

    @Override
    public void applyState(TraceStatusMessage.State state, boolean mustClearData) {
        // A state change that keeps the data leaves the events in place.
        if (mustClearData) {
            events.clear();
            eventsChanged();
        }
    }

    @Override
    protected void addColumnHeaders(List<String> headers) {
        for (String column : COLUMNS) {
            headers.add(column);
        }
    }

    @Override
    protected boolean addRowValues(int index, List<String> values) {
        // False for an index past the last event.
        if (index >= events.size()) {
            return false;
        }
        for (int column = 0; column < COLUMNS.length; column++) {
            // A null value becomes the text "null", except the description, which valueAt turns
            // into empty text.
            values.add(String.valueOf(valueAt(events.get(index), column)));
        }
        return true;
    }

    private static Object valueAt(ProbeEvent event, int column) {
        switch (column) {
            case 0:
                return event.getStartTime();
            case 1:
                return event.getDuration();
            case 2:
                return event.getType();
            case 3:
                return event.getDescription() == null ? "" : event.getDescription();
            // Column 4, the thread.
            default:
                return event.getThreadId();
        }
    }

    private class EventTableModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return events.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            return valueAt(events.get(row), column);
        }
    }
}
