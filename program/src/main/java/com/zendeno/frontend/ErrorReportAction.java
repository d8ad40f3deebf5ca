/*
 * A Swing action, shown with the error icon, that opens an error dialog over the controller's
 * window, naming a failed background analysis phase and listing its error's stack trace.
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.ErrorDialog;
import com.zendeno.core.data.analysis.AnalysisPhase;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;

class ErrorReportAction extends AbstractAction {
   final SessionController controller;
   final AnalysisPhase phase;

   /**
    * The fields are final, so each action instance stays bound to one phase.
    */
   ErrorReportAction(SessionController controller, AnalysisPhase phase) {
      super();
      this.controller = controller;
      this.phase = phase;
      this.putValue("SmallIcon", ProfilerIcons.ERROR_ICON);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // Shows the background phase's stack trace as dialog details.
      ErrorDialog dlg = ErrorDialog.create(this.controller.frame.getWindow());
      dlg.setMessage("Error in background phase \"" + this.phase.getName() + "\":");
      StringWriter w = new StringWriter();
      // The trace is rendered into an in-memory string rather than printed to a console, so the
      // dialog can show it as text.
      this.phase.getError().printStackTrace(new PrintWriter(w));
      dlg.setDetails(w.toString());
      dlg.setVisible(true);
   }
}
