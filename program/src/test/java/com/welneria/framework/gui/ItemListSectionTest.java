package com.welneria.framework.gui;

import static com.welneria.framework.gui.ClassSearchTest.click;
import static com.welneria.framework.gui.ClassSearchTest.find;
import static com.welneria.framework.gui.ClassSearchTest.findAll;
import static com.welneria.framework.gui.GuiTestSupport.onEdt;
import static com.welneria.framework.gui.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.welneria.framework.chooser.ChooserMode;
import com.welneria.framework.chooser.ChooserResult;
import com.welneria.framework.chooser.Named;
import com.welneria.framework.itemlist.ItemAction;
import com.welneria.framework.itemlist.ItemListSection;
import com.welneria.framework.selection.ItemChooser;

class ItemListSectionTest {
    /**
     * The name is settable, so a rename can change it.
     */
    static class Item implements Named {
        private String name;

        Item(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /** Saved sets as the custom probe list offers them: "Add" opens one. */
    static class SetSection extends ItemListSection<Item> {
        SetSection(CustomDialog owner) {
            super(owner);
        }

        @Override
        protected String getItemName(boolean plural) {
            return plural ? "sets" : "set";
        }

        @Override
        protected Icon getIcon() {
            return null;
        }

        @Override
        protected String getHelpId() {
            return null;
        }

        @Override
        protected String getActionLabel(ItemAction action) {
            // The open action is labeled "Add", the button the test clicks.
            return action == ItemAction.OPEN ? "Add" : super.getActionLabel(action);
        }

        @Override
        protected boolean confirmRemove(boolean several) {
            // Removal goes through without a question, so the first test needs no answer to
            // Remove.
            return true;
        }
    }

    /** Opening picks the selected item; saving keeps renames and removals and takes the entered name. */
    @Test
    void sectionOpensRenamesRemovesAndSaves() throws Exception {
        GuiTestSupport.assumeDisplay();
        CustomDialog owner = onEdt(() -> new CustomDialog((Frame) null));
        SetSection section = onEdt(() -> new SetSection(owner));
        Item a = new Item("A");
        Item b = new Item("B");
        Item c = new Item("C");
        List<Item> items = new ArrayList<Item>(Arrays.asList(a, b, c));
        try {
            // choose does not return until the chooser closes, so it runs later on the event
            // thread.
            CompletableFuture<ChooserResult<Item>> open = choose(section, ChooserMode.OPEN, items);
            select(section, 1);
            click(SwingUtilities.getWindowAncestor(section), "Add");
            assertSame(b, open.get(10, TimeUnit.SECONDS).getSelected());
            assertFalse(open.get(10, TimeUnit.SECONDS).isCancelled());
            // Opening an item leaves the section unmodified.
            assertFalse(section.isModified());

            CompletableFuture<ChooserResult<Item>> save = choose(section, ChooserMode.SAVE, items);
            Window window = SwingUtilities.getWindowAncestor(section);
            select(section, 0);
            // Selecting an item while saving puts its name in the name field.
            assertEquals("A", onEdt(() -> find(window, JTextField.class).getText()));
            AbstractButton rename = onEdt(() -> findAll(window, AbstractButton.class).stream()
                    .filter(button -> "Rename".equals(button.getText())).findFirst().get());
            // The rename asks for a name in a dialog that stays open until answered, so it is
            // clicked later on the event thread.
            SwingUtilities.invokeLater(rename::doClick);
            waitFor("the name question", () -> optionPane() != null);
            onEdt(() -> {
                find(optionPane(), JTextField.class).setText("A2");
                return null;
            });
            click(optionPane(), "OK");
            waitFor("the question to close", () -> optionPane() == null);
            select(section, 2);
            // C is removed at once, since confirmRemove always agrees.
            click(window, "Remove");
            onEdt(() -> {
                find(window, JTextField.class).setText("New");
                return null;
            });
            click(window, "Save");
            ChooserResult<Item> saved = save.get(10, TimeUnit.SECONDS);
            // The rename of A and the removal of C are kept; the entered name "New" becomes the
            // result's name, with nothing selected.
            assertEquals(Arrays.asList("A2", "B"), saved.getItems().stream().map(Item::getName).collect(Collectors.toList()));
            assertNull(saved.getSelected());
            assertEquals("New", saved.getName());
            assertTrue(section.isModified());

            // A cancel gives no selection even though row 0 was selected.
            CompletableFuture<ChooserResult<Item>> cancelled = choose(section, ChooserMode.OPEN, saved.getItems());
            select(section, 0);
            click(SwingUtilities.getWindowAncestor(section), "Cancel");
            assertTrue(cancelled.get(10, TimeUnit.SECONDS).isCancelled());
            assertNull(cancelled.get(10, TimeUnit.SECONDS).getSelected());
        } finally {
            onEdt(() -> {
                owner.dispose();
                return null;
            });
        }
    }

    /** In a form (the JDK list of the general settings): removals reach the holder on apply, reset shows the model again. */
    @Test
    void chooserInAFormAppliesToItsHolder() throws Exception {
        GuiTestSupport.assumeDisplay();
        List<Item> model = Arrays.asList(new Item("JDK 11"), new Item("JDK 17"));
        List<List<Item>> applied = new ArrayList<List<Item>>();
        CustomDialog owner = onEdt(() -> new CustomDialog((Frame) null));
        ItemChooser<Item> chooser = onEdt(() -> new ItemChooser<Item>(owner, () -> model, applied::add, null, "hint", null));
        try {
            onEdt(() -> {
                owner.add(chooser);
                owner.pack();
                owner.setVisible(true);
                find(chooser, JList.class).setSelectedIndex(0);
                return null;
            });
            AbstractButton remove = onEdt(() -> findAll(chooser, AbstractButton.class).stream()
                    .filter(button -> "Remove".equals(button.getText())).findFirst().get());
            // This chooser asks before removing, so the click is queued and the test answers the
            // question.
            SwingUtilities.invokeLater(remove::doClick);
            waitFor("the question", () -> optionPane() != null);
            click(optionPane(), "Yes");
            waitFor("the removal", () -> find(chooser, JList.class).getModel().getSize() == 1);
            assertTrue(onEdt(chooser::checkInput));
            onEdt(() -> {
                // apply hands over the list without JDK 11; reset then shows both items of the
                // unchanged model again.
                chooser.apply();
                chooser.reset();
                return null;
            });
            assertEquals(Arrays.asList("JDK 17"), applied.get(0).stream().map(Item::getName).collect(Collectors.toList()));
            assertEquals(2, (int) onEdt(() -> find(chooser, JList.class).getModel().getSize()));
        } finally {
            onEdt(() -> {
                owner.dispose();
                return null;
            });
        }
    }

    private static CompletableFuture<ChooserResult<Item>> choose(SetSection section, ChooserMode mode, List<Item> items)
            throws InterruptedException {
        CompletableFuture<ChooserResult<Item>> result = new CompletableFuture<ChooserResult<Item>>();
        // Returns as soon as the chooser shows; the future completes when it closes.
        SwingUtilities.invokeLater(() -> result.complete(section.choose(mode, items)));
        waitFor("the chooser", section::isShowing);
        return result;
    }

    private static void select(SetSection section, int index) {
        onEdt(() -> {
            find(section, JList.class).setSelectedIndex(index);
            return null;
        });
    }

    /**
     * The first showing window that holds an option pane, or null when none is left, which the
     * waits for a closed question rely on.
     */
    private static Window optionPane() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && !findAll(window, JOptionPane.class).isEmpty()) {
                return window;
            }
        }
        return null;
    }
}
