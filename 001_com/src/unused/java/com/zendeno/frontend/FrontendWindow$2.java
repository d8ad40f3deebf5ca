/*
 * Applies a chosen configuration file to the session, either by copying it into the session's
 * config directory or by running the configured command on it. Results go back through one-element
 * arrays shared with the creator: val$success[0] is set true on success, and val$error[0] receives
 * any thrown exception. The progress dialog in val$progressDialog[0] is hidden on the event thread
 * on both the success and the failure path.
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.ProgressDialog;
import com.welneria.framework.io.IoUtil;
import com.zendeno.session.types.SyncMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

class FrontendWindow$2 implements Runnable {
   final ProgressDialog[] val$progressDialog;
   final SyncMode val$mode;
   final boolean[] val$success;
   final Exception[] val$error;
   final File val$file;
   final FrontendWindow this$0;

   FrontendWindow$2(FrontendWindow this$0, SyncMode mode, Exception[] error, File file, boolean[] success, ProgressDialog[] progressDialog) {
      this.this$0 = this$0;
      this.val$mode = mode;
      this.val$error = error;
      this.val$file = file;
      this.val$success = success;
      this.val$progressDialog = progressDialog;
   }

   @Override
   public void run() {
      try {
         // A mode other than COPY or COMMAND does nothing, so val$success[0] stays untouched and
         // only the dialog is hidden.
         if(this.val$mode == SyncMode.COPY) {
            this.copyConfigFile();
         } else if(this.val$mode == SyncMode.COMMAND) {
            this.runConfigCommand();
         }

         this.hideProgressDialog();
      } catch (Exception e) {
         // Exceptions are stored for the caller instead of propagating. This includes the
         // RuntimeException that carries the command's error output. The dialog is hidden here as
         // well, because the hide on the normal path was skipped.
         this.val$error[0] = e;
         this.hideProgressDialog();
      }

   }

   private void copyConfigFile() throws IOException {
      // Writes the chosen file to config.xml in the session's config directory. Success is flagged
      // only after the copy returns without throwing.
      IoUtil.copyFile(this.val$file, new File(this.this$0.sessionSettings.getConfigDirectory(), "config.xml"));
      this.val$success[0] = true;
   }

   private void runConfigCommand() throws IOException, InterruptedException {
      // Each $CONFIG in the command template becomes the file path in double quotes.
      // quoteReplacement stops backslashes and dollar signs in the path, such as those in Windows
      // paths, from being read as group references.
      String command = this.this$0.sessionSettings.getConfigCommand().replaceAll("\\$CONFIG", "\"" + Matcher.quoteReplacement(this.val$file.getPath()) + "\"");
      Process process = Runtime.getRuntime().exec(command);
      // Blocks until the process exits, and only exit code 0 counts as success.
      if(process.waitFor() == 0) {
         this.val$success[0] = true;
      } else {
         // On a nonzero exit, stderr is gathered line by line into the exception message. A read
         // failure keeps whatever text was read up to that point.
         StringBuilder buffer = new StringBuilder();

         try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String line;
            while((line = reader.readLine()) != null) {
               buffer.append(line);
               buffer.append('\n');
            }
         } catch (IOException ignored) {
         }

         throw new RuntimeException(buffer.toString());
      }
   }

   private void hideProgressDialog() {
      FrontendUi.runOnEventThread(new Runnable() {
         @Override
         public void run() {
            // Swing components may only be changed on the event thread, hence the hop.
            val$progressDialog[0].setVisible(false);
         }
      });
   }
}
