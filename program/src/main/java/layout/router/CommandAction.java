/*
 * Wraps a ModuleCommand as a Swing action named after that command. When triggered, it prepares
 * the command against the workspace's graph view, lets the command's settings ask for
 * confirmation, and then executes it.
 */
package layout.router;

import app.dragdrop.GraphView;
import app.dragdrop.WorkspaceHost;
import app.table.Settings;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class CommandAction extends AbstractAction {
  ModuleCommand action;
  WorkspaceHost workspace;
  
  public CommandAction(WorkspaceHost workspace, ModuleCommand action) {
    super(action.getName());
    this.action = action;
    this.workspace = workspace;
  }
  
  public void actionPerformed(ActionEvent e) {
    action.prepare(workspace.getView().getGraphView());
    Settings s = action.getSettings();
    
    Component root = SwingUtilities.getRoot(workspace.getView().getComponent());
    JFrame frame = null;
    if (root instanceof JFrame) frame = (JFrame)root;
    // Without settings the command runs at once. Otherwise it runs only if confirm returns true,
    // with frame left null when the window root is not a JFrame.
    if(s == null || s.confirm(frame)){
      GraphView hostGraphView = workspace.getView().getGraphView();
      action.execute(hostGraphView);
    }
  }
}
