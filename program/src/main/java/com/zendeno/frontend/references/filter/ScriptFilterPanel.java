/*
 * Links a FilterCondition to the script editor dialog. setCondition stores the condition, shows
 * its script description and starts the editor with the query the condition builds. createFilter,
 * which also serves as the dialog result, combines the editor's current script with the
 * condition's object chain into a script filter.
 */
package com.zendeno.frontend.references.filter;

import com.welneria.framework.gui.CustomFrame;
import com.zendeno.session.SessionConfigDelegate;
import com.zendeno.core.session.filters.heap.FilterFactory;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.script.ViewScriptCompiler;
import com.zendeno.frontend.heapwalker.views.ObjectFilterDialog;

import javax.swing.Icon;

/**
 * Dialog for editing a filter script. Its result is a script filter.
 */
public class ScriptFilterPanel extends ObjectFilterDialog {
    private static final Icon icon = FrontendUi.loadImage("heap_walker_filter_48.png");
    /**
     * Null until setCondition runs.
     */
    private FilterCondition condition;

    public ScriptFilterPanel(CustomFrame owner, SessionConfigDelegate sessionConfig, FrontendWindow driver) {
        super(owner, sessionConfig, driver);
    }

    /**
     * Must be called before createFilter or getResult, which read condition.
     */
    public void setCondition(int snapshotId, FilterCondition condition) {
        this.condition = condition;
        this.setDescription(condition.describe(FilterElementType.SCRIPT));
        // The query tells the editor which parameters the script sees: the script context and the
        // resolved type.
        super.initScript(snapshotId, condition.buildQuery());
    }

    /**
     * Builds a new filter from the current editor text on each call.
     */
    public FilterFactory createFilter() {
        // An empty objects list makes the filter apply to each object of the current set.
        return FilterFactory.createScriptFilter(getSnapshotId(), condition.getObjects(),
                ViewScriptCompiler.getClassesDir(), "com.zendeno.agent", getScriptEditor().getScript());
    }

    @Override
    protected String getScriptLabel() {
        return "Filter script:";
    }

    @Override
    protected String getDialogName() {
        return "FilterScriptEditDialog";
    }

    @Override
    protected Icon getDialogIcon() {
        return icon;
    }

    @Override
    public Object getResult() {
        // The result is a FilterFactory, not the raw script text.
        return this.createFilter();
    }
}
