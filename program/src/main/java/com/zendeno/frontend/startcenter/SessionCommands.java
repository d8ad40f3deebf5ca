/*
 * Editable list of saved session configurations, shown inside a SessionListPanel, with the base
 * list's buttons plus two extra actions. Most edits go straight to the AppContext through
 * persistSessions. Removals and moves also set needsReload, which reloadIfNeeded acts on when the
 * dialog is hidden, and setItems clears it. A selection change enables the two extra actions only
 * for a single selection and makes the parent panel recheck its open state.
 */
package com.zendeno.frontend.startcenter;

import com.welneria.framework.gui.KeyBindings;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.list.SwingItemList;
import com.welneria.framework.gui.list.BaseListCellRenderer;
import com.welneria.framework.naming.UniqueNamer;
import com.zendeno.frontend.startcenter.actions.CopySessionAction;
import com.zendeno.frontend.startcenter.actions.StartSessionAction;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;

import java.awt.Dimension;
import java.util.List;

public class SessionCommands extends SwingItemList<SessionConfig>
{
  private static final Dimension PREFERRED_SIZE = new Dimension(300, 210);

  private CopySessionAction newAction;
  private StartSessionAction copyAction;
  /**
   * Set by removals and moves and cleared by setItems; reloadIfNeeded saves the list only while
   * this is true.
   */
  private boolean needsReload = false;

  public SessionCommands(SessionListPanel dialog)
  {
    super(dialog);

    setPreferredSize(PREFERRED_SIZE);
  }

  @Override
  public void setItems(List<? extends SessionConfig> items)
  {
    super.setItems(items);

    needsReload = false;
  }

  public void reloadIfNeeded()
  {
    if (needsReload) {
      persistSessions();
    }
  }

  /**
   * Returns a session only when exactly one item is selected; no selection or several give null,
   * which keeps Open disabled.
   */
  public SessionConfig getSelectedSession()
  {
    int[] selectedIndices = getSelectedIndices();
    if (selectedIndices.length == 1) {
      return getItems().get(selectedIndices[0]);
    }
    return null;
  }

  @Override
  protected void notifySelectionChanged()
  {
    super.notifySelectionChanged();

    boolean single = getSelectedIndices().length == 1;
    newAction.setEnabled(single);
    copyAction.setEnabled(single);
    // Passing false means the panel fires its property change only if the open state actually
    // changed.
    getDialog().updateOpenEnabled(false);
  }

  @Override
  public String getItemName(boolean plural)
  {
    return plural ? "sessions" : "session";
  }

  @Override
  protected void createActions()
  {
    super.createActions();

    newAction = new CopySessionAction(this);
    copyAction = new StartSessionAction(this);
  }

  @Override
  protected void bindKeys()
  {
    super.bindKeys();

    KeyBindings.bindAction(1, this, newAction);
  }

  @Override
  protected void addMenuActions(MenuBuilder builder)
  {
    super.addMenuActions(builder);

    builder.addAction(newAction, MenuBuilder.DEFAULT);
  }

  @Override
  protected void layoutButtons(MenuBuilder layoutBuilder)
  {
    layoutBuilder.add(getAddButton(), MenuBuilder.DEFAULT);

    layoutBuilder.add(newAction, MenuBuilder.DEFAULT);

    layoutBuilder.add(getRemoveButton(), MenuBuilder.DEFAULT);
    layoutBuilder.addSeparator(MenuBuilder.DEFAULT);
    layoutBuilder.add(getMoveUpButton(), MenuBuilder.DEFAULT);
    layoutBuilder.add(getMoveDownButton(), MenuBuilder.DEFAULT);
    layoutBuilder.addSeparator(MenuBuilder.DEFAULT);

    layoutBuilder.add(copyAction, MenuBuilder.DEFAULT);
  }

  @Override
  protected BaseListCellRenderer createCellRenderer()
  {
    return new SessionCellRenderer();
  }

  @Override
  protected boolean isSortable()
  {
    // Entries keep their saved order, which the move buttons change.
    return false;
  }

  @Override
  protected boolean isMultiSelection()
  {
    return true;
  }

  @Override
  protected void fireChanged()
  {
    super.fireChanged();

    // Every change reported through the base list is saved to the application context at once.
    persistSessions();
  }

  @Override
  protected void onEdit()
  {
    int[] selectedIndices = getSelectedIndices();
    if (selectedIndices.length != 1) return;;

    SessionConfig session = getItems().get(selectedIndices[0]);

    setSelectedItem(session);

    // Edits go through the parent's configuration dialog, which commits them into the session
    // unless canceled.
    getDialog().confirmSave(session);

    // Gives focus back to the list once the configuration dialog has closed.
    focusList();
  }

  @Override
  protected void removeSelectedItems()
  {
    needsReload = true;

    super.removeSelectedItems();
  }

  @Override
  protected void moveSelected()
  {
    needsReload = true;

    super.moveSelected();
  }

  @Override
  protected void onItemActivated()
  {
    if (getSelectedIndices().length == 1) {
      // Activating with several items selected does nothing, since only one session can be opened.
      openSelected();
    }
  }

  public void openSelected()
  {
    getDialog().fireOpen();
  }

  /**
   * Inserts a copy of the single selected session under a unique name, selects it and saves the
   * list; does nothing unless exactly one item is selected.
   */
  public void copySession()
  {
    int[] selectedIndices = getSelectedIndices();
    if (selectedIndices.length != 1) return;

    SessionConfig session = getItems().get(selectedIndices[0]);
    SessionConfig copy = new SessionConfig();
    copy.reset();
    // keep the id of the new session while taking over the source configuration
    String name = copy.getId();
    copy.applyConfiguration(session.getConfiguration());
    copy.setId(name);

    // The name becomes "Copy of " plus the copied name, changed by UniqueNamer if it clashes with
    // a name among the current items.
    UniqueNamer.assignUniqueName("Copy of " + copy.getName(), copy, getItems());

    addItem(copy);

    setSelectedItem(copy);

    persistSessions();
  }

  private void persistSessions()
  {
    AppContext appContext = AppContext.getInstance();
    // Replaces the context's sessions with the current items, then saves the whole context.
    appContext.setSessions(getItemsCopy());
    appContext.save();
  }

  private SessionListPanel getDialog()
  {
    // Relies on the parent component being the SessionListPanel passed to the constructor.
    return (SessionListPanel)getParentComponent();
  }
}
