/*
 * Compiles a session's scripts under a wait display and, on a compile error, lets the user choose
 * whether to go on anyway. The boolean result tells the caller whether to continue. It is false
 * only when the user cancels the compile error dialog. It is true when there is nothing to
 * compile, compilation succeeds, or an unexpected failure has been reported.
 */
package com.zendeno.frontend.script;

import com.welneria.compiler.scripts.CompileException;
import com.welneria.framework.gui.ErrorDialog;
import com.welneria.framework.gui.WaitRunner;
import com.zendeno.install.AppPaths;
import com.zendeno.session.SessionConfig;

import java.awt.Window;
import java.util.concurrent.Callable;

public class ScriptCompileChecker {
    private Window owner;
    /**
     * Created on the first compile error and then kept for this owner, so later errors only
     * replace the error text.
     */
    private ErrorDialog errorDialog;

    public ScriptCompileChecker(Window owner) {
        this.owner = owner;
    }

    public boolean checkCompilation(SessionConfig data) {
        try {
            // A null task means there is nothing to compile, and the method falls through to
            // return true.
            Callable<Object> task = data.createTask(AppPaths.getScriptDir());
            if (task != null) {
                WaitRunner.call(task, "Compiling scripts ...", this.owner);
            }
        }
        catch (CompileException e) {
            // The dialog is created once and reused for later checks
            if (this.errorDialog == null) {
                this.errorDialog = ErrorDialog.create(this.owner);
                this.errorDialog.setAcceptText("Proceed Anyway");
                this.errorDialog.setCancelText("Cancel");
                this.errorDialog.setMessage("One or more scripts in the session do not compile successfully, the error messages are:");
                this.errorDialog.setDetail("The origins of the scripts are annotated before the error messages.");
                this.errorDialog.setTitle("Script Compilation Error");
            }
            this.errorDialog.setErrorMessage(e.getMessage());
            this.errorDialog.setVisible(true);
            // Proceed Anyway gives true and Cancel gives false, so only an explicit cancel stops
            // the caller.
            return !this.errorDialog.isCancelled();
        }
        catch (Throwable t) {
            // Any other failure is reported but does not block the caller; control reaches the
            // final return true.
            ErrorDialog.report(t);
        }
        return true;
    }
}
