package com.zendeno.integrations.idea.attach;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.PathsList;
import com.zendeno.integrations.idea.base.ProfilerService;
import com.zendeno.integrations.idea.util.ProfilerMessages;
import com.zendeno.integrations.idea.util.ProjectFilter;
import com.zendeno.integrations.idea.runner.RunnerState;
import com.zendeno.integrations.protocol.AttachProfilingRequest;

import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AttachDialog extends DialogWrapper
{
    private final Project project;
    private JPanel panel;
    private JCheckBox checkBox;

    AttachDialog(final Project project) {
        super(project, false);
        final boolean flag = RunnerState.flag;
        this.project = project;
        this.initComponents();
        this.setTitle(ProfilerMessages.getMessage(AttachDialog.strings[5], new Object[0]));
        this.init();
        if(ProfilerMessages.flag) RunnerState.flag = !flag;
    }
    
    protected JComponent createCenterPanel() {
        return this.panel;
    }
    
    @Override
    public void show() {
        super.show();
        if (this.isOK() && ProjectFilter.accept(this.project)) {
            final String name = this.project.getName();
            final File[] files = this.toFiles(OrderEnumerator.orderEntries(this.project).getSourcePathsList());
            final File[] files2 = this.toFiles(OrderEnumerator.orderEntries(this.project).getPathsList());
            final String string = this.project.getLocationHash() + '#' + name;
            final AttachProfilingRequest attachProfilingRequest = new AttachProfilingRequest(this.checkBox.isSelected(), name, files, files2, string);
            final ProfilerService profilerService = ProfilerService.getInstance();
            final AttachCallback attachCallback = new AttachCallback(this.project);
            profilerService.sendRequest(attachProfilingRequest, attachCallback);
        }
    }
    
    private File[] toFiles(PathsList pathsList) {
        final boolean flag = RunnerState.flag;
        final ArrayList<File> list = new ArrayList<File>();
        final Iterator<String> iterator = pathsList.getPathList().iterator();
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (flag) {
                return list.toArray(new File[list.size()]);
            }
            list.add(new File(next));
        }
        return list.toArray(new File[list.size()]);
    }
    
    private void initComponents() {
        (this.panel = new JPanel()).setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final Spacer spacer = new Spacer();
        final GridConstraints gridConstraints = new GridConstraints(3, 1, 1, 1, 0, 1, 6, 1, null, null, null);
        this.panel.add(spacer, gridConstraints);
        final JLabel label = new JLabel();
        final ResourceBundle bundle = ResourceBundle.getBundle(AttachDialog.strings[3]);
        final String s = AttachDialog.strings[2];
        final String string = bundle.getString(s);
        this.setLabelText(label, string);
        final GridConstraints gridConstraints2 = new GridConstraints(0, 1, 1, 1, 8, 0, 0, 0, null, null, null);
        this.panel.add(label, gridConstraints2);
        final Spacer spacer2 = new Spacer();
        final GridConstraints gridConstraints3 = new GridConstraints(2, 1, 1, 1, 0, 2, 1, 6, null, null, null);
        this.panel.add(spacer2, gridConstraints3);
        final JLabel label2 = new JLabel();
        label2.setText("");
        label2.setIcon(new ImageIcon(this.getClass().getResource(AttachDialog.strings[4])));
        this.panel.add(label2, new GridConstraints(0, 0, 4, 1, 8, 0, 0, 0, null, null, null));
        this.checkBox = new JCheckBox();
        this.setButtonText(this.checkBox, ResourceBundle.getBundle(AttachDialog.strings[1]).getString(AttachDialog.strings[0]));
        final JCheckBox checkBox = this.checkBox;
        JPanel panel = this.panel;
        GridConstraints constraints = new GridConstraints(1, 1, 1, 1, 8, 0, 3, 0, null, null, null);
        panel.add(checkBox, constraints);
    }
    
    public JComponent getPanel() {
        return this.panel;
    }
    
    private void setLabelText(final JLabel label, final String s) {
        final boolean flag = RunnerState.flag;
        final StringBuffer sb = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        boolean showMnemonic;
    buildText:
        {
            for (int i = 0; i < s.length(); ++i) {
                final char current = s.charAt(i);
                if (flag) {
                    // the text stays unset and the mnemonic keeps its defaults
                    showMnemonic = current != '\0';
                    break buildText;
                }
                if (current == '&') {
                    if (++i == s.length()) {
                        break;
                    }
                    if (!haveMnemonic && s.charAt(i) != '&') {
                        haveMnemonic = true;
                        mnemonic = s.charAt(i);
                        mnemonicIndex = sb.length();
                    }
                }
                sb.append(s.charAt(i));
            }
            label.setText(sb.toString());
            showMnemonic = haveMnemonic;
        }
        if (showMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
    
    private void setButtonText(final AbstractButton abstractButton, final String s) {
        final boolean flag = RunnerState.flag;
        final StringBuffer sb = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        boolean showMnemonic;
    buildText:
        {
            for (int i = 0; i < s.length(); ++i) {
                final char current = s.charAt(i);
                if (flag) {
                    // the text stays unset and the mnemonic keeps its defaults
                    showMnemonic = current != '\0';
                    break buildText;
                }
                if (current == '&') {
                    if (++i == s.length()) {
                        break;
                    }
                    if (!haveMnemonic && s.charAt(i) != '&') {
                        haveMnemonic = true;
                        mnemonic = s.charAt(i);
                        mnemonicIndex = sb.length();
                    }
                }
                sb.append(s.charAt(i));
            }
            abstractButton.setText(sb.toString());
            showMnemonic = haveMnemonic;
        }
        if (showMnemonic) {
            abstractButton.setMnemonic(mnemonic);
            abstractButton.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
    
    private static final String[] strings;
    
    // Encoded string constants, decoded once when the class is loaded
    static {
        strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        int i = 0;
        // the first character is decoded before the length is checked
        do {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
