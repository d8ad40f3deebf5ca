package com.zendeno.frontend.settings.triggers;

import com.welneria.framework.gui.ConfigurableDialog;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.method.MethodSpec;
import com.zendeno.session.triggers.Trigger;
import com.zendeno.session.triggers.kinds.MethodTrigger;

import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Edits a trigger of the session: its name and whether it is enabled; a method trigger also shows
 * the methods it intercepts. OK writes the input into the trigger.
 */
@SuppressWarnings("serial")
public class TriggerEditorDialog extends ConfigurableDialog {
    private Trigger trigger;
    private Window parent;
    private Window scriptContext;
    private JTextField nameField;
    private JCheckBox enabledBox;
    private DefaultListModel<MethodSpec> methods;

    public TriggerEditorDialog(FrontendWindow window) {
        // Owned by the window's frame; setTrigger must be called before the dialog loads its
        // controls.
        super(window.getFrame());
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    /** The trigger the dialog edits (the one set). */
    public Trigger getEditedTrigger() {
        return trigger;
    }

    /** The window the dialog opens over. */
    public void setParentWindow(Window parent) {
        this.parent = parent;
    }

    /** The window of the session whose scripts the trigger's actions run. */
    public void setScriptContext(Window scriptContext) {
        this.scriptContext = scriptContext;
    }

    @Override
    public Rectangle getInitialBounds() {
        Rectangle bounds = super.getInitialBounds();
        // A parent that is not laid out yet (width 0) is ignored, and the default bounds stay.
        if (parent != null && parent.getWidth() > 0) {
            // Centers over the parent: a parent at x 100, 800 wide, and a dialog 400 wide give x =
            // 100 + (800 - 400) / 2 = 300. A dialog wider than the parent starts left of it.
            bounds.x = parent.getX() + (parent.getWidth() - bounds.width) / 2;
            bounds.y = parent.getY() + (parent.getHeight() - bounds.height) / 2;
        }
        return bounds;
    }

    @Override
    protected String getDialogTitle() {
        return "Method Trigger";
    }

    @Override
    protected void initComponents() {
        nameField = new JTextField(30);
        enabledBox = new JCheckBox("Enabled");
        methods = new DefaultListModel<MethodSpec>();
    }

    @Override
    protected void addSettings(JPanel panel) {
        panel.add(new JLabel("Name:"), "split");
        panel.add(nameField, "growx");
        panel.add(enabledBox);
        panel.add(new JLabel("Intercepted methods:"));
        panel.add(new JScrollPane(new JList<MethodSpec>(methods)), "grow, push");
    }

    @Override
    protected void loadControls() {
        nameField.setText(trigger.getName());
        enabledBox.setSelected(trigger.isEnabled());
        // Cleared first, so a reused dialog drops the previous trigger's methods; other kinds of
        // trigger show an empty list.
        methods.clear();
        if (trigger instanceof MethodTrigger) {
            for (MethodSpec spec : ((MethodTrigger) trigger).getMethodSpecs()) {
                methods.addElement(spec);
            }
        }
    }

    @Override
    protected boolean apply() {
        // The name is trimmed. The method list is only shown and is never written back.
        trigger.setName(nameField.getText().trim());
        trigger.setEnabled(enabledBox.isSelected());
        return true;
    }
}
