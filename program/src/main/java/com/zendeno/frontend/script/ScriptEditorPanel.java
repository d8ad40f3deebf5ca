/*
 * Shows a script as one read-only line, with an edit button that opens the script editor dialog
 * through a ScriptDialogLauncher. The launcher holds the script text and the class description;
 * load and setScript write to it, and refreshText copies it into the field. init() must run
 * createComponents, layoutComponents and addListeners in that order. Subclasses supply the scope,
 * source and context and may add components before the field. After an edit changes the script,
 * the optional ChangeCallback is notified.
 */
package com.zendeno.frontend.script;

import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.framework.gui.DialogUtils;
import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.masterdetail.panels.DetailComponent;
import com.welneria.framework.util.ChangeCallback;
import com.zendeno.common.ScriptContext;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.common.scripts.ScriptDescriptor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import com.zendeno.frontend.FrontendUi;

import net.miginfocom.swing.MigLayout;

public abstract class ScriptEditorPanel<C extends ScriptDescriptor> extends DetailComponent {
    /**
     * Created in createComponents, so every method that uses it requires init() to have run.
     */
    private ScriptDialogLauncher launcher;
    private JTextField scriptField;
    private JButton editButton;
    private ChangeCallback callback;

    protected ScriptEditorPanel() {
    }

    /**
     * Components must exist before layout adds them and before listeners attach to them;
     * createComponents also calls the abstract getters, so a subclass must be able to answer them
     * at this point.
     */
    protected void init() {
        createComponents();
        layoutComponents();
        addListeners();
    }

    public abstract DefinitionContext<ClassTarget> getScope();

    public abstract ChoiceHolder<JdkChoice> getSourceProvider();

    public abstract ScriptContext getContext();

    public void setCallback(ChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected boolean isEmbedded() {
        return false;
    }

    /**
     * A null script leaves the previous text in the launcher, while the selection is still
     * replaced; setScript also resets the launcher's change baseline.
     */
    public void load(C script, ClassDescription selection) {
        launcher.setSelection(selection);
        if (script != null) {
            launcher.setScript(script.getScript());
        }
        refreshText();
    }

    /** Shows a stored script; the class description stays. */
    public void loadValue(C script) {
        load(script, getSelection());
    }

    /** Shows a stored script with the class description it is now edited against. */
    public void refreshValue(C script, ClassDescription selection) {
        load(script, selection);
    }

    public String getScript() {
        return launcher.getScript();
    }

    public void setScript(String script) {
        launcher.setScript(script);
        refreshText();
    }

    /**
     * Shows the script on one line, with the full text as tool tip.
     */
    private void refreshText() {
        // Example: "a\nb/c" gives the tool tip "<HTML>a<BR>b&#47;c</HTML>"; only the first slash
        // is escaped, and single-line scripts get no tool tip.
        String script = launcher.getScript();
        scriptField.setText(ScriptDescriptor.toSingleLine(script));

        if (script.contains("\n")) {
            scriptField.setToolTipText("<HTML>" +
                    script.replaceAll("\n", "<BR>").replaceFirst("/", "&#47;") + "</HTML>");
        } else {
            scriptField.setToolTipText(null);
        }
        // Scrolls back to the start so that a long script shows its beginning.
        scriptField.setCaretPosition(0);
    }

    public void saveTo(C script) {
        script.setScript(launcher.getScript());
    }

    public JButton getEditButton() {
        return editButton;
    }

    protected void createComponents() {
        // The dialog opens over the window of getHostComponent(), which subclasses can override.
        launcher = new ScriptDialogLauncher(getScope(), getSourceProvider(), getContext(), getHostComponent());
        // zero widths let the layout size the field
        scriptField = new JTextField() {
            @Override
            public Dimension getPreferredSize() {
                Dimension prefSize = super.getPreferredSize();
                prefSize.width = 0;
                return prefSize;
            }

            @Override
            public Dimension getMinimumSize() {
                Dimension minSize = super.getMinimumSize();
                minSize.width = 0;
                return minSize;
            }
        };
        scriptField.setBackground(UiMetrics.fieldBackground);
        // Read-only: the text can only change through the dialog or setScript.
        scriptField.setEditable(false);
        registerComponent(scriptField);

        editButton = DialogUtils.createBrowseButton();
        editButton.setName(getComponentName());
        registerComponent(editButton);
    }

    protected String getComponentName() {
        return "editScript";
    }

    public JTextField getTextField() {
        return scriptField;
    }

    /** The component whose window the script editor dialog opens over. */
    protected JComponent getHostComponent() {
        return this;
    }

    /** Lets the script editor dialog go, once the panel is dropped. */
    public void dispose() {
        // Does nothing before init() or before the dialog was first shown, since the launcher or
        // its dialog is still null.
        if (launcher != null && launcher.getDialog() != null) {
            launcher.getDialog().dispose();
        }
    }

    /** The same as {@link #dispose()}, as the detail panels that embed the field name it. */
    public void release() {
        dispose();
    }

    public ClassDescription getSelection() {
        return launcher.getSelection();
    }

    protected void layoutComponents() {
        // addExtraComponents runs before the field is added, so any extra components come first in
        // the row; the column constraints come from getLayoutConstraints.
        setLayout(new MigLayout("insets 0", getLayoutConstraints()));

        addExtraComponents();

        add(DialogUtils.wrapWithButton(scriptField, editButton), "growx");
        registerComponent(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state on to the field and button; the field's property listener then updates
        // its background.
        super.setEnabled(enabled);
        scriptField.setEnabled(enabled);
        editButton.setEnabled(enabled);
    }

    protected void addExtraComponents() {
    }

    protected String getLayoutConstraints() {
        return "[grow]";
    }

    protected void addListeners() {
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onEdit();
            }
        });

        // the field's background follows its enabled state
        scriptField.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // setBackground(null) lets the field take its parent's background while disabled.
                if (event.getPropertyName().equals("enabled")) {
                    if ((Boolean)event.getNewValue()) {
                        scriptField.setBackground(UiMetrics.fieldBackground);
                    } else {
                        scriptField.setBackground(null);
                    }
                }
            }
        });
    }

    public void onEdit() {
        // Without a class description the dialog is not opened; a message is shown instead.
        if (launcher.getSelection() == null) {
            FrontendUi.showMessage(this, "Methods with different signatures detected",
                "The signature of all selected methods in the \"Specify methods\" step must be the same\n" +
                "and at least one method must be specified.", JOptionPane.OK_OPTION);
            return;
        }

        // The field is refreshed and the callback notified only if the dialog was confirmed and
        // the text differs from the baseline.
        boolean changed = launcher.show();
        if (changed) {
            refreshText();
            notifyChanged();
        }
    }

    protected void notifyChanged() {
        if (callback != null) {
            callback.onChange();
        }
    }
}
