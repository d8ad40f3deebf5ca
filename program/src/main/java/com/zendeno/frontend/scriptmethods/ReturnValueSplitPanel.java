/*
 * Edits the split script of one SplitMethodSpec through an embedded checkbox script panel.
 * loadEntry builds a class description from the entry, the owner's jar paths and the session's
 * source and scope, and loads the split script against it. applyChanges writes the panel back into
 * the entry before the base class applies. Any change in the panel marks this editor modified and
 * notifies the owning chooser.
 */
package com.zendeno.frontend.scriptmethods;

import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.framework.gui.items.editor.ItemEditor;
import com.welneria.framework.gui.items.editor.ItemListEditor;
import com.welneria.framework.util.ChangeCallback;
import com.zendeno.session.ScriptLauncher;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.session.method.SplitMethodSpec;
import com.zendeno.common.scripts.CheckboxSetting;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.frontend.config.PageBase;
import com.zendeno.frontend.script.CheckboxScriptPanel;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ReturnValueSplitPanel extends ItemEditor<SplitMethodSpec> {
    private ScriptSplitEditor splitPanel;

    public ReturnValueSplitPanel(ReturnSplitChooser owner) {
        super(owner);
    }

    public ReturnSplitChooser getOwner() {
        return (ReturnSplitChooser)super.getMasterPanel();
    }

    @Override
    public void applyChanges() {
        // The split script is updated before the base class applies, so it is already current when
        // that happens.
        splitPanel.saveTo(getEntry().getSplitScript());
        super.applyChanges();
    }

    @Override
    protected void loadEntry() {
        super.loadEntry();
        // The result becomes the script panel's selection; if it is null, the panel's edit button
        // shows a message instead of the dialog.
        ClassDescription splitScript = ScriptLauncher.buildScript(getEntry(), getOwner().getJarPaths(),
                getScriptSource(), getReturnValueSource());
        splitPanel.load(getEntry().getSplitScript(), splitScript);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        splitPanel = new ScriptSplitEditor();
        splitPanel.setCallback(new ChangeCallback() {
            @Override
            public void onChange() {
                // Marks this editor as modified first, then tells the owning chooser that its data
                // changed.
                ReturnValueSplitPanel.this.fireModified();
                ReturnValueSplitPanel.this.getOwner().fireChanged();
            }
        });
    }

    @Override
    protected JComponent createContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]", "unrel[]"));
        panel.add(splitPanel);
        registerPanel(panel);
        return panel;
    }

    @Override
    public void release() {
        super.release();
        // Lets the script panel dispose of its editor dialog as well.
        splitPanel.release();
    }

    @Override
    protected int getContentHeight() {
        // Adds 20 to the parent's content height.
        return super.getContentHeight() + 16 + 4;
    }

    /**
     * The owner's SessionContext, used here as a PageBase for its scope and source.
     */
    private PageBase getScriptEditor() {
        return getOwner().getScriptSettings();
    }

    private DefinitionContext<ClassTarget> getReturnValueSource() {
        return getScriptEditor().getScope();
    }

    private ChoiceHolder<JdkChoice> getScriptSource() {
        return getScriptEditor().getSourceProvider();
    }

    public void refresh() {
        // Opens the script editor at once, or shows the message if there is no class description.
        splitPanel.onEdit();
    }

    @Override
    protected ItemListEditor getMasterPanel() {
        return getOwner();
    }

    private class ScriptSplitEditor extends CheckboxScriptPanel<CheckboxSetting> {
        /**
         * Uses the public constructor, so init() runs inside it; rowLayout is null, and the owner
         * serves as the ScriptContext.
         */
        private ScriptSplitEditor() {
            super("Split by return value of script:", null, ReturnValueSplitPanel.this.getReturnValueSource(),
                    ReturnValueSplitPanel.this.getScriptSource(), ReturnValueSplitPanel.this.getOwner());
            registerComponent(this);
        }

        @Override
        protected boolean isEmbedded() {
            return true;
        }

        @Override
        protected JComponent getHostComponent() {
            // Opens the script dialog over the window that holds this editor rather than over the
            // embedded field.
            return ReturnValueSplitPanel.this;
        }
    }
}
