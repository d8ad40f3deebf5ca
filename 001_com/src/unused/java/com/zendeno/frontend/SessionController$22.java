/*
 * Reconnects after the profiling settings change. It stops the timers, closes the data session,
 * pauses and resets the main panel on the event thread, and waits briefly. It then creates a
 * connection on the same port and adds a settings-updated command at the current elapsed time.
 */
package com.zendeno.frontend;

import com.zendeno.core.model.CommandType;
import com.zendeno.core.model.ProfilingCommand;

import java.io.IOException;

class SessionController$22 implements Runnable {
   final SessionController this$0;

   SessionController$22(SessionController this$0) {
      this.this$0 = this$0;
   }

   @Override
   public void run() {
      this.this$0.cancelTimers(true);
      this.this$0.closeDataSession();

      try {
         // A failure to close is reported, but the reconnect still goes ahead.
         this.this$0.dataSession.close(false);
      } catch (InterruptedException | IOException e) {
         SessionController.reportLoadError(this.this$0, e);
      }

      FrontendUi.runOnEventThread(new Runnable() {
         @Override
         public void run() {
            MainPanel mainPanel = this$0.frame.getMainPanel();
            mainPanel.pause();
            mainPanel.reset();
         }
      });

      try {
         // An interrupt only cuts this pause short.
         Thread.sleep(300L);
      } catch (InterruptedException e) {
      }

      this.this$0.parametersPending = true;
      // The port is read from the data session object closed above.
      SessionController.createConnection(this.this$0, this.this$0.new ConnectionTask(), this.this$0.dataSession.getPort());
      this.this$0.dataSession.end();
      MainPanel p = this.this$0.frame.getMainPanel();
      p.addItem(new ProfilingCommand(CommandType.PROFILING_SETTINGS_UPDATED, p.getElapsedTime()), this.this$0.frame.getMainPanel());
   }
}
