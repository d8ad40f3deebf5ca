/*
 * Collects a class name, method name and JVM method signature for one method entry. The fields
 * start blank for a new entry or are prefilled through setValues when editing. createFields builds
 * the fields and createContent lays them out, so the fields have to exist before the content is
 * created. onOk checks the inputs in a fixed order and calls the base onOk only when every check
 * passes, and the getters return trimmed text. With allowWildcard set, the method name "*" is
 * accepted together with an empty signature.
 */
package com.zendeno.frontend.scriptmethods;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.text.TextInputField;
import com.zendeno.frontend.FrontendUi;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ManualMethodDialog extends ConfigurableDialog {
    private final static int AUTO_SIZE = -1;
    private final static int DEFAULT_WIDTH = 400;

    private JTextField classNameField;
    private JTextField methodNameField;
    private JTextField signatureField;

    private MethodPanelHost host;
    /**
     * When true, a hint row appears under the method name, and onOk accepts "*" with an empty
     * signature.
     */
    private boolean allowWildcard;

    public ManualMethodDialog(MethodPanelHost host, boolean allowWildcard) {
        super(host.getOwnerWindow());
        this.host = host;
        this.allowWildcard = allowWildcard;
        initUi();
    }

    public void setValues(String className, String methodName, String signature) {
        classNameField.setText(className);
        methodNameField.setText(methodName);
        signatureField.setText(signature);
    }

    public String getClassName() {
        return classNameField.getText().trim();
    }

    public String getMethodName() {
        return methodNameField.getText().trim();
    }

    public String getSignature() {
        return signatureField.getText().trim();
    }

    @Override
    protected String getWindowTitle() {
        return host.getTitle();
    }

    @Override
    protected String getHeading() {
        return "Edit method";
    }

    @Override
    protected JComponent createContent() {
        // Two columns: right-aligned labels and growing fields. With allowWildcard false the row
        // spec is "[]unrel[]unrel[][][grow]", giving rows for class, method, signature, the
        // signature hint and a growing filler. When allowWildcard is true, one extra "[]" is
        // inserted after the method row for the wildcard hint.
        JPanel panel = new JPanel(new MigLayout("fill, wrap",
                "[align label]rel[fill, grow]",
                "[]unrel[]" + (allowWildcard ? "[]" : "") + "unrel[][][grow]"));

        panel.add(new JLabel("Class name:"));
        panel.add(classNameField);

        panel.add(new JLabel("Method name:"));
        panel.add(methodNameField);
        if (allowWildcard)
            panel.add(SwingStyles.shrinkFont(new JLabel("enter * for all methods")), "skip");

        panel.add(new JLabel("Method signature:"));
        panel.add(signatureField);
        panel.add(SwingStyles.shrinkFont(new JLabel("in JVM format, see help for more information")), "skip");

        return panel;
    }

    @Override
    protected void createFields() {
        super.createFields();

        classNameField = new TextInputField();
        classNameField.setName("className");
        methodNameField = new TextInputField();
        methodNameField.setName("methodName");
        signatureField = new TextInputField();
        signatureField.setName("signature");
    }

    @Override
    protected int getPreferredWidth() {
        return DEFAULT_WIDTH;
    }

    @Override
    protected int getPreferredHeight() {
        return AUTO_SIZE;
    }

    @Override
    protected void onOk() {
        if (!checkNotEmpty("class name", classNameField))
            return;

        if (!checkNotEmpty("method name", methodNameField))
            return;

        // Example: method "*" with signature "(I)V" is refused and focus moves to the signature
        // field, while "*" with a blank signature goes straight on to the base onOk.
        if (allowWildcard && methodNameField.getText().trim().equals("*")) {
            if (signatureField.getText().trim().length() > 0) {
                FrontendUi.showMessage(this, "The signature must be empty for the wildcard method name.", null, JOptionPane.WARNING_MESSAGE);
                signatureField.requestFocus();
                return;
            }
        } else {
            if (!checkNotEmpty("method signature", signatureField))
                return;

            String signature = signatureField.getText();
            // Only a rough check of the shape: "(I)V" passes, while "I)V" or "(I" is refused. The
            // text between the parentheses is not parsed.
            if (!signature.startsWith("(") || !signature.contains(")")) {
                FrontendUi.showMessage(this, "The method signature is not valid.", null, JOptionPane.WARNING_MESSAGE);
                signatureField.requestFocus();
                return;
            }
        }

        super.onOk();
    }

    /**
     * Input made only of whitespace counts as empty. On failure the warning names the field and
     * focus moves to it so the user can correct it.
     */
    private boolean checkNotEmpty(String fieldName, JTextField field) {
        if (field.getText().trim().length() == 0) {
            FrontendUi.showMessage(this, "Please enter a " + fieldName + ".", null, JOptionPane.WARNING_MESSAGE);
            field.requestFocus();
            return false;
        }
        return true;
    }
}
