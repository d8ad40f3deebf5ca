package com.zendeno.frontend.probe;

import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.core.snapshot.ProbeData;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.j.CliOptions;
import com.zendeno.frontend.views.cpu.calltree2.SelectionSource;
import com.zendeno.session.SessionConfig;

import java.util.List;

/**
 * What holds one probe's {@link ProbePanel} and the panels shown in its place (disabled, no data,
 * not available in attach mode or on the VM): a view of the probe section ({@link CliOptions}),
 * with the window, the probe, the probe's data received so far, the recording state of the
 * session, and the info rows it adds to its views' exports and summaries. Being the section's
 * view, its trigger action ({@link FilterSection#getTriggerAction}) is the one the probe's
 * dialogs start from.
 */
public abstract class ProbeContainer extends FilterSection<FrontendWindow> {
    private SelectionSource dataSource;

    protected ProbeContainer(CliOptions options) {
        super(options);
    }

    public FrontendWindow getFrontend() {
        // The window of this section view, under the name the probe's views use.
        return getWindow();
    }

    /**
     * The thread selection, status and aggregation that the probe's call tree and hot spots share,
     * made on first use. Probe events are timed in all thread states.
     */
    public SelectionSource getDataSource() {
        // Made on first use and then kept, so the call tree and the hot spots share one selection.
        // The descriptor must be set by then, since its probe key is read here.
        if (dataSource == null) {
            dataSource = new SelectionSource(getFrontend(), ThreadStatus.ALL);
            dataSource.setKey(getProbeDescriptor().getProbeKey());
        }
        return dataSource;
    }

    /** What the profiled VM reported when it was loaded (its Java version, class path). */
    public LoadInfo getVmInfo() {
        return getFrontend().getSessionController().getLoadInfo();
    }

    /** The session's settings. */
    public SessionConfig getSessionInfo() {
        return getFrontend().getSessionInfo();
    }

    public abstract ProbeDescriptor getProbeDescriptor();

    /** The probe's data received so far, null if none. */
    public abstract ProbeData getProbeData();

    /** The state of the session's recording for the probe, null before the first status. */
    public abstract TraceStatusMessage.State getSessionStatus();

    /** The probe section the probe's views belong to. */
    public CliOptions getOptions() {
        // The cast expects the section panel to be a CliOptions; any other section panel throws a
        // ClassCastException.
        return (CliOptions) getSectionPanel();
    }

    /** Adds the rows that describe the probe to an export's info rows. */
    public abstract void addInfoRows(List<InfoRow> infoRows);

    /** Adds the rows that describe the probe to a view's summary. */
    public abstract void addSummaryItems(List<InfoRow> items);

    /** Shows the probe's panel again after its contents changed. */
    public void refreshView() {
        // The layout is revalidated before the repaint, so the contents are painted at their new
        // sizes.
        revalidate();
        repaint();
    }

    /** Called when the probe panel shows another of the probe's views. */
    public abstract void viewChanged();
}
