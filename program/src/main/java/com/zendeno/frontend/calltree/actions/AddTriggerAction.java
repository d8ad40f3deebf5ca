/*
 * Adds the acted-on node's method to a method trigger in the session's trigger settings, either a
 * new trigger or an existing one the user picks. actOnPath collects the existing method triggers
 * and lets a selection dialog choose between new and existing. createInterception puts the method
 * spec into the trigger and opens the trigger editor, undoing the change if the editor is
 * cancelled. After a confirmed edit, reloadTree checks script compilation and reapplies the
 * profiling settings.
 */
package com.zendeno.frontend.calltree.actions;

import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.common.tree.DetailNode;
import com.zendeno.frontend.detail.common.tree.actions.DetailAction;
import com.zendeno.frontend.script.ScriptCompileChecker;
import com.zendeno.frontend.settings.triggers.TriggerEditorDialog;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.session.method.MethodSpec;
import com.zendeno.session.triggers.Trigger;
import com.zendeno.session.triggers.kinds.MethodTrigger;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

public class AddTriggerAction extends DetailAction {
    private static final Icon triggerIcon = FrontendUi.loadImage("trigger_16.png");
    private AbstractCallTreeView treeView;
    /**
     * Created on first use and reused on later calls.
     */
    private AddToTriggerDialog triggerSelectionDialog;
    /**
     * Also created on first use and reused; createInterception hands it a different trigger each
     * time.
     */
    private TriggerEditorDialog triggerEditor;

    public AddTriggerAction(AbstractCallTreeView tree) {
        treeView = tree;
        putValue(NAME, "Add Method Trigger");
        putValue(SHORT_DESCRIPTION, "Add a method invocation trigger to the selected method");
        putValue(SMALL_ICON, triggerIcon);
        setEnabled(false);
    }

    @Override
    public void actOnPath(TreePath path) {
        DetailNode detailNode = (DetailNode) path.getLastPathComponent();
        MethodInfo method = detailNode.getMethodInfo();
        List<Trigger> triggers = getTriggers();
        List<MethodTrigger> methodTriggers = new ArrayList<MethodTrigger>();
        // Only MethodTrigger entries are offered; other trigger kinds are skipped. For example,
        // one method trigger and two other triggers give a selection list of one.
        for (Trigger trigger : triggers) {
            if (trigger instanceof MethodTrigger) {
                methodTriggers.add((MethodTrigger) trigger);
            }
        }
        // With no method trigger to choose from, the dialog is skipped and a new trigger is
        // created directly.
        if (methodTriggers.isEmpty()) {
            addTrigger(method);
        } else {
            if (triggerSelectionDialog == null) {
                triggerSelectionDialog = new AddToTriggerDialog(treeView.getFrontendWindow());
            }
            // The list is rebuilt on every call, so the reused dialog always gets the current
            // method triggers.
            triggerSelectionDialog.setTriggers(methodTriggers);
            triggerSelectionDialog.showDialog(true);
            if (triggerSelectionDialog.isCanceled()) {
                return;
            }
            if (triggerSelectionDialog.getSelectedTarget() == TriggerTarget.NEW) {
                addTrigger(method);
            } else {
                MethodTrigger methodTrigger = triggerSelectionDialog.getSelectedTrigger();
                // An existing trigger is already in the settings list, so only the reload is
                // needed; null means a duplicate or a cancelled edit.
                if (createInterception(methodTrigger, method) != null) {
                    reloadTree();
                }
            }
        }
    }

    private void reloadTree() {
        FrontendWindow frontendWindow = treeView.getFrontendWindow();
        ScriptCompileChecker checker = new ScriptCompileChecker(frontendWindow.getScriptContext());
        checker.checkCompilation(frontendWindow.getSessionConfig());
        frontendWindow.applyProfilingSettings(treeView.getParentWindow(), true);
    }

    private List<Trigger> getTriggers() {
        return treeView.getFrontendWindow().getSessionSettings().getTriggerSettings().getTriggers();
    }

    private void addTrigger(MethodInfo method) {
        // A fresh MethodTrigger reaches the settings list only when the editor is confirmed, so a
        // cancelled edit leaves the list unchanged.
        Trigger trigger = createInterception(new MethodTrigger(), method);
        if (trigger != null) {
            getTriggers().add(trigger);
            reloadTree();
        }
    }

    /**
     * Returns null if the method is already intercepted or the editor is cancelled; the method
     * spec is added to the trigger before the editor opens and taken out again on cancel.
     */
    private Trigger createInterception(MethodTrigger trigger, MethodInfo method) {
        // The editor can rename the trigger, so the old name is kept for a cancel to restore.
        String triggerName = trigger.getName();
        MethodSpec methodSpec = new MethodSpec(method);
        // Equality goes through MethodSpec.equals, so a spec equal to one already in the trigger
        // counts as intercepted.
        if (hasInterception(trigger, methodSpec)) {
            FrontendUi.showMessage(
                treeView,
                "The selected method is already intercepted by the selected trigger.",
                null,
                JOptionPane.WARNING_MESSAGE);
            return null;
        }
        // The spec is added first, so the trigger handed to the editor already contains it.
        trigger.getMethodSpecs().add(methodSpec);
        if (triggerEditor == null) {
            triggerEditor = new TriggerEditorDialog(treeView.getFrontendWindow());
        }
        triggerEditor.setTrigger(trigger);
        triggerEditor.setParentWindow(treeView.getParentWindow());
        triggerEditor.setScriptContext(treeView.getFrontendWindow().getScriptContext());
        triggerEditor.setVisible(true);
        if (triggerEditor.isCanceled()) {
            // restore the name and methods the trigger had before editing
            trigger.setName(triggerName);
            trigger.getMethodSpecs().remove(methodSpec);
            return null;
        }
        // commit runs only on confirm; the value returned is the editor's edited trigger, and that
        // is what addTrigger adds to the settings.
        trigger.commit();
        return triggerEditor.getEditedTrigger();
    }

    private boolean hasInterception(MethodTrigger trigger, MethodSpec methodSpec) {
        boolean methodInTrigger = false;
        for (MethodSpec intercept : trigger.getMethodSpecs()) {
            if (intercept.equals(methodSpec)) {
                methodInTrigger = true;
                break;
            }
        }
        return methodInTrigger;
    }
}
