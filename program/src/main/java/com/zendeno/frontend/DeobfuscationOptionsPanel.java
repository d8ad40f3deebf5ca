package com.zendeno.frontend;

import com.welneria.framework.gui.RecentItems;
import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.DialogUtils;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.TypedComboBox;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.deobfuscation.DeobfuscationSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DeobfuscationOptionsPanel extends ConfigurableDialog {
    private static final int width = 430;

    private JComboBox<String> mappingFileBox;
    private JButton browseButton;
    private TypedComboBox<DeobfuscationMode> obfuscatorTypeBox;

    public DeobfuscationOptionsPanel(FrontendWindow wnd) {
        super(wnd.getFrame());
        initDialog();
    }

    /**
     * Returns null when the dialog was canceled. With mode NONE the mapping file is null whatever
     * the combo holds; otherwise the combo text becomes the File, and performOk has already
     * rejected an empty name on the OK path.
     */
    public DeobfuscationSettings getOptions() {
        if (isCanceled()) return null;
        File mappingFile = obfuscatorTypeBox.getSelectedValue() == DeobfuscationMode.NONE ? null : new File((String) mappingFileBox.getSelectedItem());
        return new DeobfuscationSettings(obfuscatorTypeBox.getSelectedValue(), mappingFile);
    }

    protected String getDialogTitle() {
        return "Deobfuscation Options";
    }

    protected String getSettingsKey() {
        return null;
    }

    protected void createComponents() {
        super.createComponents();

        obfuscatorTypeBox = new TypedComboBox<DeobfuscationMode>(DeobfuscationMode.values());
        // getMappingSettings makes a new lookup on each call, but always for the same key, so this
        // combo and the addItem in performOk use one list.
        mappingFileBox = getMappingSettings().createComboBox();
        browseButton = DialogUtils.createBrowseButton();

        // Called once here so the mapping combo starts in the state that matches the mode box's
        // initial selection, before any selection event fires.
        updateMappingEnabled();
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        obfuscatorTypeBox.addSelectionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateMappingEnabled();
            }
        });
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseMappingFile();
            }
        });
    }

    private void updateMappingEnabled() {
        boolean enabled = obfuscatorTypeBox.getSelectedValue() != DeobfuscationMode.NONE;
        mappingFileBox.setEnabled(enabled);
    }

    protected JComponent createContent() {
        JPanel cnt = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]"));

        cnt.add(buildDeobfuscationPanel());

        return cnt;
    }

    private JPanel buildDeobfuscationPanel() {
        JPanel p = SwingStyles.createTitledPanel("Deobfuscation");
        p.setLayout(new MigLayout("insets 0, wrap", "[][grow]", "[][]"));

        p.add(SwingStyles.bindEnabled(new JLabel("Obfuscator type:"), obfuscatorTypeBox));
        p.add(obfuscatorTypeBox);
        p.add(SwingStyles.bindEnabled(new JLabel("Mapping file:"), mappingFileBox));
        p.add(DialogUtils.wrapWithButton(mappingFileBox, SwingStyles.bindEnabled(browseButton, mappingFileBox)), "growx, wmin 100");

        return p;
    }

    protected int getPreferredWidth() {
        return width;
    }

    protected int getPreferredHeight() {
        return -1;
    }

    @Override
    protected void performOk() {
        // Validation runs only when a mapping file is needed; with mode NONE the dialog accepts
        // even an empty combo.
        if (obfuscatorTypeBox.getSelectedValue() != DeobfuscationMode.NONE) {
            String name = (String) mappingFileBox.getSelectedItem();
            if (name == null || name.isEmpty()) {
                // Returning without super.performOk keeps the dialog open so the user can supply
                // the file.
                FrontendUi.showMessage(this, "Please enter the mapping file", null, 2);
                return;
            }
            // Added to the recent list before closing, so the combo offers this name the next time
            // the dialog is built.
            getMappingSettings().addItem(name);
        }

        super.performOk();
    }

    // ------------------------------------------------------------------------
    // Utility methods
    // ------------------------------------------------------------------------

    private void browseMappingFile() {
        MultiFileChooser chooser = MultiFileChooser.self()
                .setTitle("Select mapping file");
        // If the chooser is dismissed, the combo keeps its previous text.
        if (chooser.show()) {
            mappingFileBox.setSelectedItem(chooser.getSingleFile().getPath());
        }
    }

    private RecentItems getMappingSettings() {
        return RecentItems.forKey("obfuscationFile");
    }
}
