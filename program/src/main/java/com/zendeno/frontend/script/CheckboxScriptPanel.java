/*
 * Adds an on/off checkbox to a configurable script panel and stores its state in the setting's
 * active flag. The checkbox sits in its own leftmost layout column and controls whether the script
 * field and edit button are enabled. Ticking or unticking it reports a change through
 * notifyChanged, in the same way as an edited script. The protected constructor can defer init()
 * so that a subclass can set up its own state first.
 */
package com.zendeno.frontend.script;

import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.framework.gui.RowLayout;
import com.welneria.framework.gui.RowPanel;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.common.ScriptContext;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.common.scripts.CheckboxSetting;
import com.zendeno.classdesc.ClassDescription;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class CheckboxScriptPanel<C extends CheckboxSetting> extends ConfigurableScriptPanel<C> {
    private String label;
    private RowLayout rowLayout;

    private JCheckBox checkBox;

    public CheckboxScriptPanel(String label, RowLayout rowLayout, DefinitionContext<ClassTarget> scope,
                               ChoiceHolder<JdkChoice> sourceProvider, ScriptContext context) {
        this(label, rowLayout, scope, sourceProvider, context, true);
    }

    protected CheckboxScriptPanel(String label, RowLayout rowLayout, DefinitionContext<ClassTarget> scope,
                                  ChoiceHolder<JdkChoice> sourceProvider, ScriptContext context,
                                  boolean issueInit) {
        // init() runs below, only after label and rowLayout are stored, because createComponents
        // reads label and addExtraComponents reads rowLayout.
        super(scope, sourceProvider, context, false);
        this.label = label;
        this.rowLayout = rowLayout;
        // With issueInit false, the caller must call init() itself; until then checkBox is null
        // and load, saveTo and isChecked would fail.
        if (issueInit) {
            init();
        }
    }

    public JCheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        checkBox = new JCheckBox(label);
        checkBox.setName(getComponentName());
        registerComponent(checkBox);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // SwingStyles.bindToggleEnabled ties the enabled state of both the text field and the edit
        // button to this checkbox.
        SwingStyles.bindToggleEnabled(getTextField(), checkBox);
        SwingStyles.bindToggleEnabled(getEditButton(), checkBox);

        checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                notifyChanged();
            }
        });
    }

    @Override
    public void load(C script, ClassDescription selection) {
        super.load(script, selection);
        checkBox.setSelected(script.isActive());
    }

    @Override
    public void saveTo(C script) {
        super.saveTo(script);
        script.setActive(checkBox.isSelected());
    }

    @Override
    protected String getLayoutConstraints() {
        // Puts an extra column in front of the parent's MigLayout columns for the checkbox; for
        // example, a parent value of "[grow]" becomes "[][grow]".
        return "[]" + super.getLayoutConstraints();
    }

    @Override
    protected void addExtraComponents() {
        super.addExtraComponents();
        // rowLayout is passed on as given and may be null; ReturnValueSplitPanel's editor passes
        // null.
        add(new RowPanel(checkBox, rowLayout));
    }

    public boolean isChecked() {
        return checkBox.isSelected();
    }
}
