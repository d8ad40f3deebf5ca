/*
 * Shows the biggest objects of the current object set in a BiggestObjectsView, with a display mode
 * combo. lastSizes keeps, for each display mode, the object set id whose nodes were last loaded,
 * with -1 meaning none. onObjectSetChanged loads again only when that id differs from the current
 * set's id. setNodes builds the tree model for a cache entry once and stores it in the entry, so
 * later calls reuse it. suppressEvents is raised while state is restored or the mode is reset, so
 * the combo listener does not reload.
 */
package com.zendeno.frontend.heapwalker.views;

import com.zendeno.frontend.views.heapwalker.panels.ComboBoxToolItem;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.options.DefaultOptionModel;
import com.welneria.framework.gui.options.OptionModel;
import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.base.view.mode.DisplayModel;
import com.zendeno.frontend.heapwalker.HeapWalkerCache;
import com.zendeno.frontend.heapwalker.views.PanelState;
import com.zendeno.frontend.objectset.HeapWalkerHost;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.heapwalker.views.panels.objects.biggest.BiggestObjectNode;
import com.zendeno.frontend.heap.biggest.BiggestTreeModel;
import com.zendeno.frontend.heap.biggest.BiggestObjectsView;
import com.zendeno.frontend.heapwalker.views.panels.objects.state.BiggestObjectsState;
import com.zendeno.frontend.settings2.HeapWalkerSettings.SettingsTab;
import com.zendeno.session.SessionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class HeapWalkerPresenter extends ObjectSetPanel
{
    public static final String BIGGEST_OBJECTS = "biggestObjects";
    private final static String VIEW_NAME = "zendeno.views.heapwalker.biggestObjects";

    private BiggestObjectsView objectsPanel;
    private DisplayModel sortCombo;
    /**
     * Maps each display mode to the object set id last loaded in it, or -1 when none is loaded.
     */
    private EnumMap<DisplayMode, Integer> lastSizes = new EnumMap<DisplayMode, Integer>(DisplayMode.class);
    private boolean suppressEvents;
    private JButton summaryButton;

    public HeapWalkerPresenter(HeapWalkerHost controller)
    {
        super(controller, true);

        // Every mode starts at -1, so the first change loads.
        for (DisplayMode mode : DisplayMode.values())
            lastSizes.put(mode, -1);
    }

    public String getViewId()
    {
        return VIEW_NAME;
    }

    public String getTitle()
    {
        return "Biggest Objects";
    }

    /** The objects choice is filled as the heap walker view refreshes: empty here. */
    protected OptionModel createObjectsModel()
    {
        return new DefaultOptionModel();
    }

    protected OptionModel createSizesModel()
    {
        return new DefaultOptionModel();
    }

    /** The biggest objects view applied its settings: its buttons changed, so the panel is laid out and drawn again. */
    public void refreshView()
    {
        revalidate();
        repaint();
    }

    protected ObjectSetAction getDefaultAction()
    {
        return getHeapWalker().getBiggestObjectsAction();
    }

    protected JPanel createContentPanel()
    {
        return objectsPanel;
    }

    protected Action getApplyAction()
    {
        return objectsPanel.getRootNode().getShowAction();
    }

    protected MenuBuilder getPrimaryActions()
    {
        return objectsPanel.getPrimaryActionBar();
    }

    protected MenuBuilder getSecondaryActions()
    {
        return objectsPanel.getSecondaryActionBar();
    }

    public FilterProvider getFilterProvider()
    {
        return objectsPanel;
    }

    protected JPopupMenu createUseMenu()
    {
        return objectsPanel.createPopupMenu();
    }

    public void setActionsEnabled(boolean enabled)
    {
        super.setActionsEnabled(enabled);
        objectsPanel.setControlsEnabled(enabled);
    }

    public DisplayModel showProgress()
    {
        // Returns the display mode combo, which currentMode reads.
        return sortCombo;
    }

    protected void addButtons(Box box)
    {
        box.add(new ComboBoxToolItem(sortCombo));
        box.add(Box.createHorizontalStrut(5));
        super.addButtons(box);

        // Each extra button is wrapped with a small left padding.
        box.add(new PaddedButtonPanel(objectsPanel.getLeadingButton()));
        box.add(new PaddedButtonPanel(objectsPanel.getTrailingButton()));
        box.add(new PaddedButtonPanel(objectsPanel.getViewAction().createButton(false)));
        box.add(new PaddedButtonPanel(summaryButton));
    }

    protected void createComponents()
    {
        sortCombo = SwingStyles.styled(new DisplayModel());
        objectsPanel = new BiggestObjectsView(this);
        summaryButton = objectsPanel.getSummaryAction().createButton(false);

        super.createComponents();

        getUseButton().setVisible(false);
    }

    protected void restoreUseAction()
    {
        super.restoreUseAction();

        sortCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                objectsPanel.updateTreeMode();
                // The summary button's parent is visible only in tree mode.
                summaryButton.getParent().setVisible(objectsPanel.getTreeMode() == DisplayMode.TREE);
                if (!suppressEvents)
                    onObjectSetChanged();
            }
        });
    }

    public PanelState getObjectSelection()
    {
        return new BiggestObjectsState();
    }

    public void onSelectionCleared(PanelState i)
    {
        super.onSelectionCleared(i);

        BiggestObjectsState state = (BiggestObjectsState) i;
        objectsPanel.saveState(state);
    }

    public void onSelectionChanged(PanelState i)
    {
        super.onSelectionChanged(i);

        if (i != null)
        {
            BiggestObjectsState state = (BiggestObjectsState) i;

            suppressEvents = true;
            // The finally block resets the flag even if restoring throws.
            try
            {
                objectsPanel.restoreState(state);
            }
            finally
            {
                suppressEvents = false;
            }

            // Records the current id for the restored mode, so the onObjectSetChanged below only
            // re-enables actions and restores the selection path, without loading.
            lastSizes.put(currentMode(), currentSize());
            setActionsEnabled(true);
        }

        objectsPanel.updateView();
        onObjectSetChanged();
    }

    private DisplayMode currentMode()
    {
        return showProgress().getDisplayMode();
    }

    public void showGeneralTab()
    {
        getWalkerView().getInspectionPanel().showTab(SettingsTab.BIGGEST_OBJECTS);
    }

    public void onFilterChanged(SessionEvent event)
    {
        super.onFilterChanged(event);
        objectsPanel.onFilterChanged(event);
    }

    public void onProgressTimeout(boolean aborted)
    {
        if (aborted)
            lastSizes.put(currentMode(), -1);

        onObjectSetChanged();
    }

    public void onObjectSetChanged()
    {
        // For example, with 4 stored for the mode and a current set id of 5, the nodes load. With
        // 5 stored, actions are re-enabled and the selection path restored. With -1 stored and a
        // current id of -1, nothing happens.
        if (lastSizes.get(currentMode()).intValue() != currentSize())
        {
            setNodes(getWalkerView().getCurrentView().loadBiggestObjects(sortCombo.getDisplayMode()));
        }
        else if (lastSizes.get(currentMode()).intValue() >= 0)
        {
            setActionsEnabled(true);
            objectsPanel.restoreSelectionPath();
        }
    }

    public void setNodes(HeapWalkerCache.BiggestObjectsResult entry)
    {
        BiggestTreeModel tree;
        if (entry != null)
        {
            tree = entry.tree;
            if (tree == null)
            {
                // Built only once per cache entry and kept in entry.tree.
                entry.tree = tree = new BiggestTreeModel(objectsPanel);

                tree.setTreeSettings(getHeapWalker().getContext().getPreferences().getTreeSettings());

                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getRoot();
                // Ends as the largest object size, which becomes the tree's maximum. For sizes 40,
                // 120 and 16 it is 120.
                long space = 0;
                List objects = entry.objects;

                // Objects are prepared before any node is created from them.
                getWalkerView().getCurrentView().prepareObjects(objects);

                for (HeapObject ho : (List<HeapObject>) objects)
                {
                    space = Math.max(space, ho.getSize());
                    root.add(new BiggestObjectNode(ho, tree));
                }

                tree.setMaxSize(space);
            }

            lastSizes.put(currentMode(), currentSize());
            setActionsEnabled(true);
        }
        else
        {
            // A null entry gives an empty tree and -1, so the next change loads.
            tree = new BiggestTreeModel(objectsPanel);
            lastSizes.put(currentMode(), -1);
        }
        objectsPanel.setTreeModel(tree);
    }

    public void onReset(boolean initial)
    {
        super.onReset(initial);
        setNodes(null);
        objectsPanel.refreshModel();
        // The mode goes back to tree without the listener reloading.
        suppressEvents = true;
        sortCombo.setDisplayMode(DisplayMode.TREE);
        suppressEvents = false;
    }

    private int currentSize()
    {
        // The current object set id serves as the loaded marker.
        return getObjectSetId();
    }

    public void onPreRefresh()
    {
        objectsPanel.prepareObjectsRefresh();
    }
}
