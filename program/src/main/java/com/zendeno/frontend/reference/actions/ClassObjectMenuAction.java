/*
 * Menu action that runs one of two selection actions of a references panel and then selects the
 * resulting set in the application. A boolean mode picks the action: true picks the panel's
 * cumulated action and false picks its outgoing action, and the mode also sets the action's Name
 * to match. Menu items made by createMenuItem are kept so that their shorter labels can be
 * refreshed. When the action is disabled, a listener resets the mode to false and relabels every
 * kept item.
 */
package com.zendeno.frontend.reference.actions;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.util.ElementList;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.references.AbstractReferencesPanel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

public class ClassObjectMenuAction extends BaseAction
{
    private AbstractReferencesPanel view;
    private boolean classMode;
    /**
     * Every item made by createMenuItem, kept so the disable listener can relabel them;
     * setClassMode on its own changes only the action's Name, not their text.
     */
    private ElementList<JMenuItem> menuItems = new ElementList<>();


    public ClassObjectMenuAction(AbstractReferencesPanel panel)
    {
        this.view = panel;
        putValue("SmallIcon", FrontendUi.emptyIcon);

        setClassMode(false);

        // Falls back to the plain class object mode whenever the action gets disabled
        addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent propertyChangeEvent)
            {
                // Reacts only when the enabled property turns false; enabling the action changes
                // neither the mode nor the labels.
                if (propertyChangeEvent.getPropertyName().equals("enabled") &&
                        !ClassObjectMenuAction.this.isEnabled())
                {
                    ClassObjectMenuAction.this.setClassMode(false);
                    for (JMenuItem jMenuItem : ClassObjectMenuAction.this.menuItems)
                    {
                        ClassObjectMenuAction.this.updateText(jMenuItem);
                    }
                }
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        // Locks on the application, so the delegated run and the selectSet that reads its result
        // do not interleave with other code synchronized on the same object.
        synchronized (this.view.getApplication())
        {
            // A fresh event with this action as source, id 0 and no command; the original event is
            // not passed on.
            ActionEvent actionEvent2 = new ActionEvent(this, 0, null);
            getActiveAction().actionPerformed(actionEvent2);

            // Read after the delegated action has run, so the set selected is the latest one in
            // the session's selection model at that point.
            this.view.getApplication().selectSet(this.view.getSession().getSelectionModel().getLatestSet());
        }
    }


    private SelectionAction getActiveAction()
    {
        if (this.classMode)
        {
            return this.view.getCumulatedAction();
        }
        else
        {
            return this.view.getOutgoingAction();
        }
    }

    public void setClassMode(boolean classMode)
    {
        this.classMode = classMode;
        if (classMode)
        {
            putValue("Name", "Use Instances of Selected java.lang.Class Objects");
        }
        else
        {
            putValue("Name", "Use Selected java.lang.Class Objects");
        }
    }

    public JMenuItem createMenuItem()
    {
        JMenuItem jMenuItem = new JMenuItem(this);
        updateText(jMenuItem);
        // JMenuItem(Action) takes the action's SmallIcon, which is the empty icon set in the
        // constructor; clearing it shows the item with no icon at all.
        jMenuItem.setIcon(null);
        this.menuItems.add(jMenuItem);
        return jMenuItem;
    }

    private void updateText(JMenuItem jMenuItem)
    {
        jMenuItem.setText(this.classMode ? "Instances of Selected java.lang.Class Objects" : "Selected java.lang.Class Objects");
    }
}
