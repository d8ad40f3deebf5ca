package com.zendeno.frontend.views;

import com.zendeno.core.session.ProfilerSession;
import com.zendeno.core.viewstate.ViewState;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.j.AbstractProfilerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A view group whose views come and go: the group is built when it gets its title, its views are
 * made in {@link #initializeViews()} and shown while they are active ({@link #activateView}). It is
 * the {@link ViewContext} of its views and of the dialogs they open (the MBean attribute picker of
 * the telemetry group): their availability is the group's (as in the CPU views' TracerContext).
 */
public abstract class AbstractTracerView extends AbstractProfilerView implements ViewContext {
    /** The model that the group's views share unless they have their own. */
    protected static final ViewModel sharedModel = new ViewModel();

    /**
     * The model passed in, which may be sharedModel and then is shared with every group given it.
     */
    private final ViewModel model;
    /**
     * Insertion-ordered, so views list in the order they were activated, each only once.
     */
    private final Set<FilterSection<FrontendWindow>> activeViews = new LinkedHashSet<FilterSection<FrontendWindow>>();

    protected AbstractTracerView(FrontendWindow window, ViewModel model) {
        super(window, defaultState);
        this.model = model;
    }

    public ViewModel getModel() {
        return model;
    }

    @Override
    public DetailColumn<FrontendWindow> getViewSet() {
        return getProvider();
    }

    public FrontendWindow getWindow() {
        return getOwner();
    }

    /** Builds the group under its title, once. */
    public void setTitle(String title) {
        initWithName(title);
    }

    /** The group's own parts (createComponents) are made before, in buildExtras (ViewSection). */
    @Override
    protected void buildComponents() {
        // The views are made after the superclass build, so the group's own parts already exist.
        super.buildComponents();
        initializeViews();
    }

    /** Makes the group's views. */
    protected void initializeViews() {
    }

    /** Once laid out, the group shows the views it activates (onActivate). */
    @Override
    protected void unregisterPanels() {
        super.unregisterPanels();
        // onActivate also runs from onActivated, so it can run more than once and must be safe to
        // repeat.
        onActivate();
    }

    /** Puts the state of the group's views that is kept with the session into the state. */
    public void writeState(ViewState state) {
    }

    /** Gives the group's views the kept state back (a reset state resets them) for the session. */
    public void readState(ViewState state, ProfilerSession connection) {
    }

    /** Shows a view in the group. */
    @SuppressWarnings("unchecked")
    public void activateView(FilterSection<?> view) {
        // Ignores null and views already active, so each section is added only once.
        if (view != null && activeViews.add((FilterSection<FrontendWindow>) view)) {
            addSection((FilterSection<FrontendWindow>) view);
        }
    }

    public void deactivateView(FilterSection<?> view) {
        // Only a view that is active is removed.
        if (view != null && activeViews.remove(view)) {
            removeSection((FilterSection<FrontendWindow>) view);
        }
    }

    public Set<FilterSection<FrontendWindow>> getActiveViews() {
        return Collections.unmodifiableSet(activeViews);
    }

    /** The views shown now; the list may be added to. */
    public List<FilterSection<FrontendWindow>> getFilterSections(boolean nested) {
        // A new list in activation order each call; nested is not used.
        return new ArrayList<FilterSection<FrontendWindow>>(activeViews);
    }

    @Override
    public List<FilterSection<FrontendWindow>> getSections(boolean nested) {
        return getFilterSections(nested);
    }

    @Override
    public void onActivated() {
        super.onActivated();
        onActivate();
    }

    protected void onActivate() {
    }

    /** Called when a session was opened in the window. */
    public void onOpen() {
        // A newly opened session can change which actions are enabled.
        updateEnabledState();
    }

    public void updateEnabledState() {
    }

    public void disableActions() {
    }

    public String getViewKey() {
        return getViewId();
    }
}
