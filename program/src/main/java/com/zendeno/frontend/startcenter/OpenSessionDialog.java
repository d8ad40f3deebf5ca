/*
 * Dialog that lets the user pick a saved session from a SessionListPanel and confirm it with an
 * "Open" button. The panel reports to this dialog in two ways. An action event from an activated
 * entry confirms the dialog. Property changes enable the OK button only while exactly one session
 * is selected. Showing the dialog refills the list from the saved sessions, and hiding it lets the
 * list save pending removals or moves.
 */
package com.zendeno.frontend.startcenter;

import com.welneria.framework.gui.ConfigurableDialog;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.SessionConfig;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;

public class OpenSessionDialog extends ConfigurableDialog
{
  private static final String HELP_KEY = "zendeno.sessions.openDialog";

  private static final int WIDTH  = 500;
  private static final int HEIGHT = 350;

  private FrontendWindow frontend;
  private SessionListPanel sessionPanel;

  public OpenSessionDialog(FrontendWindow frontend)
  {
    super(frontend.getFrame());

    this.frontend = frontend;

    init();
  }

  @Override
  protected String getHelpKey()
  {
    return HELP_KEY;
  }

  @Override
  protected String getDialogTitle()
  {
    return "Open Session";
  }

  @Override
  protected JComponent getMainComponent()
  {
    return sessionPanel;
  }

  public SessionConfig getSession()
  {
    return sessionPanel.getSession();
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    // The list panel fires an action when an entry is activated, and that confirms the dialog just
    // as pressing Open does.
    if (event.getSource() == sessionPanel) {
      confirm();
    }
    else {
      super.actionPerformed(event);
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    if (event.getSource() == sessionPanel
        && event.getPropertyName().equals(SessionPanel.SESSION_OPEN_ENABLED_PROPERTY)) {
      // The new value is the panel's open-enabled flag as a Boolean, so OK follows whether a
      // single session is selected.
      getOkButton().setEnabled((Boolean)event.getNewValue());
    }
    else {
      super.propertyChange(event);
    }
  }

  @Override
  public void setVisible(boolean visible)
  {
    // On show, the list is refilled and Open starts disabled until a session is picked; on hide,
    // pending list changes are written back.
    if (visible) {
      sessionPanel.reset();
      getOkButton().setEnabled(false);
    }
    else {
      sessionPanel.reloadSessions();
    }
    super.setVisible(visible);
  }

  @Override
  protected int getPreferredWidth()
  {
    return WIDTH;
  }

  @Override
  protected int getMinHeight()
  {
    return HEIGHT;
  }

  @Override
  protected void createComponents()
  {
    super.createComponents();

    // false means not inline, so the panel's layout drops its insets inside the dialog.
    sessionPanel = new SessionListPanel(frontend, this, false);

    getOkButton().setText("Open");
  }

  @Override
  protected void addListeners()
  {
    super.addListeners();
    sessionPanel.addPropertyChangeListener(this);
  }
}
