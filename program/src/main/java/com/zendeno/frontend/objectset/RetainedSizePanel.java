/*
 * A small header panel that shows the current object set's title and description from its
 * selection step. It also shows two link buttons that trigger retained and deep size calculation
 * or switch to the retained objects. Both buttons act on the current set of the owner's
 * HeapWalkerView and disable themselves when clicked. The owner re-enables them through
 * setButtonsEnabled. update can be called from any thread and applies the step on the event
 * thread.
 */
package com.zendeno.frontend.objectset;

import com.welneria.framework.gui.LinkButton;
import com.welneria.framework.gui.ScrollablePanel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.common.Platform;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class RetainedSizePanel extends ScrollablePanel {

  private HintLabel waitingLabel;
  private JLabel statusLabel;
  private LinkButton calculateSizesButton;
  private LinkButton useRetainedButton;
  private ObjectSetPanel owner;

  public RetainedSizePanel(ObjectSetPanel owner) {
    this.owner = owner;

    createComponents();
    layoutComponents();
  }

  public void update(final SelectionStep summary) {
    // Off the event thread the update is queued with invokeLater. On it, the update runs at once
    // so callers see the new text immediately.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          updateNow(summary);
        }
      });
    } else {
      updateNow(summary);
    }
  }

  public void setStatusText(String text) {
    statusLabel.setText(text);
  }

  public void setBackground(Color bg) {
    super.setBackground(bg);

    // The override can be reached before createComponents has assigned the label, so a null label
    // is skipped.
    if (waitingLabel != null) {
      waitingLabel.setBackground(bg);
    }
  }

  private void createComponents() {
    waitingLabel = new HintLabel("Waiting for new object set ...");
    statusLabel = new JLabel();

    calculateSizesButton = new LinkButton("Calculate retained and deep sizes", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Disabling on click blocks repeated requests for the same set until the owner re-enables
        // the buttons.
        if (calculateSizesButton.isEnabled()) {
          calculateSizesButton.setEnabled(false);

          HeapWalkerView hwv = owner.getHost().getView();
          // The request uses the object id of the set current at click time, not the one shown
          // when the panel was last updated.
          hwv.calculateSizes(hwv.getCurrentSet().getObjectId());
        }
      }
    });
    calculateSizesButton.setName("calculateSizes");

    useRetainedButton = new LinkButton("Use retained objects", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        if (useRetainedButton.isEnabled()) {
          useRetainedButton.setEnabled(false);
          HeapWalkerView hwv = owner.getHost().getView();
          hwv.useRetainedObjects(hwv.getCurrentSet().getObjectId());
        }
      }
    });
    useRetainedButton.setName("useRetainedObjects");

    Font labelFont = waitingLabel.getFont();
    // Compact-font platforms use a bold title at 1.1 times the base size and shrink the status and
    // links to 0.8 times. Elsewhere only the title is enlarged, to 1.3 times.
    if (Platform.CURRENT.usesCompactFonts()) {
      waitingLabel.setFont(labelFont.deriveFont(Font.BOLD, 1.1f * labelFont.getSize()));
      Font difFont = labelFont.deriveFont(Font.BOLD, .8f * labelFont.getSize());
      statusLabel.setFont(difFont);
      calculateSizesButton.setFont(difFont);
      useRetainedButton.setFont(difFont);
    } else {
      waitingLabel.setFont(labelFont.deriveFont(Font.BOLD, 1.3f * labelFont.getSize()));
    }
  }

  private void layoutComponents() {

    // hidemode 3 makes hidden buttons take no space, so the status text closes up. The status
    // label and both links share the second row.
    setLayout(new MigLayout(SwingStyles.insetsConstraint(SwingStyles.InsetSide.TOP) + ", hidemode 3", "[grow]", "[][]"));
    add(waitingLabel, "growx");
    add(statusLabel, "newline, split");
    add(calculateSizesButton);
    add(useRetainedButton, "gapleft 7");
  }

  private void updateNow(SelectionStep summary) {
    // Size actions are offered only when the current set's object id is positive.
    boolean calcSizeAllowed = owner.getHost().getView().getCurrentSet().getObjectId() > 0;

    boolean showButton = calcSizeAllowed && !summary.isSizesCalculated();
    // The trailing comma is added only when the calculate link follows, for example "description,
    // Calculate retained and deep sizes".
    statusLabel.setText(summary.getDescription() + (showButton ? ", " : ""));
    waitingLabel.setText(summary.getTitle());

    calculateSizesButton.setVisible(showButton);
    // Use retained objects also needs the view to report that retained objects can be used.
    useRetainedButton.setVisible(calcSizeAllowed && owner.getHost().getView().canUseRetainedObjects());
  }

  public void setButtonsEnabled(boolean enable) {
    calculateSizesButton.setEnabled(enable);
    useRetainedButton.setEnabled(enable);
  }

}
