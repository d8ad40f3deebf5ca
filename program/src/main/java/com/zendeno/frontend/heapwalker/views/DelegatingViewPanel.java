/*
 * Heap walker panel that hands its table, models, actions, filter and refresh preparation to a
 * single view component made by the subclass's createView. createComponents creates the view, and
 * createContentPanel places it in the center of a border layout panel if it exists. setView
 * replaces the view later. A reset clears the view and loads it with no objects. The selection
 * states passed in are cast to SessionState for the view.
 */
package com.zendeno.frontend.heapwalker.views;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.table.ExpandableTreeTable;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.table.TreeTableModel2;
import com.zendeno.frontend.heapwalker.views.PanelState;
import com.zendeno.frontend.objectset.HeapWalkerHost;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.heapwalker.views.state.SessionState;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;

public abstract class DelegatingViewPanel<V extends ViewComponent> extends ObjectSetPanel
{
    private V view;
    private JPanel panel;

    public DelegatingViewPanel(HeapWalkerHost objectSetController)
    {
        super(objectSetController, true);
    }

    public void onReset(boolean initial)
    {
        super.onReset(initial);
        // After the base reset, the view is cleared and loaded again.
        reload();
    }

    public void reload()
    {
        view.clearData();
        // Loads with a null object array; the boolean that load returns sets whether use is
        // enabled.
        updateUseEnabled(getView().load((Object[])null));
    }

    public void onSelectionCleared(PanelState i)
    {
        super.onSelectionCleared(i);
        // The state must be a SessionState, or the cast throws.
        view.clearSelection((SessionState) i);
    }

    public void onSelectionChanged(PanelState i)
    {
        super.onSelectionChanged(i);
        view.applySelection((SessionState) i);
    }

    protected SortableTableModel getModel()
    {
        return view.getTableModel();
    }

    protected TreeTableModel2 getSortModel()
    {
        return view.getTreeTableModel();
    }

    protected JTable getTable()
    {
        return view.getTable();
    }

    protected ExpandableTreeTable getStatusModel()
    {
        return view.getTreeTable();
    }

    protected void setViewName(String name)
    {
        view.setViewName(name);
    }

    public JPanel getPanel()
    {
        return panel;
    }

    protected JPanel createContentPanel()
    {
        panel = new JPanel(new BorderLayout());
        panel.setBackground(getBackground());
        // The view can still be null here if the content panel is built before createComponents.
        if (view != null)
            panel.add(view, BorderLayout.CENTER);
        return panel;
    }

    protected void createComponents()
    {
        super.createComponents();
        view = createView();
        // The use button stays hidden for delegating panels.
        getUseButton().setVisible(false);
    }

    protected void layoutPanel()
    {
        super.layoutPanel();
    }

    protected void setView(V view)
    {
        this.view = view;
        // Removes only the first child that is a TableHost, so the old view leaves before the new
        // one takes the center.
        for (Component component : panel.getComponents())
        {
            if (component instanceof TableHost)
            {
                panel.remove(component);
                break;
            }
        }
        panel.add(view, BorderLayout.CENTER);
        view.updateView();
        panel.revalidate();
        panel.repaint();
    }

    protected abstract V createView();

    protected MenuBuilder getPrimaryActions()
    {
        return view.getPrimaryActionBar();
    }

    protected MenuBuilder getSecondaryActions()
    {
        return view.getSecondaryActionBar();
    }

    public FilterProvider getFilterProvider()
    {
        return view;
    }

    protected V getView()
    {
        return view;
    }

    public void onPreRefresh()
    {
        view.prepareRefresh();
    }
}
