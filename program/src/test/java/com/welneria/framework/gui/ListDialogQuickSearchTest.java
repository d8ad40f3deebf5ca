package com.welneria.framework.gui;

import static com.welneria.framework.gui.GuiTestSupport.onEdt;
import static com.welneria.framework.gui.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.welneria.framework.gui.list.SelectionList;
import com.welneria.framework.gui.quicksearch.QuickSearchMode;
import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;

class ListDialogQuickSearchTest {
    /**
     * All four names end in "Exception", so each one matches that text; searchRules relies on this
     * order for its index steps and the wrap to index 3.
     */
    private static final List<String> EXCEPTIONS = Arrays.asList("ArrayIndexOutOfBoundsException",
            "NullPointerException", "NumberFormatException", "IllegalStateException");

    /** The list dialog of the program: typing into its list searches, Enter takes the match. */
    @Test
    void typingIntoTheListFindsTheItemAndOkReturnsIt() throws Exception {
        GuiTestSupport.assumeDisplay();
        CustomFrame frame = onEdt(() -> {
            CustomFrame f = new CustomFrame.Simple();
            f.setBounds(50, 50, 600, 400);
            f.setVisible(true);
            return f;
        });
        ListDialog<String> dialog = onEdt(() -> ListDialog.create(frame, EXCEPTIONS, "Exceptions", "Choose an exception:", 350, 300));
        try {
            // The show is posted rather than waited for, because a modal show returns only once
            // the dialog closes.
            SwingUtilities.invokeLater(() -> dialog.setVisible(true));
            waitFor("the list", () -> dialog.getList().isShowing());
            onEdt(() -> dialog.getList().requestFocusInWindow());
            // Typed keys go to the focus owner, so the list must hold the focus before its quick
            // search sees them.
            waitFor("the focus in the list", () -> dialog.getList().isFocusOwner());

            // "NPE" matches only NullPointerException, through its capitals; NumberFormatException
            // has no P.
            GuiTestSupport.type("NPE");
            assertEquals("NullPointerException", onEdt(dialog::getSelectedItem));
            GuiTestSupport.press(KeyEvent.VK_ENTER);
            waitFor("the dialog to close", () -> !dialog.isVisible());
            assertFalse(dialog.isCancelled());
            // The selection must outlive the closing, since the caller reads it after the dialog
            // is gone.
            assertEquals("NullPointerException", dialog.getSelectedItem());
        } finally {
            onEdt(() -> {
                dialog.dispose();
                frame.dispose();
                return null;
            });
        }
    }

    /** The rules of the search: CamelHumps, case, and stepping forward and back around the end. */
    @Test
    void searchRules() {
        SelectionList<String> list = new SelectionList<String>();
        javax.swing.DefaultListModel<String> model = new javax.swing.DefaultListModel<String>();
        EXCEPTIONS.forEach(model::addElement);
        list.setModel(model);

        // The snapshot's flags are match case, then CamelHumps. The two refusals below, with their
        // messages, show this order.
        assertTrue(list.search(new QuickSearchSnapshot("NFE", false, true), QuickSearchMode.QUICKSEARCH_NORMAL));
        assertEquals("NumberFormatException", list.getSelectedValue());
        // Plain matching needs "NFE" as one run of letters, and no name contains that run.
        assertFalse(list.search(new QuickSearchSnapshot("NFE", false, false), QuickSearchMode.QUICKSEARCH_NORMAL),
                "without CamelHumps the capitals must stand together");
        assertFalse(list.search(new QuickSearchSnapshot("state", true, true), QuickSearchMode.QUICKSEARCH_NORMAL),
                "match case");
        assertTrue(list.search(new QuickSearchSnapshot("state", false, true), QuickSearchMode.QUICKSEARCH_NORMAL));
        assertEquals("IllegalStateException", list.getSelectedValue());

        // Index 0 already matches "Exception", so the normal search below must keep it rather than
        // step on.
        list.setSelectedIndex(0);
        QuickSearchSnapshot exception = new QuickSearchSnapshot("Exception", false, true);
        assertTrue(list.search(exception, QuickSearchMode.QUICKSEARCH_NORMAL));
        assertEquals(0, list.getSelectedIndex(), "a normal search starts at the selected item");
        list.search(exception, QuickSearchMode.QUICKSEARCH_NEXT);
        assertEquals(1, list.getSelectedIndex());
        list.search(exception, QuickSearchMode.QUICKSEARCH_PREVIOUS);
        // Two steps back from index 1 go to 0 and then around the start to 3, the last index.
        list.search(exception, QuickSearchMode.QUICKSEARCH_PREVIOUS);
        assertEquals(3, list.getSelectedIndex(), "previous goes around the start");
    }
}
