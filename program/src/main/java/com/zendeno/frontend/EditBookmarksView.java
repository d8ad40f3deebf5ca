/*
 * Detail panel listing the telemetry view's bookmarks for editing. The list is created and loaded
 * once at construction, and it is reloaded and redrawn each time the panel is shown, so it
 * reflects bookmarks changed since the last showing. The panel starts hidden.
 */
package com.zendeno.frontend;

import com.zendeno.frontend.detail.panels.DetailPanel;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.telemetry.bookmarks.BookmarkList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class EditBookmarksView extends DetailPanel {
   private static final String VIEW_KEY = "zendeno.views.common.editBookmarks";
   private BookmarkList bookmarks;

   public EditBookmarksView(FrontendWindow frame) {
      super(frame);
      // The list works on the telemetry section found in the main panel.
      this.bookmarks = new BookmarkList(frame.getMainPanel().findSection(TelemetryView.class));
      this.bookmarks.reload();
      this.initialize();
      this.getRootComponent().setVisible(false);
   }

   @Override
   protected String getKey() {
      return "zendeno.views.common.editBookmarks";
   }

   @Override
   protected String getTitle() {
      return "Edit Bookmarks";
   }

   @Override
   protected JComponent createContent() {
      // A single growing column. The label row keeps its natural height and the list row takes the
      // rest.
      JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]", "[][grow]"));
      panel.add(new JLabel("Available bookmarks:"), "wrap");
      panel.add(this.bookmarks, "grow");
      return panel;
   }

   @Override
   protected int getPreferredWidth() {
      return 650;
   }

   @Override
   protected int getPreferredHeight() {
      return 500;
   }

   @Override
   public void setShown(boolean value) {
      // Only showing the panel triggers a reload. Hiding it passes straight through.
      if(value) {
         this.bookmarks.reload();
         this.bookmarks.refreshView();
      }

      super.setShown(value);
   }
}
