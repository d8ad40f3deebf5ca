/*
 * A centred progress display for a heap snapshot that is still being taken. updateProgress and
 * onUpdate move each report onto the event thread before handleProgress applies it. A report
 * without details shows the generic "creating" state. Otherwise the bar, message, phase text and
 * cancel button follow the report. The cancel button asks the session controller to cancel the
 * running operation.
 */
package com.zendeno.frontend.objectset;

import com.welneria.framework.gui.ProgressPanel;
import com.zendeno.core.comm.event.ProgressNotification;
import com.zendeno.core.heap.progress.ProgressDetails;
import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.heap.progress.ProgressUpdate;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.heapwalker.HeapWalkerPanel;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.view.progress.SnapshotProgressPanel;

import net.miginfocom.swing.MigLayout;

public class HeapSnapshotPanel extends HeapWalkerPanel {

  private SnapshotProgressPanel snapshotPanel;

  public HeapSnapshotPanel(HeapWalkerView view) {
    super(view);

    createComponents();
    layoutComponents();
  }

  private void createComponents() {
    snapshotPanel = new SnapshotProgressPanel();
    // Cancel goes through the walker's session controller, so it stops whatever operation the
    // session is running.
    snapshotPanel.setCancelAction(new Runnable() {
      public void run() {
        getWalker().getSession().getController().cancelOperation();
      }
    });
  }

  private void layoutComponents() {
    setLayout(new MigLayout("align 50% 50%", "[]", "[]"));
    add(snapshotPanel);
  }

  /** Progress of the heap dump that the panel waits for, as the session reports it. */
  public void onUpdate(ProgressNotification notification) {
    updateProgress(ProgressUpdate.of(notification));
  }

  /**
   * Reports can arrive on any thread, so they are handed to the event thread before any component
   * is touched.
   */
  public void updateProgress(final ProgressUpdate ui) {
    FrontendUi.runOnEventThread(new Runnable() {
      public void run() {
        handleProgress(ui);
      }
    });
  }

  private void handleProgress(ProgressUpdate ui) {
    ProgressDetails details = ui.getDetails();
    // Details are null before the first phase is known; the panel then falls back to the same
    // state that showCreatingSnapshot sets.
    if (details == null) {
      showCreatingSnapshot();
    } else {
      ProgressPanel pui = snapshotPanel.getProgressDisplay();

      // -1 means that no percentage is known yet
      if (ui.getPercent() == -1) {
        // The value is reset to 0 so an earlier percentage does not linger under the indeterminate
        // animation.
        pui.setValue(0);
        pui.setIndeterminate(true);
      } else {
        pui.setIndeterminate(false);
        pui.setValue(ui.getPercent());
      }
      pui.setText(details.getMessage());
      ProgressType ib = details.getPhase();
      snapshotPanel.setDetailText(ib.getMessage());
      // Cancel is offered only when the report's state allows it and the current phase supports
      // cancelling.
      snapshotPanel.setCancelEnabled(SessionController.isCancelEnabled(ui.getState(), SessionController.supportsCancel(ib)));

      // Message and phase texts change length, so the layout is recomputed.
      revalidate();
    }
  }

  public void showCreatingSnapshot() {
    ProgressPanel pui = snapshotPanel.getProgressDisplay();
    pui.setValue(0);
    pui.setIndeterminate(true);
    pui.setText("Creating a snapshot of the heap");
    snapshotPanel.setDetailText((String)null);
    // The initial state never offers cancel; handleProgress enables it once a phase is reported.
    snapshotPanel.setCancelEnabled(false);
  }
}
