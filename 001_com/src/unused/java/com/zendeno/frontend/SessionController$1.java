/*
 * Supplies passwords asked for during connection setup. It builds a secret-input window on the
 * Swing event thread and returns what the user enters. The message differs between a private key
 * file passphrase and a user@host login, and a retry adds an error line.
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.WindowBuilder;
import com.zendeno.attach.jmx.Credentials;

import java.util.concurrent.Callable;

class SessionController$1 implements Credentials.PasswordPrompt {
   final SessionController this$0;

   SessionController$1(SessionController this$0) {
      super();
      this.this$0 = this$0;
   }

   @Override
   public String requestPassword(String host, String user, boolean isKeyFile, boolean retry) {
      // The window is built and shown on the event thread, as Swing requires, and the entered text
      // is handed back to this caller as the prompt's result.
      return (String)SwingStyles.callOnEdt(new Callable<String>() {
         @Override
         public String call() throws Exception {
            WindowBuilder builder = WindowBuilder.forWindow(CustomFrame.getActiveFrame()).title("Enter Password").secret(true);
            if(isKeyFile) {
               builder.message("Please enter the password for the private key file");
            } else {
               builder.message("Please enter the password for " + user + "@" + host);
            }

            // Set only when an earlier password was rejected.
            if(retry) {
               builder.error("The password was incorrect");
            }

            return builder.show();
         }
      });
   }
}
