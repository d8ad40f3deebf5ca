/*
 * Periodic refresh task that updates only the views that are currently active: the CPU tracer
 * section, the JavaScript tree and the probe time lines. Each check is separate, so several views
 * can refresh in one run.
 */
package com.zendeno.frontend;

import com.zendeno.frontend.j.TracerContext;

import java.util.TimerTask;

class SessionController$14 extends TimerTask {
   final SessionController this$0;

   SessionController$14(SessionController this$0) {
      super();
      this.this$0 = this$0;
   }

   @Override
   public void run() {
      if(SessionController.isViewActive(this.this$0, "cpu")) {
         this.this$0.frame.getMainPanel().findSection(TracerContext.class).update(false, false);
      }

      if(SessionController.isViewActive(this.this$0, "javaScript")) {
         this.this$0.requestJavaScriptTree();
      }

      if(SessionController.isViewActive(this.this$0, "probeHotSpots") || SessionController.isViewActive(this.this$0, "probeCallTree")) {
         // Only the probe refresh is moved to the event thread. The other two updates run on the
         // timer's thread.
         FrontendUi.runOnEventThread(new Runnable() {
            @Override
            public void run() {
               this$0.refreshProbeTimeLines();
            }
         });
      }

   }
}
