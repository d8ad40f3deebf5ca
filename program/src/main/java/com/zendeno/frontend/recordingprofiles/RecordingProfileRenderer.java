/*
 * Renders each profile row as a panel holding an icon-and-name label and a rename button. The
 * button calls the editor's renameProfile and is visible only on the selected row.
 */
package com.zendeno.frontend.recordingprofiles;

import com.welneria.framework.gui.CommonIcons;
import com.welneria.framework.gui.RendererPanel;
import com.jidesoft.swing.JideButton;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.session.config.RecordingProfile;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class RecordingProfileRenderer extends RendererPanel {
  public static final int ICON_SIZE = 24;
  /**
   * 24 / 3 gives an 8-pixel gap between the icon and the name.
   */
  public static final int ICON_GAP = ICON_SIZE / 3;
  private static final Icon PROFILE_ICON = FrontendUi.loadImage("recording_profile_24.png");
  
  private DefaultTableCellRenderer textRenderer = new DefaultTableCellRenderer();
  private JideButton renameButton;

  public RecordingProfileRenderer(final RecordingProfileEditor editor) {
    // The label's default border moves to the panel, so it surrounds both the label and the button
    // instead of only the text.
    setBorder(textRenderer.getBorder());
    textRenderer.setBorder(null);
    textRenderer.setIcon(PROFILE_ICON);
    textRenderer.setIconTextGap(ICON_GAP);
    renameButton = new JideButton(CommonIcons.EDIT) {
      @Override
      public void requestFocus() {
        // Debug output showing who requests the focus
        Thread.dumpStack();
        super.requestFocus();
      }
    };
    renameButton.setButtonStyle(2);
    renameButton.setToolTipText("Rename recording profile");
    renameButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        editor.renameProfile();
      }
    });

    setLayout(new MigLayout("insets 2", "[]unrel[]"));
    add(textRenderer);
    add(renameButton);
  }

  @Override
  public Component getTableCellRendererComponent
      (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

    RecordingProfile profile = (RecordingProfile) value;
    if (profile != null) {
      // The stock renderer sets the selection colours on the label. Focus is passed as false so
      // the label never paints a focus state of its own.
      textRenderer.getTableCellRendererComponent(table, profile.getName(), isSelected, false, row, column);
      textRenderer.setText(profile.getName());
      textRenderer.invalidate();

      // Copying the label's colours onto the panel and the button makes the whole row look
      // selected or unselected together.
      setBackground(textRenderer.getBackground());
      setForeground(textRenderer.getForeground());
      renameButton.setBackground(textRenderer.getBackground());
      renameButton.setVisible(isSelected);
      // After the text and button visibility change, the panel is revalidated so it is laid out
      // for this row before painting.
      invalidate();
      validate();
    }
    // A null value skips the label and button setup.
    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }
}
