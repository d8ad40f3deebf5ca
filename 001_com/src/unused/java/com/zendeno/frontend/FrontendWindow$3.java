package com.zendeno.frontend;

import com.welneria.framework.gui.WaitRunner;
import com.zendeno.attach.JvmProcess;
import com.sun.tools.attach.AttachNotSupportedException;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

class FrontendWindow$3 implements SnapshotSaveDialog.SaveCallback {
   final JvmProcess val$jvm;
   final FrontendWindow this$0;

   FrontendWindow$3(FrontendWindow this$0, JvmProcess jvm) {
      this.this$0 = this$0;
      this.val$jvm = jvm;
   }

   @Override
   public boolean onSnapshotChosen(final File file, final boolean liveOnly, final boolean customize, final boolean deobfuscate, final Window window) {
      // The result is compared with Boolean.TRUE, so a null result counts as failure just like
      // false.
      if(Boolean.TRUE.equals(WaitRunner.callQuietly(new Callable<Boolean>() {
         @Override
         public Boolean call() throws Exception {
            try {
               val$jvm.setAgentFlag(file.getPath(), !liveOnly);
               // The call returning normally is not taken as proof, so the file's existence on
               // disk is checked too.
               if(!file.exists()) {
                  FrontendUi.showMessage(window, "Could not take heap dump", "ERROR: The heap dump file was not created", 0);
                  return Boolean.valueOf(false);
               }
            } catch (AttachNotSupportedException e) {
               FrontendUi.showMessage(window, "Could not take heap dump", "ERROR: Attaching is not supported: " + e.getMessage(), 0);
               return Boolean.valueOf(false);
            } catch (IOException e) {
               // An access-denied message, in English or German, is turned into advice to run the
               // GUI elevated. Any other message is shown raw.
               String message = e.getMessage() != null && (e.getMessage().contains("Zugriff verweigert") || e.getMessage().contains("Access is denied"))?"It is not possible to attach to an elevated process, if the ZendeNo GUI is not elevated itself.\n\nPlease restart the ZendeNo GUI as an administrator.":"ERROR: " + e.getMessage();
               FrontendUi.showMessage(window, "Could not take heap dump", message, 0);
               return Boolean.valueOf(false);
            } catch (Exception e) {
               FrontendUi.showMessage(window, "Could not take heap dump", "ERROR: " + e.getMessage(), 0);
               return Boolean.valueOf(false);
            }

            return Boolean.valueOf(true);
         }
      }, "Saving HPROF heap dump ...", this.this$0.getWindow()))) {
         // The callback returns openFileChecked's result, so a failed open also yields false.
         return this.this$0.openFileChecked(file, customize, deobfuscate, true);
      }
      return false;
   }
}
