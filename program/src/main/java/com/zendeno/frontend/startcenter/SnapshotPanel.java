/*
 * Start-center tab for opening snapshots. It offers three options, each a button or recent-files
 * control with a hint: open one snapshot, re-open a recent one, or compare snapshots. Each option
 * stores the chosen AttachType in type and then sends the listener an ActionEvent with this panel
 * as source. The listener can then read getPanelType and, for a recent file, getSelectedSnapshot.
 * type stays null until an option is used, so isCurrentValid is false before that.
 */
package com.zendeno.frontend.startcenter;

import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.recent.RecentFilesButton;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.frontend.SnapshotStore;
import com.zendeno.frontend.base.DialogHost;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class SnapshotPanel extends SessionPanel
{
  static public final String COMPARE_KEY = "compare";
  static public final String SINGLE_KEY = "single";

  private JButton             singleButton;
  private JButton             compareButton;
  /**
   * Set only by picking a recent snapshot, and cleared by reset.
   */
  private SnapshotSelection   selectedSnapshot;
  private RecentFilesButton   recentPanel;
  /**
   * Null until a button or a recent entry sets it; getPanelType returns it as it is, so it can
   * return null.
   */
  private AttachType type;

  public SnapshotPanel(DialogHost config, ActionListener listener)
  {
    super(config, listener);

    createButtons();
    layoutPanel();
    addListeners();
  }

  @Override
  public AttachType getPanelType()
  {
    return type;
  }

  @Override
  public void onStartAction(StartCenterAction action)
  {
    super.onStartAction(action);

    if (action == StartCenterAction.SNAPSHOT) {
      // Deferred, so the listener gets the event after the current start-action handling has
      // returned.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          selectPanelType(AttachType.TYPE_SNAPSHOT);
        }
      });
    }
  }

  private void createButtons()
  {
    singleButton = new JButton("Open a single snapshot");
    singleButton.setName(SINGLE_KEY);
    compareButton = new JButton("Compare multiple snapshots");
    compareButton.setName(COMPARE_KEY);
    // Picking a recent file stores the selection and type before notifying the listener, so both
    // are ready when it reacts.
    recentPanel = new RecentFilesButton("Recent Snapshots", SnapshotStore.createListener(new SnapshotStore.SnapshotSaver()
    {
      public void save(File file, SnapshotInfo header)
      {
        selectedSnapshot = new SnapshotSelection(file, header);
        type = AttachType.TYPE_SNAPSHOT;
        getListener().actionPerformed(new ActionEvent(SnapshotPanel.this, 0, null));
      }
    }));
  }

  private void layoutPanel() {
    setLayout(new MigLayout("", "[grow]"));

    addOption(singleButton, "Use this option to analyze a snapshot in detail. " +
                            "All views are available just like for a live profiling session.");

    addOption(recentPanel, "Use this option to re-open a recently opened snapshot.");

    addOption(compareButton, "Use this option to compare certain aspects of different snapshots. " +
                             "ZendeNo will switch to the snapshot comparison window.");
  }

  /**
   * "sg open" puts the option controls in one size group; each hint is indented by the radio
   * button width and followed by a paragraph gap.
   */
  private void addOption(JButton button, String description) {
    add(button, "sg open, wrap");
    add(new HintLabel(description), "wrap para, growx, gapleft " + UiMetrics.radioButtonWidth);
  }

  private void addListeners() {
    singleButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selectPanelType(AttachType.TYPE_SNAPSHOT);
      }
    });
    compareButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selectPanelType(AttachType.TYPE_COMPARE_SNAPSHOTS);
      }
    });
  }

  /** The tab's own buttons start it, so its choice is valid once one of them set the type. */
  @Override
  public boolean isCurrentValid()
  {
    return type != null;
  }

  public SnapshotSelection getSelectedSnapshot()
  {
    return selectedSnapshot;
  }

  @Override
  public void reset() {
    super.reset();

    selectedSnapshot = null;
  }

  @Override
  public void onActivate(boolean active)
  {
    super.onActivate(active);

    if (active) {
      // Refreshes the recent list each time the tab becomes active, so it includes snapshots
      // opened since the last visit.
      recentPanel.refresh();
    }
  }

  private void selectPanelType(AttachType type) {
    this.type = type;
    getListener().actionPerformed(new ActionEvent(this, 0, null));
  }
}
