/*
 * Shows a dialog that lets the user bring back messages that were hidden earlier. Each time the
 * dialog becomes visible, it gathers the general settings' hidden messages that are not yet shown
 * into a checkbox list. On OK, every checked message is marked shown and the whole application
 * context is saved. The list widget and its scroll pane are created once, while the list model is
 * rebuilt on every show.
 */
package com.zendeno.frontend.settings;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.tree.CheckableListModel;
import com.jidesoft.swing.CheckBoxList;
import com.zendeno.session.AppContext;
import com.zendeno.session.config.GeneralSettings;
import com.zendeno.session.config.HiddenMessage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class HiddenMessagesPanel extends ConfigurableDialog {
    private static final String SETTINGS_KEY = "zendeno.generalSettings.misc";

    private CheckBoxList hiddenMessageList;
    private JScrollPane listScrollPane;
    /**
     * Rebuilt by populateList on each show. It stays null until the dialog is first shown, and
     * onOk reads it, so OK only works after setVisible(true).
     */
    private CheckableListModel<HiddenMessage> hiddenMessageModel;

    public HiddenMessagesPanel(CustomDialog parent) {
        super(parent);
        initialize();
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    @Override
    protected String getDialogTitle() {
        return "Show Hidden Messages";
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        hiddenMessageList = new CheckBoxList();
        listScrollPane = new JScrollPane(hiddenMessageList);
    }

    @Override
    protected JComponent createContentPanel() {
        JPanel panel = new JPanel(new MigLayout("wrap", "[grow]", "[][grow]"));
        panel.add(new JLabel("Show selected hidden messages in the future:"));
        panel.add(listScrollPane, "grow");
        return panel;
    }

    @Override
    protected int getPreferredWidth() {
        return 400;
    }

    @Override
    protected int getPreferredHeight() {
        return 300;
    }

    @Override
    protected void onOk() {
        super.onOk();
        // Only checked items change; unchecked messages keep their hidden state, and the save
        // below persists the new flags.
        for (HiddenMessage m : hiddenMessageModel.getSelectedItems()) {
            m.setShown(true);
        }
        AppContext.getInstance().save();
    }

    @Override
    public void setVisible(boolean show) {
        // Refilling before the superclass shows the dialog means messages marked shown since the
        // last opening no longer appear.
        if (show) {
            populateList();
        }
        super.setVisible(show);
    }

    private void populateList() {
        AppContext appContext = AppContext.getInstance();
        GeneralSettings generalSettings = appContext.getGeneralSettings();
        List<HiddenMessage> messageList = new ArrayList<>();
        for (HiddenMessage value : generalSettings.getHiddenMessages().values()) {
            if (!value.isShown()) {
                messageList.add(value);
            }
        }

        // The model wraps a fresh list of only the messages whose isShown() is false. If none
        // remain, the list is simply empty.
        hiddenMessageModel = new CheckableListModel<>(messageList, hiddenMessageList);
        hiddenMessageList.setModel(hiddenMessageModel);
    }
}
