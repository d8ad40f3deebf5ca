/*
 * Base for menu actions that add one class filter to the session configuration. A subclass picks
 * the filter type and label. The constructor shows the text in bold after the label. When chosen,
 * the action appends a ClassFilter of that type to the session's filter list and applies the
 * profiling settings through the view's frontend window. It then shows an information message
 * keyed by MessageId.ADD_FILTER_MESSAGE.
 */
package com.zendeno.frontend.filter.action;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.messages.MessageId;
import com.zendeno.frontend.icons.FilterIcons;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.session.filter.ClassFilter;
import com.zendeno.session.filter.FilterSettings;
import com.zendeno.core.model.FilterAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public abstract class AbstractFilterAction extends BaseAction
{
   private AbstractCallTreeView view;
   private String filterText;

   protected abstract FilterAction getFilterType();
   protected abstract String getLabel();

   /**
    * getLabel and getFilterType are called from here, during construction, so overrides must not
    * depend on subclass fields. With label "Compact" and text "com.a.", the name becomes
    * "<html>Compact <b>com.a.</b>".
    */
   protected AbstractFilterAction(String s, AbstractCallTreeView view)
   {
      filterText = s;
      this.view = view;
      putValue(NAME, "<html>" + getLabel() + " <b>" + s + "</b>");
      putValue(SMALL_ICON, FilterIcons.getIcon(getFilterType()));
   }
   
   @Override
   public void actionPerformed(ActionEvent ev)
   {
      ClassFilter filter = new ClassFilter(getFilterType(), filterText);
      FrontendWindow frontendWindow = view.getFrontendWindow();
      SessionConfig sessionConfig = frontendWindow.getSessionConfig();
      FilterSettings filterSettings = sessionConfig.getFilterSettings();
      // The filter is added to the live settings list first, so the applyProfilingSettings call
      // below picks it up.
      filterSettings.getFilters().add(filter);
      frontendWindow.applyProfilingSettings(view.getParentWindow(), true);
      FrontendUi.showMessage(
            view,
            "Configuration change has been applied",
            "To revert this change, edit the session settings, activate the \"Filter Settings\" section\n" +
            "and delete the filter there.", 
            JOptionPane.INFORMATION_MESSAGE,
            MessageId.ADD_FILTER_MESSAGE);
   }
}
