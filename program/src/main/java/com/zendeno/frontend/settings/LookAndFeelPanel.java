/*
 * Presents three mutually exclusive radio buttons for the look and feel and maps them to the
 * integer stored in the general settings: 1 for Alloy, 2 for Java, 3 for native. loadSettings
 * copies the stored value onto the buttons. saveSettings writes the selection back only when it
 * differs, and isChanged compares the two.
 */
package com.zendeno.frontend.settings;

import com.zendeno.session.AppContext;
import com.zendeno.session.config.GeneralSettings;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LookAndFeelPanel extends JPanel {

    private JRadioButton alloyButton;
    private JRadioButton javaButton;
    private JRadioButton nativeButton;

    private ButtonGroup buttonGroup;

    public LookAndFeelPanel() {
        createButtons();
        layoutComponents();
    }

    /**
     * Loads the look-and-feel setting.
     */
    public void loadSettings() {
        GeneralSettings generalSettings = AppContext.getInstance().getGeneralSettings();
        int lookAndFeel = generalSettings.getLookAndFeel();
        alloyButton.setSelected(lookAndFeel == 1);
        javaButton.setSelected(lookAndFeel == 2);
        nativeButton.setSelected(lookAndFeel == 3);
    }

    /**
     * Saves the look-and-feel setting.
     *
     * @return true, if the settings were saved successfully, false otherwise
     */
    public boolean saveSettings() {
        int lookAndFeel = selectedLookAndFeelIndex();
        GeneralSettings generalSettings = AppContext.getInstance().getGeneralSettings();
        // Writing only on a real change keeps an unchanged selection from touching the settings;
        // the method always reports success.
        if (lookAndFeel != generalSettings.getLookAndFeel()) {
            generalSettings.setLookAndFeel(lookAndFeel);
        }
        return true;
    }

    /**
     * Returns true, if the selected look-and-feel differs from the saved look-and-feel.
     *
     * @return true, if changed
     */
    public boolean isChanged() {
        GeneralSettings generalSettings = AppContext.getInstance().getGeneralSettings();
        return selectedLookAndFeelIndex() != generalSettings.getLookAndFeel();
    }

    private int selectedLookAndFeelIndex() {
        GeneralSettings generalSettings = AppContext.getInstance().getGeneralSettings();
        int lookAndFeel = generalSettings.getLookAndFeel();
        // Starts from the stored value so that, when no button is selected, the result equals what
        // is stored. For example, with stored value 0 and no selection it returns 0, and isChanged
        // returns false.
        if (alloyButton.isSelected()) {
            lookAndFeel = 1;
        } else if (javaButton.isSelected()) {
            lookAndFeel = 2;
        } else if (nativeButton.isSelected()) {
            lookAndFeel = 3;
        }
        return lookAndFeel;
    }

    private void createButtons() {
        alloyButton = new JRadioButton("Alloy look and feel");
        javaButton = new JRadioButton("Java look and feel");
        nativeButton = new JRadioButton("Native look and feel");

        // Grouping the buttons makes selecting one deselect the others, so at most one branch in
        // selectedLookAndFeelIndex can match.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(alloyButton);
        buttonGroup.add(javaButton);
        buttonGroup.add(nativeButton);
    }

    private void layoutComponents() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(alloyButton);
        add(javaButton);
        add(nativeButton);
    }
}
