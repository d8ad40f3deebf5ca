/*
 * Builds the call graph panel's view menu from the panel's navigation, expand, remove, filter,
 * zoom, layout, search and export actions. It also adds the owning view's graph and add-nodes
 * actions and the session settings action. The layout entries form a radio group that
 * getSelectedLayout and setSelectedLayout read and change.
 */
package com.zendeno.frontend.callgraph;

import com.welneria.framework.gui.MenuAction.SubMenu;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.graph.actions.FilterAction;
import com.zendeno.frontend.views.common.ViewMenuBase;
import com.zendeno.frontend.ui.detail.graph.LayoutAction;

import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class GraphViewMenu extends ViewMenuBase {
    /**
     * Panel whose actions fill the menu; its getView supplies the graph and add-nodes actions.
     */
    private CallGraphPanel owner;
    private ButtonGroup layoutGroup;
    private JCheckBoxMenuItem toggleItem;

    public GraphViewMenu(CallGraphPanel owner) {
        this.owner = owner;

        initMenu();
    }

    @Override
    protected void fillMenu(MenuBuilder builder) {
        builder.add(owner.getBackAction(), MenuBuilder.GROUP);
        builder.add(owner.getForwardAction(), MenuBuilder.GROUP);
        builder.addSeparator(MenuBuilder.GROUP);

        builder.add(owner.getExpandAction(), MenuBuilder.GROUP);
        builder.add(owner.getExpandCallersAction(), MenuBuilder.GROUP);
        builder.add(owner.getExpandCalleesAction(), MenuBuilder.GROUP);
        builder.addSeparator(MenuBuilder.GROUP);

        builder.add(owner.getRemoveAction(), MenuBuilder.GROUP);
        builder.add(owner.getUndoRemoveAction(), MenuBuilder.GROUP);
        builder.addSeparator(MenuBuilder.GROUP);

        FilterAction filterAction = owner.getFilterAction();
        // The check box uses the filter action's toggle model, so its check state follows that
        // model wherever it changes. CpuCallGraphView, for example, copies the recording flag into
        // it.
        toggleItem = new JCheckBoxMenuItem(filterAction);
        toggleItem.setModel(filterAction.getToggleModel());
        builder.add(toggleItem, MenuBuilder.GROUP);
        builder.addSeparator(MenuBuilder.GROUP);

        JMenu menu = new SubMenu("Zoom");
        menu.setIcon(FrontendUi.emptyIcon);
        menu.add(owner.getZoomInAction());
        menu.add(owner.getZoomOutAction());
        menu.add(owner.getZoomFitAction());
        menu.add(owner.getZoomResetAction());
        builder.add(menu, MenuBuilder.GROUP);

        menu = new SubMenu("Layout");
        menu.setIcon(CallGraphPanel.LAYOUT_ICON);
        // The group keeps at most one layout item selected; each item is added to it as menu.add
        // returns it.
        layoutGroup = new ButtonGroup();
        layoutGroup.add(menu.add(new JRadioButtonMenuItem(owner.getTopToBottomLayoutAction())));
        layoutGroup.add(menu.add(new JRadioButtonMenuItem(owner.getBottomToTopLayoutAction())));
        layoutGroup.add(menu.add(new JRadioButtonMenuItem(owner.getLeftToRightLayoutAction())));
        layoutGroup.add(menu.add(new JRadioButtonMenuItem(owner.getRightToLeftLayoutAction())));
        builder.add(menu, MenuBuilder.GROUP);

        builder.add(owner.getSearchSupport().getFindAction(), MenuBuilder.GROUP);
        builder.add(owner.getSearchSupport().getFindNextAction(), MenuBuilder.GROUP);
        builder.add(owner.getExportAction(), MenuBuilder.GROUP);
        builder.addSeparator(MenuBuilder.GROUP);

        builder.add(owner.getViewSettings(), MenuBuilder.GROUP);
        builder.addSeparator(MenuBuilder.GROUP);

        builder.add(owner.getView().getGraphAction(), MenuBuilder.GROUP);
        builder.add(owner.getView().getRefreshAction(), MenuBuilder.GROUP);
        builder.addSeparator(MenuBuilder.GROUP);

        builder.add(owner.getView().getFrontend().getSessionSettingsAction(), MenuBuilder.GROUP);
    }

    public LayoutAction getSelectedLayout() {
        // layoutGroup exists only after fillMenu has run. Returns the action of the selected item,
        // or null when no item is selected.
        Enumeration it = layoutGroup.getElements();

        while (it.hasMoreElements()) {
            JRadioButtonMenuItem item = (JRadioButtonMenuItem) it.nextElement();
            if (item.isSelected()) {
                return (LayoutAction) item.getAction();
            }
        }

        return null;
    }

    public void setSelectedLayout(LayoutAction layout) {
        Enumeration it = layoutGroup.getElements();

        while (it.hasMoreElements()) {
            JRadioButtonMenuItem item = (JRadioButtonMenuItem) it.nextElement();
            // Items are matched by identity against their action, and the loop stops at the first
            // match. An action that is not in the menu leaves the selection unchanged.
            if (layout == item.getAction()) {
                layoutGroup.setSelected(item.getModel(), true);
                break;
            }
        }
    }
}
