package com.zendeno.frontend;

import com.welneria.framework.gui.ErrorDialog;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;

class ErrorReportAction extends AbstractAction {
   final SessionController$3 reporter;

   ErrorReportAction(SessionController$3 reporter) {
      super();
      this.reporter = reporter;
      this.putValue("SmallIcon", ProfilerIcons.ERROR_ICON);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // Shows the background phase's stack trace as dialog details.
      ErrorDialog dlg = ErrorDialog.create(this.reporter.this$0.frame.getWindow());
      dlg.setMessage("Error in background phase \"" + this.reporter.val$phase.getName() + "\":");
      StringWriter w = new StringWriter();
      this.reporter.val$phase.getError().printStackTrace(new PrintWriter(w));
      dlg.setDetails(w.toString());
      dlg.setVisible(true);
   }
}
