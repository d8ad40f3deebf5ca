package layout.router;

import app.dragdrop.GraphView;
import app.dragdrop.Layer;
import app.dragdrop.ViewComponent;
import app.graph.LabelLayouter;
import app.table.Settings;

/**
 * A command of the modules menu that works on a graph view: it has a name, a settings name and a
 * group, and options (its {@link Settings}, made once by {@link #createSettings}; null when it has
 * none) that the user confirms before it runs. {@link #execute} runs {@link #route} on the view.
 */
public abstract class ModuleCommand {

    private final String name;

    private final String settingsName;

    private final String group;

    private Settings settings;

    private GraphView graphView;

    private boolean allowsRouting;

    /** A command whose settings go by its name, in no group. */
    protected ModuleCommand(String name) {
        // The settings name defaults to the command name.
        this(name, name, null);
    }

    protected ModuleCommand(String name, String settingsName, String group) {
        this.name = name;
        this.settingsName = settingsName;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public String getSettingsName() {
        return settingsName;
    }

    public String getGroup() {
        return group;
    }

    /** The command's options, made on first use; null for a command without options. */
    public Settings getSettings() {
        // A null result is not kept, so a command without options calls createSettings again on
        // every call.
        if (settings == null) {
            settings = createSettings();
        }
        return settings;
    }

    protected Settings createSettings() {
        return null;
    }

    /** Takes the view the command is about to run on, before its settings are asked for. */
    public void prepare(GraphView graphView) {
        this.graphView = graphView;
    }

    /** Runs the command on the view and redraws it. */
    public void execute(GraphView graphView) {
        // Set before route, because route works on getGraphView().
        this.graphView = graphView;
        route();
        // Redrawn once after the command's work, even when route changed nothing.
        graphView.updateViews();
    }

    /** The command's work, on {@link #getGraphView()}. */
    protected abstract void route();

    public GraphView getGraphView() {
        return graphView;
    }

    /** The view's component that shows the graph (its active layer), null if none does. */
    public ViewComponent getViewComponent() {
        Layer layer = graphView == null ? null : graphView.getActiveLayer();
        // The active layer may be no view component, and then null is returned.
        return layer instanceof ViewComponent ? (ViewComponent) layer : null;
    }

    public boolean isAllowsRouting() {
        return allowsRouting;
    }

    /** Whether the command may run routers on its view (off unless set). */
    public void setAllowsRouting(boolean allowsRouting) {
        this.allowsRouting = allowsRouting;
    }

    /**
     * Runs the router on the view, if the command allows routing and the router accepts the view.
     *
     * @return whether it ran
     */
    protected boolean runRouting(LabelLayouter router) {
        // Routing is off unless set, and when it is off the router is not even asked whether it
        // accepts the view.
        if (!allowsRouting || !router.accepts(graphView)) {
            return false;
        }
        router.layoutGraph(graphView);
        return true;
    }
}
