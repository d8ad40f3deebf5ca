package com.zendeno.frontend.integration.wizard;

import com.welneria.framework.gui.HintLabel;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.types.SessionType;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.integration.wizard.WizardContext;
import com.zendeno.frontend.integration.wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard page for picking an existing local application session to convert; the chosen session
 * itself is left unchanged.
 */
public class LocalSessionPage extends WizardPage {

    private static final String PAGE_NAME = LocalSessionPage.class.getName();
    private JComboBox<SessionConfig> sessionCombo;

    public LocalSessionPage(WizardContext ctx) {
        super(ctx, PAGE_NAME);
        buildPage();
    }

    public SessionConfig getSelectedSession() {
        return (SessionConfig) sessionCombo.getSelectedItem();
    }

    @Override
    public String getLabel() {
        return "Select local session";
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == nextButton) {
            // The combo box is empty when no application sessions exist, so the selection can be
            // null and Next must be refused in that case.
            if (sessionCombo.getSelectedItem() != null) {
                super.actionPerformed(event);
            } else {
                FrontendUi.showMessage(getContext(), "Please select a local session.", null, 0);
                sessionCombo.requestFocus();
            }
        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    protected void initControls() {
        super.initControls();

        // Only sessions of type APPLICATION are offered; sessions of every other type are filtered
        // out of the model.
        List<SessionConfig> sessions = AppContext.getInstance().getSessions();
        DefaultComboBoxModel<SessionConfig> model = new DefaultComboBoxModel<SessionConfig>();
        for (SessionConfig session: sessions) {
            if (session.getSessionType() == SessionType.APPLICATION) {
                model.addElement(session);
            }
        }
        sessionCombo = new JComboBox<SessionConfig>(model);

        // This page has no use for the base page's extra component, so it is hidden.
        extraComponent.setVisible(false);
    }

    @Override
    public JPanel createPanel() {
        JPanel content = new JPanel(new MigLayout("insets 0, wrap", "[][grow]", "[]para"));

        content.add(new HintLabel("Please select the local session that should be converted below."), "spanx, growx");
        content.add(new JLabel("Local session: "));
        content.add(sessionCombo, "growx");
        content.add(new HintLabel("The selected session will not be modified."), "spanx, growx");
        return content;
    }

    @Override
    protected String getDescription() {
        return "Select local session to be converted";
    }
}
