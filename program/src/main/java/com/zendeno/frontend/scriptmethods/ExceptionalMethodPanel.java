/*
 * Keeps the list of methods allowed as exceptional methods. Entries come from the inherited search
 * and manual-entry menu items, plus two preset entries for common event-dispatch methods. Each add
 * made through addSpec first passes the method name to checkMethodName, which refuses constructors
 * and class initializers with a warning before the base chooser's duplicate check runs.
 */
package com.zendeno.frontend.scriptmethods;

import com.welneria.framework.gui.items.editor.ItemEditor;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.session.method.SimpleMethodSpec;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class ExceptionalMethodPanel extends MethodChooser<SimpleMethodSpec> {

    /**
     * Matches the JVM's internal names, where "<init>" is any constructor and "<clinit>" a static
     * class initializer. Any other name returns true, including "*", and a dialog appears only in
     * the two false cases.
     */
    public static boolean checkMethodName(String methodName, Component owner) {
        switch (methodName) {
            case "<init>":
                FrontendUi.showMessage(owner, "Constructors cannot be used as exceptional methods.", null, JOptionPane.WARNING_MESSAGE);
                return false;

            case "<clinit>":
                FrontendUi.showMessage(owner, "Class initializers cannot be used as exceptional methods.", null, JOptionPane.WARNING_MESSAGE);
                return false;

            default:
                return true;
        }
    }

    public ExceptionalMethodPanel(MethodPanelHost host, boolean withModelColumn, boolean editable) {
        // No reset callback is passed, so this chooser gets no reset-to-default button.
        super(host, withModelColumn, editable, null);
    }

    @Override
    protected ItemEditor<SimpleMethodSpec> createEditor(SimpleMethodSpec o) {
        return null;
    }

    @Override
    protected SimpleMethodSpec createSpec() {
        return new SimpleMethodSpec();
    }

    @Override
    protected void populateContextMenu(JPopupMenu contextMenu) {
        super.populateContextMenu(contextMenu);

        JMenu commonMenu = new JMenu("Common Exceptional Methods");
        commonMenu.add(
                menuItemFor("AWT Event Dispatch", "java.awt.event.InvocationEvent", "dispatch", "()V"));
        commonMenu.add(
                menuItemFor("JavaFX runLater Dispatch", "com.sun.glass.ui.InvokeLaterDispatcher$Future", "run", "()V"));

        contextMenu.addSeparator();
        contextMenu.add(commonMenu);
    }

    @Override
    public void addSpec(SimpleMethodSpec spec) {
        // The inherited interceptMethod and the preset menu items both call this override, so
        // methods found by search, entered manually or picked from the preset menu are all checked
        // here; a refused name never reaches the base duplicate check.
        if (checkMethodName(spec.getMethodName(), getOwnerComponent()))
            super.addSpec(spec);
    }

    private JMenuItem menuItemFor(String label, final String className, final String methodName, final String signature) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Builds the spec directly from the fixed class, method and JVM signature, not
                // through createSpec. Sending it through addSpec still applies the name check and
                // the duplicate warning.
                addSpec(new SimpleMethodSpec(className, methodName, signature));
            }
        });

        return item;
    }
}
