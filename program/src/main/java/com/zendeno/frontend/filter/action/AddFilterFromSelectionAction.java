/*
 * Adds a submenu to a selected call tree node for filtering the node's class or one of its package
 * prefixes, or for ignoring the node's method. updateSelection records the selected CallTreeNode
 * and enables the action. Each time the submenu opens, its listener rebuilds the entries from that
 * node and the current filter settings. Each entry is an AbstractFilterAction subclass or an
 * IgnoreMethodAction, and it writes its change to the session configuration when chosen.
 */
package com.zendeno.frontend.filter.action;

import com.welneria.framework.gui.MenuAction;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.filter.FilterSettings;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.FilterAction;
import com.zendeno.core.model.MatchMode;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.views.tree.actions.TreeAction;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.session.method.MethodSpec;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.TreePath;

public class AddFilterFromSelectionAction extends MenuAction
      implements TreeAction 
{
   private static final Icon ADD_FILTER_ICON = FrontendUi
         .loadImage("settings_filters_16.png");
   private AbstractCallTreeView view;
   /**
    * Set by updateSelection and read when the submenu opens; it is null while nothing usable is
    * selected.
    */
   private CallTreeNode selectedNode;

   public AddFilterFromSelectionAction(AbstractCallTreeView view) 
   {
      this.view = view;
      // The submenu is filled only when it opens, by FilterMenuListener, so its entries reflect
      // the selection at that moment.
      setMenu(createMenu(), 0);
      putValue(NAME, "Add Filter From Selection");
      putValue(SMALL_ICON, ADD_FILTER_ICON);
      setEnabled(false);
   }

   public JMenu createMenu() 
   {
      JMenu menu = new MenuAction.SubMenu((String) getValue(NAME));
      menu.addMenuListener(new FilterMenuListener(menu));
      return menu;
   }

   @Override
   protected boolean isFilterable() 
   {
      return false;
   }

   @Override
   public boolean isUnused() 
   {
      return false;
   }

   @Override
   public void updateSelection(JTree tree) 
   {
      // The selection is cleared first, so a null tree, an empty selection or a node of a
      // different type all leave the menu empty and the action disabled.
      selectedNode = null;
      setEnabled(false);
      if (tree == null)
         return;
      TreePath path = tree.getSelectionPath();
      if (path == null)
         return;
      Object node = path.getLastPathComponent();
      if (node instanceof CallTreeNode) 
      {
         selectedNode = (CallTreeNode) node;
         setEnabled(true);
      }
   }

   @Override
   public boolean isFilterAllowed() 
   {
      return false;
   }

   private class FilterMenuListener implements MenuListener 
   {
      private JMenu menu;

      public FilterMenuListener(JMenu menu) 
      {
         this.menu = menu;
      }

      @Override
      public void menuSelected(MenuEvent e) 
      {
         populate(menu);
      }

      private void populate(JMenu menu) 
      {
         // The menu is cleared first so entries from an earlier opening do not pile up. An absent
         // node, a disabled action, or an absent or invalid class descriptor leaves it empty.
         menu.removeAll();
         if (selectedNode == null || !isEnabled())
            return;
         ClassDescriptor classDescriptor = selectedNode.getClassDescriptor();
         if (classDescriptor == null || !classDescriptor.isValid())
            return;
         FrontendWindow frontendWindow = view
               .getFrontendWindow();
         SessionConfig sessionConfig = frontendWindow.getSessionConfig();
         FilterSettings filterSettings = sessionConfig.getFilterSettings();
         String className = classDescriptor.getName();
         // When MatchMode.matches reports true, each prefix whose action is not IGNORED goes only
         // to compactClasses. Otherwise the class's own filter action chooses the lists below.
         boolean filteredClass = MatchMode.matches(className, frontendWindow
               .getSessionController().isCaseSensitive());
         FilterAction classAction = filterSettings.getAction(className,
               MatchMode.NONE);
         List<String> ignoredClasses = new ArrayList<String>();
         List<String> compactClasses = new ArrayList<String>();
         List<String> profiledClasses = new ArrayList<String>();
         // walk up from the class name through all enclosing package prefixes
         while (className != null) 
         {
            FilterAction action = filterSettings.getAction(className,
                  MatchMode.NONE);
            if (filteredClass) 
            {
               if (action != FilterAction.IGNORED)
                  compactClasses.add(className);
            } 
            else 
            {
               // For PROFILED, prefixes not IGNORED go to compactClasses and prefixes not COMPACT
               // go to ignoredClasses. For COMPACT, the second list is profiledClasses, for
               // prefixes not PROFILED. Any other action adds nothing.
               switch (classAction) 
               {
               case PROFILED:
                  if (action != FilterAction.IGNORED)
                     compactClasses.add(className);
                  if (action != FilterAction.COMPACT)
                     ignoredClasses.add(className);
                  break;
               case COMPACT:
                  if (action != FilterAction.IGNORED)
                     compactClasses.add(className);
                  if (action != FilterAction.PROFILED)
                     profiledClasses.add(className);
                  break;
               default:
                  break;
               }
            }
            // Searching from length minus 2 skips a prefix's own trailing dot. "com.a.B" becomes
            // "com.a.", then "com.", then null, because "com." has no earlier dot.
            int lastDot = className.lastIndexOf('.', className.length() - 2);
            if (lastDot > 0)
               className = className.substring(0, lastDot + 1);
            else
               className = null;
         }
         // Entries in ignoredClasses become Compact actions and entries in compactClasses become
         // Ignore actions, in that order, followed by Include actions.
         for (String s : ignoredClasses)
            menu.add(new CompactFilterAction(s, view));
         for (String s : compactClasses)
            menu.add(new IgnoreFilterAction(s, view));
         for (String s : profiledClasses)
            menu.add(new IncludeFilterAction(s, view));
         List<MethodSpec> ignoredMethods = sessionConfig.getIgnoredMethods()
               .getMethods();
         MethodInfo methodInfo = selectedNode.getMethodInfo();
         MethodSpec methodSpec = new MethodSpec(classDescriptor.getName(),
               methodInfo.getMethodName(), methodInfo.getMethodSignature());
         // The method entry is offered only if an equal MethodSpec is not already in the session's
         // ignored methods.
         if (!ignoredMethods.contains(methodSpec))
            menu.add(new IgnoreMethodAction(methodSpec, view));
      }

      @Override
      public void menuDeselected(MenuEvent e) 
      {
      }

      @Override
      public void menuCanceled(MenuEvent e) 
      {
      }
   }
}
