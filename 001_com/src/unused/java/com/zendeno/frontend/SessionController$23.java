/*
 * Finishes opening a session, then calls end() on the data session. For a snapshot, it first
 * checks that the snapshot connection is done. For a local attach, it loads the profiling agent
 * into the selected JVM on the session's port, unless the agent is already loaded. Each failure
 * cancels the progress dialog, shows a message on the event thread and returns without calling
 * end(). Other session types go straight to end().
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.SwingStyles;
import com.zendeno.attach.JvmProcess;
import com.zendeno.session.types.SessionType;
import com.zendeno.core.connection.ZendeNoConnection;

class SessionController$23 implements Runnable {
   final SessionType val$type;
   final SessionController this$0;

   SessionController$23(SessionController this$0, SessionType type) {
      this.this$0 = this$0;
      this.val$type = type;
   }

   @Override
   public void run() {
      if(this.this$0.snapshotMode) {
         final ZendeNoConnection p = (ZendeNoConnection)this.this$0.dataSession;
         // A snapshot connection that is not done is reported as a corrupted snapshot file.
         if(!p.isDone()) {
            SwingStyles.runOnEdt(new Runnable() {
               @Override
               public void run() {
                  this$0.progressDialog.cancel();
                  FrontendUi.showMessage(this$0.frame.getWindow(), "Cannot open snapshot", "The snapshot file " + p.getSnapshotFile() + " is corrupted.", 0);
               }
            });
            return;
         }
      } else if(this.val$type == SessionType.LOCAL_ATTACH) {
         JvmProcess jvm = this.this$0.requireAttachableJvm();
         // An agent that is already loaded is not loaded again. end() is called and the method
         // returns early.
         if(jvm.isLoaded()) {
            this.this$0.dataSession.end();
            return;
         }

         try {
            // Surrounding whitespace is trimmed from the configured agent path before use.
            jvm.loadAgent(this.this$0.dataSession.getPort(), this.this$0.frame.getSessionConfig().getAgentPath().trim());
         } catch (final Exception exception) {
            exception.printStackTrace();
            SwingStyles.runOnEdt(new Runnable() {
               @Override
               public void run() {
                  // Access-denied text in English or German means the target is elevated while the
                  // GUI is not. Any other error shows its raw message.
                  String message = exception.getMessage() != null && (exception.getMessage().contains("Zugriff verweigert") || exception.getMessage().contains("Access is denied"))?"It is not possible to attach to an elevated process, if the ZendeNo GUI is not elevated itself.\n\nPlease restart the ZendeNo GUI as an administrator.":"There was an error while attaching to the selected JVM: " + exception.getMessage();
                  this$0.progressDialog.cancel();
                  FrontendUi.showMessageLater(this$0.frame.getWindow(), "Attach failed", message, 0);
               }
            });
            return;
         }
      }

      this.this$0.dataSession.end();
   }
}
