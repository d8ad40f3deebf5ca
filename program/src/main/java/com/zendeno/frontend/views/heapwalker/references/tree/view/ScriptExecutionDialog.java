package com.zendeno.frontend.views.heapwalker.references.tree.view;

import com.welneria.common.code.JavaType;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.core.command.request.ObjectSizeEntry;
import com.zendeno.core.command.request.heap.StringExpressionRequest;
import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.views.ObjectFilterDialog;
import com.zendeno.session.SessionConfigDelegate;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.Icon;

/**
 * The script of "Run Script On Selected Instance": an expression that gives a
 * {@code java.lang.String} for the selected object. Its result is the expression as the heap
 * analysis evaluates it ({@link StringExpressionRequest}).
 */
public class ScriptExecutionDialog extends ObjectFilterDialog {
    private static final Icon ICON = FrontendUi.loadImage("run_script_16.png");

    private final HeapWalkerView heapWalker;
    private HeapObject object;

    public ScriptExecutionDialog(HeapWalkerView heapWalker, SessionConfigDelegate sessionConfig, FrontendWindow window) {
        super(heapWalker.getFrame(), sessionConfig, window);
        this.heapWalker = heapWalker;
    }

    /** The snapshot and the object the script is run on; called before the dialog is shown. */
    public void setContext(int snapshotId, HeapObject object) {
        // Kept for getResult, which reads its id; every call replaces the object, the description
        // and the script's class description.
        this.object = object;
        setDescription("Return a <tt>java.lang.String</tt> for the selected object "
                + heapWalker.getDisplayName(object, true) + ".");
        // The script must return a java.lang.String and takes the script context and the object as
        // parameters. It is compiled against the session's class paths.
        initScript(snapshotId, new ClassDescription(JavaType.STRING,
                Arrays.asList(MethodDescription.SCRIPT_CONTEXT, MethodDescription.OBJECT),
                heapWalker.getFrontend().getSessionConfig().getClassPaths()));
    }

    @Override
    protected String getScriptLabel() {
        return "Script:";
    }

    @Override
    protected String getDialogName() {
        return "ScriptExecutionDialog";
    }

    @Override
    protected Icon getDialogIcon() {
        return ICON;
    }

    @Override
    public Object getResult() {
        // Only valid after setContext, because object is null until then. The request carries an
        // empty list of size entries.
        return new StringExpressionRequest(object.getId(), getScriptEditor().getScript(),
                Collections.<ObjectSizeEntry>emptyList());
    }
}
