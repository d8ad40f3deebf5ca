package com.welneria.framework.gui.quicksearch;

import com.welneria.framework.gui.KeyBindings;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Search panel that displays the current search, match state, and
 * options used to drive the search window.
 */
public class QuickSearchPanel extends com.welneria.framework.gui.panel.base.BasePanel {

    private static final Color BACKGROUND_COLOR = new Color(253,254,226);

    private static final Color OK_TEXT_COLOR = Color.BLACK;
    private static final Color FAIL_TEXT_COLOR = Color.RED;
    private static final Color LABEL_FAIL_COLOR = Color.RED;
    private static final Color LABEL_OK_COLOR = Color.BLACK;



    /**
     * Page Down and Page Up expand and collapse the options in the controller. The panel uses
     * these strokes only for tooltip text.
     */
    private static final KeyStroke NEXT_STROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0);

    private static final KeyStroke PREVIOUS_STROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0);

    /**
     * The char widens to an int key code, so this is the key-pressed stroke VK_M with Alt,
     * matching getKeyStrokeForEvent on a key press. The same applies to 'C' below.
     */
    private static final KeyStroke MATCH_CASE_STROKE =
        KeyStroke.getKeyStroke('M', InputEvent.ALT_MASK);

    private static final KeyStroke CAMEL_HUMPS_STROKE =
        KeyStroke.getKeyStroke('C', InputEvent.ALT_MASK);

    private static final Collection<KeyStroke> PASTE_STROKES =
        buildPasteStrokes();

    private static Collection<KeyStroke> buildPasteStrokes() {
        List<KeyStroke> strokes = new ArrayList<>();
        // Paste keys come from the look and feel's text field input map, so they follow the
        // platform's bindings. They are read once, when the class loads.
        InputMap fim = (InputMap)UIManager.get("TextField.focusInputMap");
        if (fim != null) {
            KeyStroke[] ks = fim.keys();
            if (ks != null) {
                for (KeyStroke k : ks) {
                    if (k == null) {
                        continue;
                    }
                    Object binding = fim.get(k);
                    if ((binding != null) &&
                        binding.equals("paste-from-clipboard")) {
                        strokes.add(k);
                    }
                }
            }
        }
        // Stays empty when the map or its paste binding is absent, and paste is then never
        // intercepted.
        return Collections.unmodifiableCollection(strokes);
    }

    private static final ImageIcon DROPDOWN_ICON =
        JideIconsFactory.getImageIcon("jide/direction_down.gif");

    private JLabel searchLabel;
    private JLabel matchLabel;

    private JideButton optionsToggle;
    private JCheckBox matchCaseBox;
    private JCheckBox camelHumpsBox;

    private QuickSearchController manager;

    /**
     * Creates a new instance of QuickSearchPanel
     *
     * @param manager the handler for the search keystrokes
     */
    public QuickSearchPanel(QuickSearchController manager) {
        this.manager = manager;
        // hidemode 3 gives invisible components no space, so the hidden option row collapses.
        setLayout(new MigLayout("insets 0 2 0 2, hidemode 3", "[]", "[]0"));

        searchLabel = new JLabel("Search for: ");
        searchLabel.setFont(searchLabel.getFont().deriveFont(Font.BOLD));

        matchLabel = new JLabel();

        optionsToggle = new JideToggleButton(DROPDOWN_ICON);
        optionsToggle.setButtonStyle(2);
        updateToolTip();
        optionsToggle.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The old height is kept so the panel grows upward and its bottom edge stays above
                // the target. For example, growing from 20 to 44 moves y up by 24.
                int h = getHeight();
                boolean b = optionsToggle.isSelected();
                matchCaseBox.setVisible(b);
                camelHumpsBox.setVisible(b);
                setSize(getPreferredSize());
                // adjust location to account for expanded toolbar
                setLocation(getX(), getY() - (getHeight() - h));
                updateToolTip();
            }
        });

        // Toggling either option runs the search again. refreshSearch ignores this while no search
        // is active.
        ActionListener refresher = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                manager.refreshSearch();
            }
        };
        matchCaseBox = createOptionBox("Match case",
            MATCH_CASE_STROKE, refresher);
        matchCaseBox.setMnemonic(MATCH_CASE_STROKE.getKeyChar());

        camelHumpsBox = createOptionBox("Use CamelHumps",
            CAMEL_HUMPS_STROKE, refresher);
        // CamelHumps starts selected and match case starts cleared.
        camelHumpsBox.setSelected(true);
        matchCaseBox.setMnemonic(CAMEL_HUMPS_STROKE.getKeyChar());

        add(searchLabel, "split");
        add(matchLabel);
        // "split" keeps the search and match labels in one cell. "gapleft push" pushes the toggle
        // to the right edge, and "wrap" starts the option row.
        add(optionsToggle, "gapleft push, wrap");
        add(matchCaseBox, "split");
        add(camelHumpsBox);
        setBorder(BorderFactory.createLineBorder(Color.BLACK));
        setBackground(BACKGROUND_COLOR);

        refreshLayout();
    }

    /** Updates the tooltip for the options button */
    private void updateToolTip() {
        String toolTip;
        if (optionsToggle.isSelected()) {
            toolTip = "Hide options" + KeyBindings.formatShortcut(PREVIOUS_STROKE);
        } else {
            toolTip = "Show options" + KeyBindings.formatShortcut(NEXT_STROKE);
        }
        optionsToggle.setToolTipText(toolTip);
    }

    /**
     * Adjusts the layout manager based on the current font and
     * component states.
     */
    public void refreshLayout() {
        Dimension d = searchLabel.getPreferredSize();
        // The match label starts as wide as the search label, giving the panel a fixed minimum
        // width for short text.
        matchLabel.setPreferredSize(d);

        setSize(getPreferredSize());
    }

    /**
     * Updates the search and next labels based on the current search
     * text and method The method will also request a layout update if
     * the matchLabel has changed size.
     *
     * @param statusText the new string to display
     */
    public void setStatusText(String statusText) {
        matchLabel.setText(statusText);
        // Width only ever grows here. When the text no longer fits, the label widens by the search
        // label's width; for example, an 80 px label plus a 70 px search label gives 150 px. Only
        // refreshLayout shrinks it again.
        if (matchLabel.getUI().getPreferredSize(matchLabel).width >
            matchLabel.getSize().width) {
            Dimension d = matchLabel.getSize();
            d.width += searchLabel.getSize().width;
            matchLabel.setPreferredSize(d);
            setSize(getPreferredSize());
        }
    }

    /**
     * Updates the name of the label to indicate whether the last
     * search found a match.
     *
     * @param success true if the search was successful.
     */
    public void setMatchState(final boolean success) {
        // Queued to the event dispatch thread, so colour updates apply in the order they were
        // called.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                matchLabel.setForeground(success ? OK_TEXT_COLOR : FAIL_TEXT_COLOR);
            }
        });
    }

    public void setSearchLabelState(final boolean state) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // true paints the search label in the failure colour. The blink timer alternates
                // it.
                searchLabel.setForeground(state ? LABEL_FAIL_COLOR : LABEL_OK_COLOR);
            }
        });
    }

    /**
     * Sets the state of the options panel, thereby changing the
     * visible search parameters
     *
     * @param expand true if options should be visible in the badge
     */
    public void setOptionsExpanded(boolean expand) {
        if (optionsToggle.isSelected() != expand) {
            // Clicks only when the state actually differs, so the toggle's listener resizes and
            // moves the panel once per change.
            optionsToggle.doClick();
        }
    }

    /**
     * Creates an option checkbox managed by the autosearch panel
     *
     * @param label         the option string to display
     * @param accelerator   the KeyStroke used to accelerate the option
     * @param listener      changes on the check box are reported to
     *                      this listener
     */
    private JCheckBox createOptionBox(String label, KeyStroke accelerator,
            ActionListener listener) {
        JCheckBox checkBox = (JCheckBox)prepareChild((JComponent)new JCheckBox(label));

        // Not focusable, so the target keeps focus and keeps receiving keystrokes. The box stays
        // hidden until the options are expanded.
        checkBox.setFocusable(false);
        checkBox.setVisible(false);
        checkBox.setToolTipText("Press " + KeyBindings.keyText(accelerator) +
            " to toggle");
        checkBox.addActionListener(listener);

        return checkBox;
    }

    /**
     * Consumes the key if it is used by the panel, and returns
     * the consumption state. NOTE: Perhaps this should call the
     * consume on the event and not the caller.
     *
     * @param e the event fo consume on state change
     *
     * @return true if the key was consumed
     */
    public boolean consumeKey(KeyEvent e) {
        // Returns true only for strokes the panel handles. The caller is the one that consumes the
        // event.
        KeyStroke ks = KeyStroke.getKeyStrokeForEvent(e);

        if (MATCH_CASE_STROKE.equals(ks)) {
            toggleOption(matchCaseBox);
            return true;
        }

        if (CAMEL_HUMPS_STROKE.equals(ks)) {
            toggleOption(camelHumpsBox);
            return true;
        }

        // Clipboard text is appended in one piece and triggers one search. The paste key counts as
        // handled even when the clipboard holds no text.
        if (PASTE_STROKES.contains(ks)) {
            try
            {
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                String data = (String)cb.getData(DataFlavor.stringFlavor);
                manager.appendText(data);
            } catch (UnsupportedFlavorException | IOException ex) {
                // clipboard content that is not text is ignored
            }
            return true;
        }

        return false;
    }

    /** Toggles the state of the option checkbox and repaints the panel */
    private void toggleOption(JCheckBox box) {
        // Options are shown first so the toggled box is visible. doClick fires the refresher,
        // which runs the search again.
        setOptionsExpanded(true);
        box.doClick();
    }

    /** return the selected state of the match case checkbox */
    public boolean isMatchCaseSelected() {
        return matchCaseBox.isSelected();
    }

    /**
     * return the selected state of the camelhumps checkbox
     *
     * @return true if the search should support camelhumps
     */
    public boolean isCamelHumpsSelected() {
        return camelHumpsBox.isSelected();
    }
}
