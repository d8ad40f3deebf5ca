/*
 * Runs a user-entered script against the single heap object selected in a heap tree view and shows
 * what comes back. The action stops unless the heap walker confirms a live session. It creates a
 * script dialog when needed and reuses it while the owner frame stays the same. Once the dialog
 * returns an expression, the action evaluates it through the session controller under a wait
 * indicator. An error message in the result goes to the heap walker's script error display;
 * otherwise the result string opens in a result dialog.
 */
package com.zendeno.frontend.heapwalker.actions2;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.ErrorDialog;
import com.welneria.framework.gui.WaitRunner;
import com.zendeno.session.SessionConfigDelegate;
import com.zendeno.core.session.heapdump.script.ScriptExpression;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.session.Command;
import com.zendeno.core.snapshot.ScriptResult;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ObjectNode;
import com.zendeno.frontend.views.heapwalker.references.tree.base.AbstractHeapTreeView;
import com.zendeno.frontend.views.heapwalker.references.tree.view.ScriptExecutionDialog;
import com.zendeno.frontend.views.heapwalker.references.tree.view.ScriptResultDialog;

import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public class RunScriptAction extends BaseAction {
	public static final String ACTION_NAME = "Run Script On Selected Instance";

    private static final Icon ICON = FrontendUi.loadImage("run_script_16.png");

    private AbstractHeapTreeView view;
    private ScriptExecutionDialog dialog;

    public RunScriptAction(AbstractHeapTreeView view) {
        this.view = view;
        putValue(NAME, ACTION_NAME);
        putValue(SHORT_DESCRIPTION, "Run a script on the selected instance and show the returned string value");
        putValue(SMALL_ICON, ICON);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final HeapWalkerView heapWalker = view.getHeapWalker();
        // If the live-session check fails, the action returns before any dialog is created or
        // shown.
        if (!heapWalker.checkLiveSession()) {
            return;
        }
        CustomFrame frame = heapWalker.getFrame();
        // The cached dialog is rebuilt when none exists yet or when its owner is no longer the
        // heap walker's current frame.
        if (dialog == null || dialog.getOwnerFrame() != frame) {
            dialog = new ScriptExecutionDialog(view.getHeapWalker(), new SessionConfigDelegate(heapWalker.getWindow()), heapWalker.getWindow());
        }
        HeapObject object = selectedObject();
        if (object != null) {
            // The dialog receives the current set's object id together with the selected object,
            // so the script runs in that context.
            dialog.setContext(heapWalker.getCurrentSet().getObjectId(), object);
            // The result is cast to ScriptExpression; a null result ends the action without
            // running anything.
            final ScriptExpression expression = (ScriptExpression)dialog.showForResult();
            if (expression != null) {
                try {
	                // WaitRunner blocks with the "Executing script" message; any exception from
	                // executeCommand or the runner is reported through ErrorDialog in the catch
	                // below.
	                ScriptResult result = WaitRunner.call(new Callable<ScriptResult>() {
	                    public ScriptResult call() throws Exception {
	                        return heapWalker.getWindow().getSessionController().executeCommand(Command.HEAP_DUMP_EVAL_STRING_EXPRESSION, expression, ScriptResult.class);
	                    }
	                }, "Executing script", heapWalker.getFrame());
	            	// An error message takes precedence, so when one is present the result value
	            	// is never shown.
	            	if (result.getErrorMessage() != null) {
	            		heapWalker.showScriptError(result.getErrorMessage());
	            	} else {
	            		new ScriptResultDialog(heapWalker, result.getResult()).showDialog(true);
	            	}
                } catch (Exception ex) {
                	ErrorDialog.handleException(ex);
                }
            }
        }
    }

    /**
     * Returns the selected object only when exactly one path is selected and its last component is
     * an ObjectNode; for example, two selected rows or a non-object node give null and the action
     * does nothing.
     */
    private HeapObject selectedObject() {
        TreePath[] paths = view.getSelectionPaths();
        if (paths.length != 1) {
            return null;
        }
        Object lastPathComponent = paths[0].getLastPathComponent();
        if (lastPathComponent instanceof ObjectNode) {
            final ObjectNode objectNode = (ObjectNode)lastPathComponent;
            return objectNode.getObject();
        }
        return null;
    }
}
