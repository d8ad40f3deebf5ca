/*
 * Shows the saved sessions through a SessionCommands list and reports the selection to its
 * listener. The open state is true exactly when one session is selected. Changes reach listeners
 * as a property change from the base class, and activating an entry sends an ActionEvent with this
 * panel as its source. The inline flag only changes the layout's insets.
 */
package com.zendeno.frontend.startcenter;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.config.SessionConfigDialog;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class SessionListPanel extends SessionPanel
{
  private static final String OPEN_DIALOG_KEY = "zendeno.sessions.openDialog";

  private SessionCommands sessionList;
  private boolean inline;

  public SessionListPanel(DialogHost config, ActionListener listener, boolean inline)
  {
    super(config, listener);

    this.inline = inline;

    createList();
    layoutComponents();
    // Fires nothing here: lastEnabled starts false and the list is still empty, so the open state
    // is also false.
    updateOpenEnabled(false);
  }

  @Override
  public void reset()
  {
    super.reset();

    // The list is filled only here from the saved sessions; the constructor leaves it empty.
    sessionList.setItems(AppContext.getInstance().getSessions());
  }

  @Override
  public SessionConfig getSession()
  {
    return sessionList.getSelectedSession();
  }

  public void reloadSessions()
  {
    sessionList.reloadIfNeeded();
  }

  public void setSession(SessionConfig session)
  {
    sessionList.setSelectedItem(session);
    sessionList.focusList();
  }

  /** Whether the session can be opened from the list: it is one of the saved sessions. */
  public boolean isOpenable(SessionConfig session)
  {
    return session != null && AppContext.getInstance().getSessions().contains(session);
  }

  public boolean confirmSave(SessionConfig session)
  {
    // The panel must sit inside a window, or window is null here; when that window is hidden, the
    // dialog is parented to its owner instead.
    Window window = SwingUtilities.getWindowAncestor(this);
    if (!window.isVisible()) {
      window = window.getOwner();
    }
    SessionConfigDialog dialog = SessionConfigDialog.create(window, getConfig());
    dialog.setSession(session);
    dialog.setVisible(true);

    // Only a confirmed dialog commits its edits into the session, and the return value tells the
    // caller which case occurred.
    boolean confirm = !dialog.isCanceled();
    if (confirm) {
      dialog.commit();
    }
    return confirm;
  }

  @Override
  public AttachType getPanelType()
  {
    return AttachType.TYPE_SESSION;
  }

  @Override
  protected boolean isOpenEnabled()
  {
    // sessionList is null until the constructor has run createList.
    return sessionList != null && sessionList.getSelectedSession() != null;
  }

  private void createList()
  {
    sessionList = new SessionCommands(this);
  }

  private void layoutComponents()
  {
    // Inline use keeps the default insets; otherwise "wrap, insets 0" removes them.
    setLayout(new MigLayout("wrap" + (inline ? "" : ", insets 0"), "[grow]", "[][grow]"));

    add(new JLabel("Available session configurations:"));
    add(sessionList, "grow");

    FrontendUi.enableComponentHelp(this, OPEN_DIALOG_KEY);
  }

  void fireOpen() {
    // The event's source is this panel, which OpenSessionDialog checks before it confirms.
    getListener().actionPerformed(new ActionEvent(this, 0, null));
  }
}
