/*
 * A modal chooser that lists the given launch configurations, lets the user pick one, and offers
 * an "open in new window" option. A caller builds it through create and calls setVisible(true),
 * which blocks while the dialog is up. The caller then reads isCanceled, getSelectedConfiguration
 * and isNewWindow. The OK button, a double click, Esc and the close box each end in doOk or
 * doCancel, which set the canceled flag and then hide the dialog. Hiding also disposes the dialog,
 * so each instance is shown once.
 */
package com.zendeno.integrations.common;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LaunchConfigurationDialog extends JDialog implements ActionListener {

  /**
   * The window's bounds are forced to exactly this size by setupComponent, which also centers the
   * dialog.
   */
  private static final int FRAME_WIDTH = 300;
  private static final int FRAME_HEIGHT = 400;

  private JList lstConfigurations;
  private List configurations;
  private JCheckBox chkNewWindow;
  private JButton btnOk;
  private JButton btnCancel;
  /**
   * Starts true, so any exit that does not pass through doOk reports a cancel, including closing
   * the window.
   */
  private boolean canceled = true;
  private JScrollPane scpConfigurations;

  /**
   * Any owner that is not a Frame is cast to Dialog, so the owner must be one of the two; a plain
   * Window fails here with a ClassCastException.
   */
  public static LaunchConfigurationDialog create(Window owner, List configurations) {
    LaunchConfigurationDialog dialog;

    if (owner instanceof Frame) {
      dialog = new LaunchConfigurationDialog((Frame) owner, configurations);
    } else {
      dialog = new LaunchConfigurationDialog((Dialog) owner, configurations);
    }

    return dialog;
  }

  /**
   * Hiding a visible dialog also disposes it. Calling setVisible(false) on a dialog that is
   * already hidden only delegates to the superclass.
   */
  public void setVisible(boolean visible) {
    if (!visible && isVisible()) {
      super.setVisible(visible);
      dispose();
    } else {
      super.setVisible(visible);
    }
  }

  /**
   * Both constructors make the dialog modal, so setVisible(true) does not return until doOk or
   * doCancel hides it.
   */
  private LaunchConfigurationDialog(Frame owner, List configurations) {
    super(owner, true);
    this.configurations = configurations;
    init();
  }

  private LaunchConfigurationDialog(Dialog owner, List configurations) {
    super(owner, true);
    this.configurations = configurations;
    init();
  }

  public boolean isCanceled() {
    return canceled;
  }

  public boolean isNewWindow() {
    return chkNewWindow.isSelected();
  }

  /**
   * Returns null when nothing is selected. The OK button stays disabled and double clicks are
   * ignored while there is no selection.
   */
  public Object getSelectedConfiguration() {
    return lstConfigurations.getSelectedValue();
  }


  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();

    if (source == btnCancel) {
      doCancel();
    } else if (source == btnOk) {
      doOk();
    }
  }

  /**
   * The controls must exist before setupComponent places them in the content pane.
   * setupEventHandlers binds Esc on that content pane, so it has to run last.
   */
  private void init() {
    setupControls();
    setupComponent();
    setupEventHandlers();
  }

  private void setupControls() {
    // The list shows an array copy of the configurations, so later changes to the passed List do
    // not appear in the dialog.
    lstConfigurations = new JList(configurations.toArray());
    lstConfigurations.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    scpConfigurations = new JScrollPane(lstConfigurations);
    chkNewWindow = new JCheckBox("Open in new window");
    btnOk = new JButton("OK");
    btnOk.setEnabled(false);
    btnCancel = new JButton("Cancel");
  }

  private void setupComponent() {
    setContentPane(createContentPane());

    JRootPane rootPane = getRootPane();
    // Enter triggers OK through the root pane's default button.
    rootPane.setDefaultButton(btnOk);

    // getParent is the owner given to the constructor. A hidden owner gives no useful bounds, so
    // the dialog is centered on the screen rectangle instead.
    Window parentWindow = (Window) getParent();

    Rectangle bounds;
    if (parentWindow.isVisible()) {
      bounds = parentWindow.getBounds();
    } else {
      // center on screen
      bounds = new Rectangle(new Point(0, 0), Toolkit.getDefaultToolkit().getScreenSize());
    }

    // Example: an owner at (100, 50) sized 800x600 gives deltaX 500 and deltaY 200, so the dialog
    // lands at x 350, y 150 with size 300x400. A reference smaller than the dialog makes a delta
    // negative, which moves the dialog up or left so it stays centered over the reference.
    int deltaX = bounds.width - FRAME_WIDTH;
    int deltaY = bounds.height - FRAME_HEIGHT;

    bounds.x += (deltaX / 2);
    bounds.width -= deltaX;

    bounds.y += (deltaY / 2);
    bounds.height -= deltaY;

    setBounds(bounds);
    setTitle("Select Launch Configuration");
    // The close box does nothing by itself. The windowClosing listener turns it into a cancel, so
    // the flag and the disposal follow the same path as the Cancel button.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  private JPanel createContentPane() {
    JPanel panel = new JPanel(new GridBagLayout());

    GridBagConstraints gc = new GridBagConstraints();
    gc.insets = new Insets(3, 3, 0, 3);
    gc.gridx = 0;
    gc.gridy = 0;
    gc.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel("Available launch configurations:"), gc);

    // One constraints object is reused and changed for each row. GridBagLayout copies the
    // constraints on add, so each change affects only the later rows.
    gc.gridy++;
    gc.weightx = 1.0;
    gc.weighty = 1.0;
    // The list is the only row with vertical weight, so it takes all extra height when the dialog
    // is resized.
    gc.fill = GridBagConstraints.BOTH;
    gc.insets.top = 0;
    gc.insets.bottom = 3;
    panel.add(scpConfigurations, gc);

    gc.gridy++;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    gc.fill = GridBagConstraints.NONE;
    panel.add(chkNewWindow, gc);

    gc.gridy++;
    // The leading glue pushes OK and Cancel to the right end of a row that spans the full width.
    Box buttonBox = Box.createHorizontalBox();
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(btnOk);
    buttonBox.add(btnCancel);
    gc.weightx = 1.0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    panel.add(buttonBox, gc);

    return panel;
  }

  private void setupEventHandlers() {
    btnOk.addActionListener(this);
    btnCancel.addActionListener(this);

    // The binding uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT on the content pane, so Esc cancels
    // whichever child holds the focus. A fresh Object as the key cannot collide with action keys
    // already in the map.
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    Object key = new Object();
    JComponent component = (JComponent) getContentPane();
    component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, key);
    component.getActionMap().put(key,
        new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
            doCancel();
          }
        });

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        doCancel();
      }
    });

    lstConfigurations.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent event) {
        // An index of -1 means no selection, so OK is disabled again when the selection is
        // cleared.
        btnOk.setEnabled(lstConfigurations.getSelectedIndex() > -1);
      }
    });

    lstConfigurations.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        if ((event.getClickCount() == 2) && (lstConfigurations.getSelectedIndex() > -1)) {
          doOk();
        }
      }
    });
  }

  private void doOk() {
    // The flag is set before hiding because hiding releases the blocked setVisible(true) call, and
    // the caller reads isCanceled right after it returns.
    canceled = false;
    setVisible(false);
  }

  private void doCancel() {
    canceled = true;
    setVisible(false);
  }

}
