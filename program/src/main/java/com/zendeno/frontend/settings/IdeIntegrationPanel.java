/*
 * Builds a panel where the user picks an IDE from a fixed list of labels and presses Integrate to
 * run the matching integrator. The combo box holds the label constants from IDE_NAMES. Both the
 * enable logic and the dispatch in integrateSelectedIde compare the selected item to those
 * constants by reference. The combo box and the button both report to the single actionPerformed,
 * which either toggles the button or runs the integration under a wait cursor on the parent
 * component. After an integration attempt isIntegrated reports true, and a run that completes ends
 * by saving the application context.
 */
package com.zendeno.frontend.settings;

import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.ide.integration.EclipseIntegrator;
import com.zendeno.frontend.ide.integration.IdeIntegrator;
import com.zendeno.frontend.ide.integration.IntelliJIntegration;
import com.zendeno.frontend.ide.integration.JDeveloperIntegration;
import com.zendeno.frontend.ide.integration.NetBeansIntegration;
import com.zendeno.session.AppContext;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class IdeIntegrationPanel extends JPanel implements ActionListener {

    private static final String NONE_ITEM = "[Select an IDE]";

    private static final String NETBEANS_6 = "NetBeans IDE 6.x";
    private static final String NETBEANS_7 = "NetBeans IDE 7.x";
    private static final String NETBEANS_8 = "NetBeans IDE 8.x";

    private static final String ECLIPSE_33 = "Eclipse 3.3";
    private static final String ECLIPSE_34 = "Eclipse 3.4";
    private static final String ECLIPSE_35 = "Eclipse 3.5";
    private static final String ECLIPSE_36 = "Eclipse 3.6";
    private static final String ECLIPSE_37 = "Eclipse 3.7";
    private static final String ECLIPSE_42 = "Eclipse 4.2";
    private static final String ECLIPSE_43 = "Eclipse 4.3";
    private static final String ECLIPSE_44 = "Eclipse 4.4";
    private static final String ECLIPSE_45 = "Eclipse 4.5";
    private static final String ECLIPSE_46 = "Eclipse 4.6";

    private static final String INTELLIJ_13 = "IntelliJ IDEA 13.x";
    private static final String INTELLIJ_14 = "IntelliJ IDEA 14.x";
    private static final String INTELLIJ_15 = "IntelliJ IDEA 15.x";
    private static final String INTELLIJ_2016 = "IntelliJ IDEA 2016";

    private static final String JDEVELOPER_10 = "Oracle JDeveloper 10.1.3";
    private static final String JDEVELOPER_11 = "Oracle JDeveloper 11g";

    public static final String DESCRIPTION =
            "To integrate ZendeNo with an IDE, choose the target IDE and click on " +
            "\"Integrate\" below.\n";

    /**
     * Sets the order of entries in the combo box: the placeholder first, then each IDE family from
     * newest to oldest release. Every label other than the placeholder needs a branch in
     * integrateSelectedIde, or selecting it throws.
     */
    private static final String[] IDE_NAMES = {
            NONE_ITEM,
            INTELLIJ_2016,
            INTELLIJ_15,
            INTELLIJ_14,
            INTELLIJ_13,
            ECLIPSE_46,
            ECLIPSE_45,
            ECLIPSE_44,
            ECLIPSE_43,
            ECLIPSE_42,
            ECLIPSE_37,
            ECLIPSE_36,
            ECLIPSE_35,
            ECLIPSE_34,
            ECLIPSE_33,
            NETBEANS_8,
            NETBEANS_7,
            NETBEANS_6,
            JDEVELOPER_11,
            JDEVELOPER_10
    };

    /**
     * The component for the panel.
     */
    private Component parentComponent;

    private JButton integrateButton;

    /**
     * The IDE combo box.
     */
    private JComboBox<String> ideComboBox;

    /**
     * The text block at the top of the panel.
     */
    private HintLabel infoLabel;

    /**
     * Set once the Integrate button has been pressed and never cleared, so it stays true for the
     * life of the panel.
     */
    private boolean integrated;

    /**
     * Creates an IDE integration panel for the given parent window.
     *
     * @param parentComponent the parent component
     */
    public IdeIntegrationPanel(Component parentComponent) {
        // The parent receives the wait cursor during integration and is handed to the integrator
        // in attachTo, so it must not be null.
        this.parentComponent = parentComponent;
        createComponents();
        layoutComponents();
        addListeners();
    }

    public boolean isNoIdeSelected() {
        // Reference comparison works because the combo box stores the very NONE_ITEM constant
        // passed in through IDE_NAMES.
        return ideComboBox.getSelectedItem() == NONE_ITEM;
    }

    public boolean isIntegrated() {
        return integrated;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == integrateButton) {
            // The cursor is restored in the finally block, so a failing integration does not leave
            // the parent showing the wait cursor.
            parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                integrateSelectedIde();
            } finally {
                integrated = true;
                parentComponent.setCursor(Cursor.getDefaultCursor());
            }
        } else if (source == ideComboBox) {
            // The button starts disabled and is enabled only while an actual IDE, not the
            // placeholder, is selected.
            integrateButton.setEnabled(ideComboBox.getSelectedItem() != NONE_ITEM);
        }
    }

    protected void onIntegrated() {
    }

    public boolean isReady() {
        return true;
    }

    private void createComponents() {
        integrateButton = new JButton("Integrate");
        ideComboBox = new JComboBox<String>(IDE_NAMES);
        // 25 rows exceed the 20 entries of IDE_NAMES, so the whole list drops down without a
        // scroll bar.
        ideComboBox.setMaximumRowCount(25);
        integrateButton.setEnabled(false);
        infoLabel = new HintLabel();
        infoLabel.setText(DESCRIPTION);
    }

    private void layoutComponents() {
        setLayout(new MigLayout("insets 0, wrap", "[grow]", "[][]"));
        add(infoLabel, "growx");
        add(ideComboBox, "growx");
        add(integrateButton);
    }

    private void addListeners() {
        ideComboBox.addActionListener(this);
        integrateButton.addActionListener(this);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // invalidate label for correct prefSize in scrollPane!
                infoLabel.invalidate();
                // Revalidating the panel after the label was invalidated makes the layout ask the
                // label for a fresh preferred size at the new width, so its text rewraps.
                IdeIntegrationPanel.this.validate();
            }
        });
    }

    /**
     * Contains the action code that is performed when the user clicks the "Integrate" button.
     */
    private void integrateSelectedIde() {
        java.lang.String selectedItem = (String)ideComboBox.getSelectedItem();
        // Guards the case where the method is reached with the placeholder selected; nothing is
        // attached or saved then.
        if (selectedItem == NONE_ITEM) {
            return;
        }

        IdeIntegrator ideIntegrator;
        // Each label maps to one integrator class plus an integer argument; for example, choosing
        // "Eclipse 4.4" builds EclipseIntegrator(14). Labels are matched by reference, so a
        // separate string with equal text would fall through to the exception.
        if (selectedItem == NETBEANS_6) {
            ideIntegrator = new NetBeansIntegration(1);
        } else if (selectedItem == NETBEANS_7) {
            ideIntegrator = new NetBeansIntegration(2);
        } else if (selectedItem == NETBEANS_8) {
            ideIntegrator = new NetBeansIntegration(3);
        } else if (selectedItem == ECLIPSE_33) {
            ideIntegrator = new EclipseIntegrator(6);
        } else if (selectedItem == ECLIPSE_34) {
            ideIntegrator = new EclipseIntegrator(8);
        } else if (selectedItem == ECLIPSE_35) {
            ideIntegrator = new EclipseIntegrator(9);
        } else if (selectedItem == ECLIPSE_36) {
            ideIntegrator = new EclipseIntegrator(10);
        } else if (selectedItem == ECLIPSE_37) {
            ideIntegrator = new EclipseIntegrator(11);
        } else if (selectedItem == ECLIPSE_42) {
            ideIntegrator = new EclipseIntegrator(12);
        } else if (selectedItem == ECLIPSE_43) {
            ideIntegrator = new EclipseIntegrator(13);
        } else if (selectedItem == ECLIPSE_44) {
            ideIntegrator = new EclipseIntegrator(14);
        } else if (selectedItem == ECLIPSE_45) {
            ideIntegrator = new EclipseIntegrator(15);
        } else if (selectedItem == ECLIPSE_46) {
            ideIntegrator = new EclipseIntegrator(16);
        } else if (selectedItem == INTELLIJ_13) {
            ideIntegrator = new IntelliJIntegration(8);
        } else if (selectedItem == INTELLIJ_14) {
            ideIntegrator = new IntelliJIntegration(9);
        } else if (selectedItem == INTELLIJ_15) {
            ideIntegrator = new IntelliJIntegration(10);
        } else if (selectedItem == INTELLIJ_2016) {
            ideIntegrator = new IntelliJIntegration(11);
        } else if (selectedItem == JDEVELOPER_10) {
            ideIntegrator = new JDeveloperIntegration(1);
        } else if (selectedItem == JDEVELOPER_11) {
            ideIntegrator = new JDeveloperIntegration(2);
        } else {
            // Reached only by a combo item without a branch above, which happens if IDE_NAMES
            // gains a label with no matching case.
            throw new RuntimeException("unknown IDE");
        }

        // Attaches, then flushes the integrator's preferences, then persists the application
        // context. An exception in any step skips the steps after it.
        ideIntegrator.attachTo(parentComponent);
        ideIntegrator.flushPreferences();
        AppContext.getInstance().save();
    }
}
