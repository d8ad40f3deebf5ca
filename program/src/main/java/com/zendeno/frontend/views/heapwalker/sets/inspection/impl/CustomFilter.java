package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.welneria.common.code.JavaType;
import com.zendeno.agent.scripts.EvalBooleanScript;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;
import com.zendeno.frontend.script.ScriptViewer;

import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The custom filter inspection: a code snippet decides for each object of the set whether it goes
 * into the new set ({@code true}) or not. The snippet is edited below the description and is the
 * inspection's option; it has to compile.
 */
public class CustomFilter extends InspectionImpl {

    private ScriptViewer scriptEditor;

    public CustomFilter(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
    }

    /** What the snippet is: its parameters (the script context, the object) and its result. */
    protected ClassDescription createScript(List<String> classPath) {
        // Subclasses override this to change what the snippet returns. Here it is an expression
        // run through EvalBooleanScript, whose true or false decides membership.
        return new ClassDescription(JavaType.EXPRESSION, Arrays.asList(MethodDescription.SCRIPT_CONTEXT,
                MethodDescription.OBJECT), classPath).withScriptClass(EvalBooleanScript.class);
    }

    /** The snippet as it is written now, empty before the inspection is shown. */
    public String getScript() {
        // Empty until layoutOptions has made the editor, so options added before the panel exists
        // carry an empty snippet.
        return scriptEditor != null ? scriptEditor.getScript() : "";
    }

    @Override
    protected void layoutOptions(JPanel panel) {
        FrontendWindow window = getFrontendWindow();
        scriptEditor = new ScriptViewer(window, window);
        // Goes through the overridable createScript, so a subclass's own description is put into
        // the editor.
        scriptEditor.setScript(createScript(window.getSessionConfig().getClassPaths()));
        panel.add(new JLabel("Code snippet:"));
        panel.add(scriptEditor, "grow");
    }

    @Override
    protected void addOptions(List<FilterParam> options) {
        options.add(new FilterParam("Code snippet", "script", getScript(),
                "The code that is run for each object of the current object set."));
    }

    @Override
    public boolean isInputValid() {
        // Before the editor exists, the snippet is not checked. Once it exists, refreshText must
        // succeed, and it is only called after the base checks pass.
        return super.isInputValid() && (scriptEditor == null || scriptEditor.refreshText());
    }
}
