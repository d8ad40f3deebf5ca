/*
 * Provides the Swing form that edits a profiler run configuration's JVM path and WINDOW flag. The
 * constructor builds the grid form, then attaches a folder chooser to the path field and a
 * separate listener to the icon button. resetEditorFrom copies ProfilerRunSettings into the
 * controls and applyEditorTo copies the field text and check-box state back, so the two must stay
 * symmetric when a control is added. Captions, the icon and the chooser texts are looked up
 * through keys in the STRINGS table, and label and button captions are parsed for '&' mnemonics.
 */
package com.zendeno.integrations.idea.runconfig;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.zendeno.integrations.idea.settings.ProfilerRunSettings;
import com.zendeno.integrations.idea.util.ProfilerMessages;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class ConfigEditor extends SettingsEditor<ProfilerRunSettings> {
    @NotNull
    private final Project project;
    /**
     * Created in buildUi; the same instance is returned by createEditor, getPanel and panelOf.
     */
    private JPanel panel;
    private TextFieldWithBrowseButton jvmPathField;
    private JCheckBox windowCheckBox;
    private JButton browseButton;

    // Strings are stored XOR-encoded and decoded once on class load.
    private static final String[] STRINGS = decode(new String[] {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
    });

    /**
     * Same position-based XOR scheme as in RunConfigType but with its own five keys; for example
     * index 3 uses key 45.
     */
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 100;
                        break;
                    case 1:
                        key = 26;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 45;
                        break;
                    default:
                        key = 17;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    ConfigEditor(@NotNull Project project) {
        this.project = project;

        // Must run first: the path field and button are null until buildUi creates them, so the
        // listener calls below would fail without it.
        buildUi();
        String title = ProfilerMessages.getMessage(STRINGS[3], new Object[0]);
        String description = ProfilerMessages.getString(STRINGS[7]);
        // Allows choosing a single folder and no files, jars or jar contents, which fits a Java
        // home directory.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, false, false, false);
        jvmPathField.addBrowseFolderListener(
                title,
                description,
                null, descriptor);
        browseButton.addActionListener(new BrowseButtonListener(this, project));
    }

    @Override
    protected void resetEditorFrom(ProfilerRunSettings settings) {
        // The field shows the path that resolveJvm yields for the project with no SDK, not the
        // stored JVM string directly.
        jvmPathField.setText(settings.resolveJvm(null, project).getPath());
        windowCheckBox.setSelected(settings.WINDOW);
    }

    @Override
    protected void applyEditorTo(ProfilerRunSettings settings) throws ConfigurationException {
        // Text is stored exactly as typed, with no trimming or check here; the Java-home check is
        // in RunConfigType.validateSettings.
        settings.JVM = jvmPathField.getText();
        settings.WINDOW = windowCheckBox.isSelected();
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        return panel;
    }

    @Override
    protected void disposeEditor() {
    }

    /**
     * Package-level access to the form for code that holds only the editor instance; it is
     * non-null once the constructor has run.
     */
    static JPanel panelOf(ConfigEditor editor) {
        return editor.panel;
    }

    /** Builds the form: JVM path field, window check box and the button with the profiler icon. */
    private void buildUi() {
        panel = new JPanel();
        // Three rows by four columns with 5-pixel insets and default gaps. Row 0 holds the label
        // and the path field spanning columns 1 to 3. Row 1 holds the check box, a stretching
        // spacer and the button in column 3. Row 2 holds a vertical spacer that takes spare height
        // so the controls stay at the top.
        panel.setLayout(new GridLayoutManager(3, 4, new Insets(5, 5, 5, 5), -1, -1, false, false));
        final JLabel label1 = new JLabel();
        this.setLabelText(label1, ResourceBundle.getBundle(STRINGS[10]).getString(STRINGS[15]));
        panel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        jvmPathField = new TextFieldWithBrowseButton();
        // Wants and can grow horizontally with a preferred width of 150, so it takes the width the
        // other cells leave.
        panel.add(jvmPathField, new GridConstraints(0, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        windowCheckBox = new JCheckBox();
        this.setButtonText(windowCheckBox, ResourceBundle.getBundle(STRINGS[12]).getString(STRINGS[13]));
        panel.add(windowCheckBox, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel.add(spacer2, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        browseButton = new JButton();
        this.setButtonText(browseButton, ResourceBundle.getBundle(STRINGS[9]).getString(STRINGS[14]));
        // The icon is loaded from a resource path resolved relative to this class.
        browseButton.setIcon(new ImageIcon(getClass().getResource(STRINGS[11])));
        panel.add(browseButton, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Ties the label's mnemonic to the path field, so pressing it focuses the field.
        label1.setLabelFor(jvmPathField);
    }

    /** @noinspection ALL */
    public JComponent getPanel() {
        return panel;
    }

    // Sets the label text; the first character after a single '&' becomes the mnemonic.
    private void setLabelText(JLabel label, String text) {
        // Examples: "&Path" gives text "Path" with mnemonic 'P' at index 0; "A&&B" gives "A&B"
        // with no mnemonic; "Run&" drops the trailing '&'; in "&a&b" the second '&' is simply
        // dropped, giving "ab" with mnemonic 'a'.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // Index in the cleaned text, not in the input, because skipped '&' characters
                    // are never appended.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        label.setText(result.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    // Sets the button text; the first character after a single '&' becomes the mnemonic.
    private void setButtonText(AbstractButton button, String text) {
        // Parses exactly like setLabelText; only the setters differ, since buttons take
        // setMnemonic where labels take setDisplayedMnemonic.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        button.setText(result.toString());
        if (haveMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
