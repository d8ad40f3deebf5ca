package com.welneria.framework.gui.quicksearch;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Controller class that manages a QuickSearch on a target
 * component. Instances of this class attach to as-needed keyboard
 * listeners to begin a search, and display a QuickSearchPanel to
 * register and process keystrokes sent to a target component cached
 * by the manager.
 */
public class QuickSearchController implements ActionListener {

    /** The listener attached to the target for processing key events */
    private QuickSearchKeyListener keyHandler;

    /** The listener to catch focus loss on the target */
    private QuickSearchFocusListener focusHandler;

    /** The search popup window displayed by the manager */
    private QuickSearchPanel panel;

    /** The source of the search keystrokes */
    private QuickSearchHost host;

    /** True if the search popup is displayed */
    private boolean active = false;

    /** Cached for efficient window painting */
    private JRootPane rootPane;

    /** Cached for searching text and finding key bindings */
    private JComponent target;

    /** The current search string */
    private StringBuffer searchText;

    /** Used primarily to lock down match status during next/previous searches */
    private boolean hasMatch;

    /** True if labels call attention to failed matches */
    private boolean blinking = false;

    /** Syncs the label blink efect */
    private Timer blinkTimer;

    /** Used to determine when to flicker labels */
    private boolean blinkState;

    /**
     * Creates a new instance of autosearch manager using the
     * specified host to perform text-based searching.
     *
     * @param host the host searchable component we're providing
     *             search facilities for.
     */
    public QuickSearchController(QuickSearchHost host) {
        this.host = host;
        keyHandler = new QuickSearchKeyListener(this);
        focusHandler = new QuickSearchFocusListener(this);
        panel = new QuickSearchPanel(this);
        searchText = new StringBuffer();

        // Fires every 300 ms. Each tick flips the search label colour while blinking is set.
        blinkTimer = new Timer(300, this);
    }

    @Override
    public synchronized void actionPerformed(ActionEvent e) {
        // Only blink-timer ticks are handled here. A tick that arrives after stopBlinking leaves
        // the label unchanged.
        if (e.getSource() == blinkTimer) {
            if (blinking) {
                blinkState = !blinkState;
                panel.setSearchLabelState(blinkState);
            }
        }
    }

    /**
     * Returns the KeyListener associated with this search. Exposed
     * for convenience.
     *
     * @return the QuickSearchKeyListener instance attached to this
     *         controller.
     */
    public QuickSearchKeyListener getKeyHandler() {
        return keyHandler;
    }

    /**
     * Returns the state information for the current search sequence.
     *
     * @return the current snapshot of the search state of the host component.
     */
    public QuickSearchSnapshot getSnapshot() {
        // Built fresh on each call, so the host sees the text and option states as they are at
        // search time.
        return new QuickSearchSnapshot(searchText.toString(),
                panel.isMatchCaseSelected(), panel.isCamelHumpsSelected());
    }

    /**
     * Returns the active state of this manager.
     *
     * @return true if the manager has a display (and listeners) active.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Starts blinking the status area of the panel.
     */
    public synchronized void startBlinking() {
        // Blinking only applies while the popup is showing. Calls made while inactive are ignored.
        if (!active) {
            return;
        }

        blinking = true;
        blinkTimer.start();
    }

    /**
     * Stops the blinking and sets the match status of the panel.
     *
     * @param searchResult the result of the last search action
     */
    public synchronized void stopBlinking(boolean searchResult) {
        if (!active) {
            return;
        }

        // The result is recorded here because performSearch leaves hasMatch untouched while
        // blinking.
        hasMatch = searchResult;
        panel.setMatchState(hasMatch);
        blinking = false;
        blinkTimer.stop();
        panel.setSearchLabelState(false);
    }

    /**
     * Processes the specified key as a letter to add to the current
     * search string, and display if appropriate. This method
     * consumes the event if it processes the character acted upon.
     *
     * @param keyEvent the original event string acted upon by the
     *                 target component.
     */
    public void processTypedChar(KeyEvent keyEvent) {
        char c = keyEvent.getKeyChar();
        boolean isSpace = Character.isWhitespace(c);

        // An inactive controller starts a search only for a non-whitespace character that is not a
        // shortcut. beginSearch empties the search text, so this character becomes the first one.
        if (!active) {
            if (isSpace || isBoundKeyStroke(keyEvent)) {
                // if inactive, break out on whitespace, or keystrokes
                return;
            }

            beginSearch(keyEvent);
        } else {
            // if searching, consume all characters
            keyEvent.consume();
        }

        if (isSpace && searchText.length() == 0) {
            // don't do leading whitespace searches
            return;
        }

        searchText.append(c);
        performSearch(QuickSearchMode.QUICKSEARCH_NORMAL);
    }

    /**
     * Used for pasted text. Unlike processTypedChar, it skips the leading-whitespace check and
     * runs one search for the whole string.
     */
    public void appendText(String text) {
        searchText.append(text);
        performSearch(QuickSearchMode.QUICKSEARCH_NORMAL);
    }

    /**
     * Removes the last character from the search string, if there is
     * one. This method has no effect if the manager is currently not
     * active or if no text exists yet.
     */
    private void removeLastChar() {
        if (!active || searchText.length() == 0) {
            return;
        }
        // Drops one character and searches again. Empty text is left alone and triggers no search.
        searchText.setLength(searchText.length() - 1);
        performSearch(QuickSearchMode.QUICKSEARCH_NORMAL);
    }

    /**
     * Tells the host to perform a 'forward-search' for the current
     * search and options.
     */
    private void findNext() {
        if (!active) {
            return;
        }
        // Stepping only happens after a successful search, so Down or F3 after a failed search
        // does nothing.
        if (hasMatch) {
            performSearch(QuickSearchMode.QUICKSEARCH_NEXT);
        }
    }

    /**
     * Tells the host to perform a 'backward-search' for the current
     * search and options.
     */
    private void findPrevious() {
        if (!active) {
            return;
        }
        if (hasMatch) {
            performSearch(QuickSearchMode.QUICKSEARCH_PREVIOUS);
        }
    }

    /**
     * Allows the host to clear the result panel.
     */
    public void clearMatch() {
        hasMatch = false;
        panel.setMatchState(hasMatch);
    }

    /**
     * Allows the host to manually request a new search.
     */
    public void refreshSearch() {
        if (!active) {
            return;
        }

        performSearch(QuickSearchMode.QUICKSEARCH_NORMAL);
    }

    /** The host has begun a search (that it runs on its own): the status blinks until setMatched. */
    public void start() {
        startBlinking();
    }

    /** The host's search has ended with the result. */
    public void setMatched(boolean matched) {
        stopBlinking(matched);
    }

    public void stop() {
        hidePopup();
    }

    public void reset() {
        clearMatch();
    }

    public String getSearchText() {
        return searchText.toString();
    }

    /** The state of the search as a filter of the host's rows. */
    public QuickSearchSnapshot getFilter() {
        return getSnapshot();
    }

    /** The target's content was built anew: the search runs again on it. */
    public void showResult(JComponent target) {
        refreshSearch();
    }

    /**
     * Begins an autosearch action. Hooks up all relevant listeners
     * and prepares to display the autosearch popup window.
     *
     * @param trigger the event that caused the action
     */
    public synchronized void beginSearch(KeyEvent trigger) {

        if (active) {
            return;
        }

        // The event source must be a JComponent. It becomes the target the popup is attached to.
        JComponent t = (JComponent) trigger.getSource();
        showPopup(t);
    }

    /**
     * Displays the popup window, and prepares it for an search
     * sequence.
     *
     * @param target the component to which the focus listeners
     *               should be attached. This component should also
     *               be where user keystrokes are directed
     */
    public synchronized void showPopup(JComponent target) {

        // Set first so that the active checks in other methods already see the search as running.
        active = true;

        if (!target.hasFocus()) {
            target.requestFocus();
        }

        // Every new search starts clean: empty text, no match, and the search label not
        // highlighted.
        panel.refreshLayout();
        panel.setStatusText("");
        panel.setMatchState(false);
        hasMatch = false;
        panel.setSearchLabelState(false);
        blinkState = false;
        searchText.setLength(0);
        this.target = target;

        // Cached for use in repainting searchwindow
        rootPane = (JRootPane) SwingUtilities.getAncestorOfClass(JRootPane.class, this.target);

        // Locate the upper left corner of the popup relative to root
        Point location = new Point();

        // Adds up the x/y offsets from the target up to the root pane. A JViewport resets the sum,
        // so scroll offsets inside it are discarded. For example, a viewport at y=50 in a scroll
        // pane at y=30 gives y=80, however far the rows are scrolled.
        Component ancestorComponent = this.target;
        // The target must sit inside a JRootPane. The walk ends at that root pane.
        while (ancestorComponent != rootPane) {
            if (ancestorComponent instanceof JViewport) {
                // JViewport is the magic cooridinate system
                location.y = 0;
                location.x = 0;
            }
            location.x += ancestorComponent.getX();
            location.y += ancestorComponent.getY();
            ancestorComponent = ancestorComponent.getParent();
        }

        // add slack so the popup doesn't feel crowded
        location.y -= (panel.getHeight() + 2);

        // Placed on the popup layer so it paints above the window content without being a separate
        // window. Its bottom edge sits 2 pixels above the target's top.
        rootPane.getLayeredPane().add(panel, JLayeredPane.POPUP_LAYER);
        panel.setLocation(location);

        // Added only while active and removed in hidePopup, so one show/hide cycle leaves no
        // listener behind.
        this.target.addFocusListener(focusHandler);

        host.onPopupShown();
    }

    /**
     * Hides the popup, if it is showing, and removes the focus
     * listener. This method has no effect if the manger is not
     * currently active.
     */
    public void hidePopup() {
        // Focus loss, Escape and bound keys can all call this. The guard makes repeated calls do
        // nothing.
        if (!active) {
            return;
        }

        // Cleared before the host is notified, so host callbacks already see the search as ended.
        active = false;
        blinking = false;
        host.onPopupHidden();
        target.removeFocusListener(focusHandler);

        // Bounds are read before removal so only the area the panel covered gets repainted.
        Rectangle r = panel.getBounds();
        JLayeredPane pane = rootPane.getLayeredPane();
        pane.remove(panel);
        pane.repaint(r);
    }

    /**
     * Sets the state of the options panel, thereby changing the
     * visible search parameters
     *
     * @param expanded true if options should be visible in the badge.
     */
    private void setOptionsExpanded(boolean expanded) {
        if (!active) {
            return;
        }

        panel.setOptionsExpanded(expanded);
    }

    /**
     * Performs the search using the options specified in the panel
     * and provides a detailed status message if appropriate
     *
     * @param mode defines the manner in which the search is performed.
     */
    private synchronized void performSearch(QuickSearchMode mode) {
        QuickSearchSnapshot snapshot = getSnapshot();
        // The status line shows the raw search text. The host receives the full snapshot,
        // including the case and CamelHumps options.
        String statusMessage = snapshot.getText();

        panel.setStatusText(statusMessage);
        boolean result = host.search(snapshot, mode);

        // ignore the result in case of a blink.  next/prev can force a blink
        // even though not a match, and they will want to do this to notify
        if (!blinking) {
            hasMatch = result;
            panel.setMatchState(hasMatch);
        }
    }

    /**
     * This method handles all the keys interrupted by the manager
     * from a component that is receiving input. Non-control
     * keystrokes are searches and highlighted.
     *
     * @param keyEvent the original key event from the target
     *                 component.
     * @return true if the key was consumed, false otherwise.
     */
    public boolean processKey(KeyEvent keyEvent) {
        // Panel shortcuts (option toggles and paste) are checked before the navigation keys.
        if (panel.consumeKey(keyEvent)) {
            return true;
        }
        
        // Every listed key is reported as consumed even when its step does nothing, such as Up
        // with no current match.
        boolean retVal = true;
        switch (keyEvent.getKeyCode()) {
            // remove last character
            case KeyEvent.VK_BACK_SPACE:
                removeLastChar();
                break;

            case KeyEvent.VK_ESCAPE:
                hidePopup();
                break;

            // next result
            case KeyEvent.VK_DOWN:
                findNext();
                break;

            case KeyEvent.VK_F3:
                if (keyEvent.isAltDown()) {
                    beginSearch(keyEvent);
                } else if (keyEvent.isShiftDown()) {
                    findPrevious();
                } else {
                    findNext();
                }
                break;

            case KeyEvent.VK_UP:
                findPrevious();
                break;

            // next options state
            case KeyEvent.VK_PAGE_DOWN:
                setOptionsExpanded(true);
                break;

            // prev options state
            case KeyEvent.VK_PAGE_UP:
                setOptionsExpanded(false);
                break;

            default:
                // Any other key that triggers an action closes the search and is left unconsumed
                // so its action still runs. Keys with no action stay consumed.
                if (isBoundKeyStroke(keyEvent)) {
                    hidePopup();
                    retVal = false;
                }
        }

        return retVal;
    }

    /** Returns true if the key stroke has action */
    public boolean isBoundKeyStroke(KeyEvent keyEvent) {

        KeyStroke ks = KeyStroke.getKeyStrokeForEvent(keyEvent);
        // The host must be a JComponent for this cast to succeed.
        JComponent c = (JComponent)host;
        
        // first check the component on which the source occured
        if ((keyEvent.getSource() instanceof JComponent) && 
            isActionBound((JComponent)keyEvent.getSource(), ks, JComponent.WHEN_FOCUSED)) {
            // Checked in Swing's dispatch order: the focused component, then ancestor and window
            // bindings, then the menu bar.
            return true;
        }
        
        // next, check up the focus chain
        if (isActionBound(c, ks, JComponent.WHEN_FOCUSED)) { 
            return true;
        }
        if (hasBoundAncestorAction(c, ks)) {
            return true;
        }

        // next check the top window for a menu item
        RootPaneContainer rpc =
            (RootPaneContainer)SwingUtilities.getAncestorOfClass(RootPaneContainer.class, c);
        if (rpc != null) {
            MenuElement mb = rpc.getRootPane().getJMenuBar();
            if (menuHasAction(mb, ks)) {
                return true;
            }
        }

        return false;
    }

    /** Examines the ancestors below the window for ancestor and window bindings */
    private boolean hasBoundAncestorAction(JComponent c, KeyStroke ks) {
        // Walks up to the Window but does not include it. Ancestors that are not JComponents have
        // no input maps and are skipped.
        for (Container ancestor = c; ancestor != null && !(ancestor instanceof Window);
                ancestor = ancestor.getParent()) {
            if (ancestor instanceof JComponent) {
                JComponent jc = (JComponent)ancestor;
                if (isActionBound(jc, ks, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) ||
                    isActionBound(jc, ks, JComponent.WHEN_IN_FOCUSED_WINDOW)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Tests a component map to see if an action is available */
    private boolean isActionBound(JComponent c, KeyStroke ks, int focusCondition) {
        // Printable keys and space never count as bound, so typing letters stays search input even
        // if one of them has a binding.
        if (isPrintableStroke(ks)) {
            return false;
        }

        InputMap inz = c.getInputMap(focusCondition);
        ActionMap amz = c.getActionMap();
        Object actionKey = inz.get(ks);
        if (actionKey == null) {
            return false;
        }
        Action action = amz.get(actionKey);
        return (action != null) && action.isEnabled();
    }

    /** Returns true if the KeyStroke produces a character/whitespace */
    private boolean isPrintableStroke(KeyStroke ks) {
        int code = ks.getKeyCode();
        // A one-character key name, such as "A" for VK_A, marks a key that types a character.
        // Multi-letter names such as "F3" do not.
        if (KeyEvent.getKeyText(code).length() == 1) {
            return true;
        }
        switch (code) {
            case KeyEvent.VK_SPACE:
                return true;
        }
        return false;
    }

    /** Recursively decent the menu tree looking for an action match */
    private boolean menuHasAction(MenuElement me, KeyStroke ks) {
        if (me == null) {
            return false;
        }
        
        // Each menu element's component is expected to be a JComponent.
        JComponent c = (JComponent)me.getComponent();
        // Popup menus stay invisible until shown, so they are still searched. Disabled elements
        // are skipped along with their children.
        if ((!c.isVisible() && !(c instanceof JPopupMenu)) || !c.isEnabled()) {
            // don't traverse into invisible or disabled areas
            return false;
        }
        
        if (isActionBound(c, ks, JComponent.WHEN_IN_FOCUSED_WINDOW)) {
            return true;
        }
        
        MenuElement[] children = me.getSubElements();
        for (MenuElement child : children) {
            if (menuHasAction(child, ks)) {
                return true;
            }
        }
        return false;
    }
}
