/*
 * Menu action that adds one method spec to the session's ignored methods, then applies the
 * profiling settings and shows an information message keyed by MessageId.ADD_IGNORED_MESSAGE. The
 * label names the method, or all methods of a class when the method name is "*".
 */
package com.zendeno.frontend.filter.action;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.util.HtmlExport;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.messages.MessageId;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.session.method.MethodSpec;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class IgnoreMethodAction extends BaseAction 
{
   private static final Icon ICON = FrontendUi
         .loadImage("excessive_overhead_16.png");
   private MethodSpec method;
   private AbstractCallTreeView view;

   public IgnoreMethodAction(MethodSpec method, AbstractCallTreeView view) 
   {
      this.method = method;
      this.view = view;
      StringBuilder sb = new StringBuilder();
      sb.append("<html>Ignore");
      // Class com.a.B with method run and signature "()V" gives "<html>Ignore method
      // <b>com.a.B.run()</b>". Signature "(I)V" gives "run(...)". Method "*" gives "Ignore all
      // methods in <b>com.a.B</b>".
      boolean allMethods = method.getMethodName().equals("*");
      if (allMethods)
         sb.append(" all methods in <b>");
      else
         sb.append(" method <b>");
      // Class and method names are HTML-escaped because the label is rendered as HTML.
      sb.append(HtmlExport.escape(method.getClassName()));
      if (!allMethods) 
      {
         sb.append('.').append(HtmlExport.escape(method.getMethodName()));
         sb.append('(');
         // Only a signature containing "()" is shown with empty parentheses; any other signature
         // is shortened to "...".
         if (!method.getSignature().contains("()"))
            sb.append("...");
         sb.append(')');
      }
      sb.append("</b>");
      putValue(NAME, sb.toString());
      putValue(SMALL_ICON, ICON);
   }

   @Override
   public void actionPerformed(ActionEvent event) 
   {
      FrontendWindow frontendWindow = view.getFrontendWindow();
      SessionConfig sessionConfig = frontendWindow.getSessionConfig();
      // The spec is appended to the live list before applyProfilingSettings runs, so the apply
      // step sees it.
      sessionConfig.getIgnoredMethods().getMethods().add(method);
      frontendWindow.applyProfilingSettings(view.getParentWindow(), true);
      FrontendUi.showMessage(
         view,
         "Configuration change has been applied",
         "To revert this change, edit the session settings, activate the \"Filter Settings\" section and then\nthe \"Ignored methods\" tab and delete the method there.", 
         JOptionPane.INFORMATION_MESSAGE,
         MessageId.ADD_IGNORED_MESSAGE);
   }
}
