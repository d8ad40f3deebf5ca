/*
 * Non-modal dialog that shows text for a selected element in one of three text panels, one per
 * view mode, switched with a card layout, with an optional detail view from a DetailProvider below
 * them. showDetails queues its work on the event dispatch thread. There it switches the card and
 * replaces the text only when the mode or the text differs, and it swaps the detail view when the
 * provider's key changes. Detail views are cached by key and reused, so each key's view is created
 * once by its provider and afterwards only refreshed and given new data.
 */
package com.zendeno.frontend.detail;

import com.welneria.framework.gui.DialogPlacement;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.util.HtmlExport;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.viewer.detail.text.mode.ViewModes.ViewMode;
import com.zendeno.frontend.views.cpu.javascript.StackTraceParser;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

/**
 * Non-modal dialog which shows details for the selected element as text,
 * optionally together with an additional detail view.
 */
public class DetailDialog extends DialogBase {
  public static final Icon icon = FrontendUi.loadImage("window_view_16.png");

  private static final int WIDTH = 520;
  private static final int HEIGHT = 350;

  private JPanel cardPanel;
  private CardLayout cardLayout;
  private ViewMode currentMode;
  private JPanel detailPanel;
  private Object currentKey;
  private DetailView currentView;

  /**
   * One text panel per view mode, filled in createContent; showDetails and showMode look panels up
   * here by mode, so a mode needs an entry here before it is passed to showDetails.
   */
  private EnumMap<ViewMode, TextPanel> viewsByMode = new EnumMap<>(ViewMode.class);
  /**
   * Detail views by provider key; entries are never removed, so a view created for a key is reused
   * each time that key comes back.
   */
  private Map<Object, DetailView> viewCache = new HashMap<>();

  public DetailDialog(DialogHost owner) {
    super(owner);
    initDialog();
    setUpDialog();
  }

  @Override
  protected JComponent createContent() {
    JPanel panel = new JPanel();
    // hidemode 3 makes hidden components take no space, so a hidden detail panel leaves its area
    // to the text; only the first row, the card panel, grows.
    panel.setLayout(new MigLayout("insets 0, wrap, hidemode 3", "[grow]", "[grow][]"));

    // Create a card layout so that we can easily switch components for
    // display.
    cardLayout = new CardLayout();
    cardPanel = new JPanel(cardLayout);

    // One text panel per view mode, added to the card layout under the name
    // of its mode.
    viewsByMode.put(ViewMode.PLAIN, new PlainTextPanel(true));
    viewsByMode.put(ViewMode.PLAIN_NO_WRAP, new PlainTextPanel(false));
    viewsByMode.put(ViewMode.JAVA_SCRIPT_STACKTRACE, new HtmlTextPanel());

    // EnumMap iterates in enum declaration order, so cards are added in that order; each card is
    // named by its mode's name(), which showMode passes back to the card layout.
    for (Map.Entry<ViewMode, TextPanel> entry : viewsByMode.entrySet()) {
      cardPanel.add(entry.getValue(), entry.getKey().name());
    }

    panel.add(cardPanel, "grow");
    // currentMode is still null here, so the PLAIN card is shown and recorded as current, which
    // lets showDetails read the current panel's text on its first call.
    showMode(ViewMode.PLAIN);
    // Holds at most one detail view at a time; clearView hides it and showView shows it again.
    detailPanel = new JPanel(new MigLayout("insets 0", "[grow, fill]", "[grow, fill]"));
    panel.add(detailPanel);

    // Add a label that reminds the user that this dialog is non-modal.
    JLabel label = new JLabel("This dialog is non-modal");
    label.setEnabled(false);
    panel.add(label);

    return panel;
  }

  //
  // DialogBase
  //
  @Override
  protected String getHelpText() {
    return null;
  }

  @Override
  protected String getTitle() {
    return "Details for Selected Element";
  }

  public void showText(String text) {
    showDetails(text, ViewMode.PLAIN, null);
  }

  public void showDetails(String text, ViewMode mode, DetailProvider provider) {
    // The body runs later on the event dispatch thread, so callers on other threads can use this
    // method, and calls take effect in the order they were queued.
    EventQueue.invokeLater(new Runnable() {

      @Override
      public void run() {
        // Text is replaced only when the mode or the stored raw text differs, so showing the same
        // text again keeps the scroll position that updateText would otherwise reset to the top.
        if (mode != currentMode || !viewsByMode.get(currentMode).getText().equals(text)) {
          showMode(mode);
          viewsByMode.get(mode).updateText(text);
        }
        if (provider != null) {
          // A new key, or no key shown yet, swaps in the cached view for that key, creating and
          // caching it through the provider on first use; refresh runs only on such a switch, not
          // on repeated calls with the same key.
          if ((currentKey == null) || !Objects.equals(currentKey, provider.getKey())) {
            clearView();
            currentKey = provider.getKey();

            DetailView view = viewCache.get(currentKey);
            if (view == null) {
              view = provider.createView();
              viewCache.put(currentKey, view);
            }

            view.refresh();
            showView(view);
          }
          // Data is passed on every call with a provider, even when the key and view are
          // unchanged, so the view receives the latest provider each time.
          currentView.setData(provider);
        } else if (currentKey != null) {
          currentKey = null;
          clearView();
        }
      }
    });
  }

  /**
   * The view is added as a component, so each DetailView shown here must also be a Component for
   * the cast to succeed.
   */
  private void showView(DetailView view) {
    detailPanel.add((Component) view);
    detailPanel.setVisible(true);
    this.currentView = view;
  }

  /**
   * Removes and hides the current view in the panel only; the view stays in viewCache for reuse.
   */
  private void clearView() {
    if (currentView != null) {
      detailPanel.remove((Component) currentView);
      detailPanel.setVisible(false);

      currentView = null;
    }
  }

  @Override
  protected int getWidth() {
    return WIDTH;
  }

  @Override
  protected int getHeight() {
    return HEIGHT;
  }

  @Override
  protected String getDialogName() {
    return "DetailDialog";
  }

  @Override
  protected DialogPlacement.Mode getLocationMode() {
    return DialogPlacement.Mode.OFFSET;
  }

  /**
   * Shows a card panel for the given mode.
   */
  private void showMode(ViewMode mode) {
    // Repeated calls for the mode already shown leave the card layout untouched.
    if (mode != currentMode) {
      cardLayout.show(cardPanel, mode.name());
      currentMode = mode;
    }
  }

  private void setUpDialog() {
    setModal(false);

    // Standard AWT exclusion: modal dialogs elsewhere in the application do not block this dialog,
    // so it stays usable beside them.
    getDialog().setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

    getCancelButton().setText("Close");
    // Both the OK and the cancel button are hidden, so the dialog shows no button actions.
    getOkButton().setVisible(false);
    getCancelButton().setVisible(false);
    updateSize();
    updateLocation();
  }

  /**
   * A panel that holds text for display in the dialog.
   */
  private static abstract class TextPanel<C extends JTextComponent> extends JPanel {

    /**
     * Scrolling this 10 by 10 rectangle at the origin into view brings the top-left corner of the
     * text into sight.
     */
    private static final Rectangle SCROLL_RECT = new Rectangle(0, 0, 10, 10);

    private JScrollPane scrollPane;
    private C textComponent;
    /**
     * Raw text as last passed to updateText, not the rendered content; it starts empty so the
     * first comparison in showDetails has a string to compare against.
     */
    private String text = "";

    public TextPanel() {
      textComponent = createComponent();
      textComponent.setEditable(false);

      scrollPane = new JScrollPane(textComponent);
      configureScrollPane(scrollPane);

      setLayout(new BorderLayout());
      add(scrollPane, BorderLayout.CENTER);
    }

    protected abstract C createComponent();

    protected abstract void configureScrollPane(JScrollPane scrollPane);

    protected abstract void setContent(String text);

    public String getText() {
      return text;
    }

    /**
     * Sets the text in this panel and scrolls to top of the display.
     */
    public void updateText(String text) {
      // The raw text is stored before rendering, so getText returns what the caller passed, even
      // for the HTML panel whose component holds markup.
      this.text = text;
      setContent(text);
      scrollToTop();
    }

    protected C getComponent() {
      return textComponent;
    }

    // Scrolls to top of the display.
    private void scrollToTop() {
      textComponent.scrollRectToVisible(SCROLL_RECT);
    }
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static class PlainTextPanel extends TextPanel {
    private boolean wrap;

    public PlainTextPanel(boolean wrap) {
      this.wrap = wrap;
      // createTextArea() runs in the super constructor before wrap is assigned
      ((JTextArea) getComponent()).setLineWrap(wrap);
    }

    protected JTextArea createTextArea() {
      JTextArea textArea = new JTextArea();
      textArea.setLineWrap(wrap);
      // When line wrap is on, lines break at word boundaries instead of mid-word.
      textArea.setWrapStyleWord(true);
      return textArea;
    }

    @Override
    protected void configureScrollPane(JScrollPane scrollPane) {
      // Horizontal scrolling is offered as needed, so the non-wrapping variant can scroll to long
      // lines.
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    @Override
    protected void setContent(String text) {
      ((JTextArea) getComponent()).setText(text);
    }

    @Override
    protected JTextComponent createComponent() {
      return createTextArea();
    }
  }

  /**
   * Renders stack trace lines as HTML and highlights the part matched as source.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static class HtmlTextPanel extends TextPanel {

    private static final Color SOURCE_COLOR = SwingStyles.GRAY_128;

    protected JEditorPane createEditorPane() {
      JEditorPane editorPane = new JEditorPane();
      editorPane.setEditorKit(new HTMLEditorKit());

      // Monospaced font at the size of the look and feel's label font, so stack trace columns line
      // up while matching the size of the rest of the interface text.
      Font font = new Font("Monospaced", Font.PLAIN, UIManager.getFont("Label.font").getSize());

      StyleSheet styleSheet = ((HTMLDocument) editorPane.getDocument()).getStyleSheet();
      styleSheet.addRule("body {font-size : " + font.getSize() + "pt; }");
      styleSheet.addRule("body {font-family :" + font.getFontName() + "; }");

      // Configure styles for highlighting, etc.
      styleSheet.addRule(".source {color : #" + HtmlExport.toHex(SOURCE_COLOR) + " }");
      // Copying takes its characters from the stored raw text rather than from the HTML document,
      // using the selection offsets shifted down by one; copy is the only transfer offered.
      editorPane.setTransferHandler(new TransferHandler() {
        @Override
        protected Transferable createTransferable(JComponent c) {
          return new StringSelection(
              getText().substring(editorPane.getSelectionStart() - 1, editorPane.getSelectionEnd() - 1));
        }

        @Override
        public int getSourceActions(JComponent c) {
          return COPY;
        }
      });

      return editorPane;
    }

    @Override
    protected void configureScrollPane(JScrollPane scrollPane) {
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    @Override
    protected void setContent(String text) {
      StringBuilder sb = new StringBuilder("<html>");
      // One matcher is created with empty input and reset for each line, so the pattern gets a
      // single matcher per call.
      Matcher matcher = StackTraceParser.PATTERN.matcher("");

      // Each line becomes a nobr element followed by a line break, so long lines scroll instead of
      // wrapping; for input "a\nb" where no line matches, the result is
      // <html><nobr>a</nobr><br/><nobr>b</nobr><br/>.
      for (String line : text.split("\n")) {
        sb.append("<nobr>");
        matcher.reset(line);
        // For a matching line, group 1 is written plain and group 2 inside the source span, which
        // the style rule colors gray; both parts are HTML-escaped.
        if (matcher.matches()) {
          sb.append(HtmlExport.escape(matcher.group(1), false, false));
          sb.append("<span class=\"source\">");
          sb.append(HtmlExport.escape(matcher.group(2), false, false));
          sb.append("</span>");
        } else {
          sb.append(HtmlExport.escape(line, false, false));
        }
        sb.append("</nobr>");
        sb.append("<br/>");
      }

      ((JEditorPane) getComponent()).setText(sb.toString());
    }

    @Override
    protected JTextComponent createComponent() {
      return createEditorPane();
    }
  }
}
