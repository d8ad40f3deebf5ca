package com.zendeno.frontend.startcenter;

import com.welneria.framework.gui.SwingStyles;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.SessionConfig;
import com.zendeno.install.PathUtils;

import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base for the start-center tabs. Subclasses report through isOpenEnabled whether an "open" is
 * possible, and listeners learn of it through the openEnabled property change.
 */
abstract public class SessionPanel extends JPanel
{
  static final public String SESSION_OPEN_ENABLED_PROPERTY = "openEnabled";

  private DialogHost config;
  private ActionListener listener;
  private boolean lastEnabled = false;

  protected SessionPanel(DialogHost config, ActionListener listener)
  {
    this.config = config;
    this.listener = listener;
  }

  public abstract AttachType getPanelType();

  public void updateOpenEnabled(boolean force)
  {
    boolean open = isOpenEnabled();
    // When force is set, an event is sent even if the state is unchanged.
    if (force || open != lastEnabled) {
      // The old value is passed as !open, never as lastEnabled, so old and new always differ and
      // the forced event is not dropped as a no-op.
      firePropertyChange(SESSION_OPEN_ENABLED_PROPERTY, !open, open);
      lastEnabled = open;
    }
  }

  protected DialogHost getConfig()
  {
    return config;
  }

  public ActionListener getListener()
  {
    return listener;
  }

  protected boolean isOpenEnabled()
  {
    return false;
  }

  public void reset()
  {
    lastEnabled = false;
  }

  protected JButton createButton(Action action)
  {
    JButton button = new JButton(action);
    if (PathUtils.platformInfo.isMacOs()) {
      SwingStyles.resetButton(button);
    }
    // JButton(Action) takes its tooltip from the action's short description; clearing it here
    // removes that tooltip.
    button.setToolTipText(null);
    return button;
  }

  public void onStartAction(StartCenterAction action)
  {
  }

  /** What starting the tab's choice opens; the tab's type by default. */
  public AttachType getResult()
  {
    return getPanelType();
  }

  public SessionConfig getSelectedSession()
  {
    return getSession();
  }

  /** Whether the tab's current choice can be started. */
  public boolean isCurrentValid()
  {
    return isOpenEnabled();
  }

  /** The tab became the selected one of the start center, or another one did. */
  public void setActive(boolean active)
  {
    onActivate(active);
  }

  /** The start center shows the tab as its current one, or hides it. */
  public void setCurrentActive(boolean active)
  {
    onHide(!active);
  }

  /** Tells the listeners again whether the tab's choice can be started. */
  public void setBusy(boolean busy)
  {
    updateOpenEnabled(true);
  }

  /** Adds the tab's part of the dialog's extra panel. */
  public void addToPanel(JPanel panel)
  {
    addExtraPanel(panel);
  }

  /** Shows the part of the tab that offers what the start center was opened for. */
  public void selectByType(StartCenterTab tab)
  {
  }

  public void onActivate(boolean active)
  {
  }

  public boolean isAvailable()
  {
    return true;
  }

  public void addExtraPanel(JPanel extraPanel)
  {
  }

  public void onHide(boolean hidden)
  {
  }

  public SessionConfig getSession()
  {
    return null;
  }
}
