/*
 * Provides a settings section for the install4j automatic update schedule, plus a button that runs
 * an update check at once. onFocus selects the schedule currently registered, applySettings
 * registers the combo box's choice, and the button hands off to UpdateCheckAction.
 */
package com.zendeno.frontend.settings;

import com.welneria.framework.gui.Section;
import com.welneria.framework.gui.HintLabel;
import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.zendeno.frontend.actions.update.UpdateCheckAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class UpdateSettingsPanel extends Section implements ActionListener {
    private JComboBox<UpdateSchedule> scheduleCombo;
    private JButton checkNowButton;

    public UpdateSettingsPanel(IdeIntegrationsDialog host) {
        super(host);
        init();
    }

    private void init() {
        createComponents();
        layoutComponents();
        addListeners();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == checkNowButton) {
            openUpdateCheck();
        }
    }

    @Override
    public void onFocus() {
        // Any exception or a null result from the registry falls back to NEVER, so the combo box
        // always shows a concrete schedule.
        UpdateSchedule updateSchedule = null;
        try {
            updateSchedule = UpdateScheduleRegistry.getUpdateSchedule();
        } catch (Exception ingore) {}
        if (updateSchedule == null) {
            updateSchedule = UpdateSchedule.NEVER;
        }
        scheduleCombo.setSelectedItem(updateSchedule);
    }

    @Override
    public boolean applySettings() {
        UpdateScheduleRegistry.setUpdateSchedule(
                (UpdateSchedule)scheduleCombo.getSelectedItem());
        return true;
    }

    private void createComponents() {
        // Offers every UpdateSchedule constant, so whatever onFocus selects is present in the
        // list.
        scheduleCombo = new JComboBox<UpdateSchedule>(UpdateSchedule.values());
        checkNowButton = new JButton("Check Now");
    }

    private void addListeners() {
        checkNowButton.addActionListener(this);
    }

    private void layoutComponents() {
        setLayout(new MigLayout("wrap", "[grow]", "[]para[]para[]"));
        add(new HintLabel("ZendeNo can check for updated versions of itself automatically. " +
                "The check will be performed in the background and you will only be notified if a new version is available."),
                "spanx, growx");
        // "split" puts the label and the combo box in one cell so they share a row, and "wrap"
        // moves the button below them.
        add(new JLabel("Check for updates:"), "split");
        add(scheduleCombo, "wrap");
        add(checkNowButton);
    }

    private void openUpdateCheck() {
        // A synthetic event with id 0 and no command triggers the action, which is built with the
        // section's host.
        new UpdateCheckAction(getHost()).actionPerformed(new ActionEvent(this, 0, null));
    }
}
