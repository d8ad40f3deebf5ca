package com.welneria.framework.gui.editor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.welneria.framework.gui.menu.MenuBuilder;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

class ListEditorPanelTest {

    /** A list editor whose side column holds add and edit only, as the saved item lists lay theirs out. */
    static class Editor extends ListEditorPanel {
        private JList<String> list;
        private final boolean sorted;

        Editor(boolean sorted) {
            super(null);
            this.sorted = sorted;
            setupPanel();
        }

        @Override
        protected void createComponents() {
            // Assigned before super.createComponents, so that getViewComponent already returns the
            // list while the base components are built.
            list = new JList<>();
            super.createComponents();
        }

        @Override
        public JComponent getViewComponent() {
            return list;
        }

        @Override
        protected boolean isSortable() {
            return sorted;
        }

        @Override
        protected void layoutSideButtons(MenuBuilder placer) {
            placer.add(getAddButton(), MenuBuilder.TOP);
            placer.add(getEditButton(), MenuBuilder.TOP);
            placer.add(getMoveUpButton(), MenuBuilder.BOTTOM);
            placer.add(getMoveDownButton(), MenuBuilder.BOTTOM);
        }

        /**
         * The remaining hooks do nothing; only the placement of the buttons is tested.
         */
        @Override protected void updateButtons() { }
        @Override protected boolean selectAt(Point point) { return false; }
        @Override protected void onRemove() { }
        @Override protected void onMoveUp() { }
        @Override protected void onMoveDown() { }
    }

    @Test
    void removeLeftOutOfTheSideColumnGoesBelowAndSortedListsDontMove() {
        // true makes the list sortable, and a sortable list hides its move buttons.
        Editor editor = new Editor(true);
        assertNotNull(editor.getRemoveButton().getParent());
        assertSame(editor.getAddButton().getParent(), editor.getEditButton().getParent());
        // Remove sits in a container apart from the side column holding add and edit.
        assertNotSame(editor.getAddButton().getParent(), editor.getRemoveButton().getParent());
        // That container is a direct child of the editor: the row below the list.
        assertSame(editor, editor.getRemoveButton().getParent().getParent());
        assertFalse(editor.getMoveUpButton().isVisible());
    }
}
