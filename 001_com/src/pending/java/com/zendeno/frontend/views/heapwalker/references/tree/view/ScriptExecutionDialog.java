package com.zendeno.frontend.views.heapwalker.references.tree.view;

import com.welneria.common.code.JavaType;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.core.command.request.heap.StringExpressionRequest;
import com.zendeno.core.model.ClassObject;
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
 * The dialog of the script that is run on one instance of the heap walker: the script takes the
 * script context and the object and returns a string. Its result is the expression for the
 * selected object (a class object is sent as the class it stands for).
 */
public class ScriptExecutionDialog extends ObjectFilterDialog {

    private static final Icon icon = FrontendUi.loadImage("run_script_16.png");

    private HeapObject object;

    public ScriptExecutionDialog(HeapWalkerView heapWalker, SessionConfigDelegate sessionConfig, FrontendWindow window) {
        super(heapWalker.getFrame(), sessionConfig, window);
    }

    /** The snapshot the script runs on and the object it is run on. */
    public void setContext(int snapshotId, HeapObject object) {
        this.object = object;
        setDescription("The script is run on the selected instance; the string it returns is shown.");
        initScript(snapshotId, new ClassDescription(JavaType.STRING,
                Arrays.asList(MethodDescription.SCRIPT_CONTEXT, MethodDescription.OBJECT), Collections.<String>emptyList()));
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
        return icon;
    }

    @Override
    public Object getResult() {
        StringExpressionRequest request = new StringExpressionRequest(object.getId(), getScriptEditor().getScript(),
                Collections.emptyList());
        if (object instanceof ClassObject) {
            request.setTarget(object.getRepresentedClassId(), true);
        } else {
            request.setTarget(object.getId(), false);
        }
        return request;
    }
}
