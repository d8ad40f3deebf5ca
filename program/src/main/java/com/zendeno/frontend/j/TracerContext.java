package com.zendeno.frontend.j;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.calltracer.CallTracerView;
import com.zendeno.frontend.callgraph.CpuCallGraphView;
import com.zendeno.frontend.cpu.actions.CpuRecordAction;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;
import com.zendeno.frontend.views.ViewContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

/**
 * The group of the CPU views (call graph, call tracer ...): it owns the action that records CPU
 * data in the session ({@link CpuRecordAction}), which its views offer, and gives them their
 * availability model.
 */
public class TracerContext extends AbstractProfilerView implements ViewContext {
    public static final String TITLE = "CPU views";

    private static final String VIEW_ID = "zendeno.views.cpu";
    private static final Icon ICON_16 = FrontendUi.loadImage("cpu_16.png");
    private static final Icon ICON_32 = FrontendUi.loadImage("cpu_32.png");

    /** Makes the availability model of a CPU view: CPU data must have been recorded. */
    public interface ModelFactory {
        DetailColumn<FrontendWindow> createModel();
    }

    private final CpuRecordAction recordAction;
    /** The tracer's own recording state, apart from the CPU recording of the record action. */
    private boolean recording;
    private CpuCallGraphView callGraphView;
    private CallTracerView callTracerView;
    private MethodStatisticsView methodStatisticsView;
    private Object selectedNode;

    public TracerContext(FrontendWindow owner) {
        // createState is static because it runs in the super constructor's arguments, where no
        // instance member is usable.
        super(owner, createState());
        // recordAction is set only after super returns; anything the super constructor calls sees
        // it null.
        recordAction = new CpuRecordAction(owner);
        initWithName(TITLE);
    }

    private static DetailColumn<FrontendWindow> createState() {
        ViewModel state = new ViewModel();
        // The group's own state requires recorded CPU data, as each view's model does.
        state.setCpuDataCheck(true);
        return state;
    }

    public FrontendWindow getWindow() {
        return getOwner();
    }

    @Override
    public DetailColumn<FrontendWindow> getViewSet() {
        return getProvider();
    }

    /** Each view gets a model of its own, so a view may change its checks. */
    public ModelFactory getModelFactory() {
        return () -> {
            ViewModel model = new ViewModel();
            model.setCpuDataCheck(true);
            return model;
        };
    }

    @Override
    public Icon getIcon(boolean large) {
        return large ? ICON_32 : ICON_16;
    }

    @Override
    public String getViewId() {
        return VIEW_ID;
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        // The views exist only once buildComponents has run; before that they are null, which
        // onGraphRequested checks.
        callGraphView = new CpuCallGraphView(this);
        callTracerView = new CallTracerView(this);
        methodStatisticsView = new MethodStatisticsView(this);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // The method statistics view is no section here; getChildren lists it after the sections.
        addSection(callGraphView);
        addSection(callTracerView);
    }

    /** The views of the group in the view selector: its sections, then the method statistics. */
    @Override
    public Collection<? extends ViewItem> getChildren() {
        List<ViewItem> children = new ArrayList<ViewItem>(sectionList());
        children.add(methodStatisticsView);
        return children;
    }

    /**
     * getAction, getRecordAction and getRecordingAction all return the same action object.
     */
    public CpuRecordAction getAction() {
        return recordAction;
    }

    public CpuRecordAction getRecordAction() {
        return recordAction;
    }

    public CpuRecordAction getRecordingAction() {
        return recordAction;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Takes the tracer's recording state; notify tells the group's views. */
    public void setRecording(boolean recording, boolean notify) {
        // Only the tracer's flag changes; the record action's CPU recording is left as it is.
        this.recording = recording;
        if (notify) {
            notifyRecordingChanged();
        }
    }

    /** The call graph was asked for: it is shown. */
    public void onGraphRequested() {
        // Before buildComponents there is no graph view, and the request does nothing.
        if (callGraphView != null) {
            getOwner().getMainPanel().showView(callGraphView);
        }
    }

    /** A node of a call tree was chosen for a graph: the graph shows it. */
    public void handleSelection(Long methodId, Object threadSelection, java.util.Set<?> threadIds, Object aggregation,
                                Object threadStatus, java.util.List<?> baseNodes, Object settings) {
        // The selected node becomes the method id (a Long), whereas showNode keeps whatever it is
        // given.
        selectedNode = methodId;
        onGraphRequested();
    }

    public void showNode(Object node) {
        selectedNode = node;
        onGraphRequested();
    }

    public Object getSelectedNode() {
        return selectedNode;
    }

    /** Shows the source of the method where an execution site points. */
    public void showExecutionSite(MethodInfo method) {
        // A null method shows nothing; the source is found by class name, method name and
        // signature, with the session's configuration.
        if (method != null) {
            getOwner().showSource(method.getClassName(), null, method.getMethodName(), method.getMethodSignature(), false,
                    getOwner().getSessionConfig());
        }
    }
}
