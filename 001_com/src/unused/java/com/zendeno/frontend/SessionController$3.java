/*
 * Adds an entry to the status bar saying that heap snapshot analysis failed. Its action is an
 * ErrorReportAction built from this task.
 */
package com.zendeno.frontend;

import com.zendeno.core.data.analysis.AnalysisPhase;

class SessionController$3 implements Runnable {
   final AnalysisPhase val$phase;
   final SessionController this$0;

   SessionController$3(SessionController this$0, AnalysisPhase phase) {
      this.this$0 = this$0;
      this.val$phase = phase;
   }

   @Override
   public void run() {
      this.this$0.frame.getStatusBar().addErrorAction("An error has occurred while analysing the heap snapshot", new ErrorReportAction(this));
   }
}
