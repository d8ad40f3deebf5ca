/*
 * Timer task that stores the elapsed session time in whole seconds in the controller's revision
 * field and shows it in the status bar on the event thread.
 */
package com.zendeno.frontend;

import java.util.TimerTask;

class SessionController$13 extends TimerTask {
   final long val$t;
   final SessionController this$0;

   SessionController$13(SessionController this$0, long startTime) {
      super();
      this.this$0 = this$0;
      this.val$t = startTime;
   }

   @Override
   public void run() {
      // Uses the scheduled time rather than the actual run time, so a late run does not skew the
      // count. For example, a run scheduled 61500 ms after the start gives 61.
      this.this$0.revision = (int)((this.scheduledExecutionTime() - this.val$t) / 1000L);
      FrontendUi.runOnEventThread(new Runnable() {
         @Override
         public void run() {
            this$0.frame.getStatusBar().updateSessionTime(this$0.revision);
         }
      });
   }
}
