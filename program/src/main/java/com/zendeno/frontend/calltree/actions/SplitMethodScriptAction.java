/*
 * Opens the script settings editor on the split methods page with the acted-on node's method
 * added. Before that, it looks in the session's split settings for an equal split entry. If one
 * exists, the user must confirm: confirming enables that split's script, and cancelling ends the
 * action. The editor's changes are applied only when it is confirmed and modified.
 */
package com.zendeno.frontend.calltree.actions;

import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.FormPage;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.common.tree.DetailNode;
import com.zendeno.frontend.detail.common.tree.actions.DetailAction;
import com.zendeno.frontend.settings.ScriptEditor;
import com.zendeno.frontend.settings.pages.ScriptFormPage;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.session.ScriptLauncher;
import com.zendeno.session.method.MethodSpec;
import com.zendeno.session.method.SplitMethodSpec;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

public class SplitMethodScriptAction extends DetailAction {
    private static final Icon splitIcon = FrontendUi.loadImage("split_16.png");
    private AbstractCallTreeView treeView;
    private ScriptEditor splitEditor;

    public SplitMethodScriptAction(AbstractCallTreeView treeView) {
        this.treeView = treeView;
        putValue(NAME, "Split Method with a Script");
        putValue(SHORT_DESCRIPTION, "Split the selected method with a script");
        putValue(SMALL_ICON, splitIcon);
        setEnabled(false);
    }

    @Override
    public void actOnPath(TreePath path) {
        DetailNode detailNode = (DetailNode) path.getLastPathComponent();
        final MethodInfo method = detailNode.getMethodInfo();
        // Built from the method and used as the lookup key in findSplit.
        final SplitMethodSpec splitMethod = new SplitMethodSpec(method);
        FrontendWindow frontendWindow = treeView.getFrontendWindow();
        SplitMethodSpec existingSplit = findSplit(frontendWindow.getSessionConfig().getSplitSettings(), splitMethod);
        if (existingSplit != null) {
            String msg;
            // The message differs for a disabled split; confirming enables it if needed and edits
            // it, and cancelling aborts the whole action.
            if (existingSplit.getSplitScript().isEnabled()) {
                msg = "The selected method is already set up as a split method. Do you want to edit the existing script?";
            } else {
                msg =
                    "The selected method is already set up as a split method, but it is disabled.\n\n" +
                        "Do you want to enable the existing split method and edit its script?";
            }
            boolean answer = FrontendUi.askEnum(
                treeView,
                "Method is already split.",
                msg,
                DialogOption.OK,
                DialogOption.CANCEL,
                JOptionPane.QUESTION_MESSAGE).isConfirmed();
            if (!answer) {
                return;
            }
            // Enabling happens before the editor opens and stays in place even if the editor is
            // later cancelled.
            existingSplit.getSplitScript().setEnabled(true);
        }

        // A new editor is created on each call.
        final ScriptEditor splitEditor = ScriptEditor.create(frontendWindow.getScriptContext(), frontendWindow);
        splitEditor.setSessionSettings(frontendWindow.getSessionConfig());
        splitEditor.selectCategory("filters");
        splitEditor.selectPage("splitMethods");
        // The method is added from the page-shown callback, which receives the page and adds the
        // method to its split method panel.
        splitEditor.setPageCallback(new FormPage.PageCallback() {
            @Override
            public void onPageShown(FormPage page) {
                // The cast assumes the shown page is a ScriptFormPage.
                ScriptFormPage splitPage = (ScriptFormPage)page;
                splitPage.getSplitMethodPanel().addMethod(method);
            }
        });
        splitEditor.setVisible(true);
        // A confirmed editor with no changes counts like a cancel, so apply is skipped.
        if (splitEditor.isCanceled() || !splitEditor.isModified()) {
            return;
        }
        splitEditor.apply();
    }

    private SplitMethodSpec findSplit(ScriptLauncher launcher, MethodSpec spec) {
        // Returns the first entry equal to the spec, or null if none matches; the comparison is
        // SplitMethodSpec.equals against a MethodSpec argument.
        for (SplitMethodSpec existingSplit : launcher.getMethods()) {
            if (existingSplit.equals(spec)) {
                return existingSplit;
            }

        }
        return null;
    }
}
