package com.welneria.editor.input;

import com.welneria.framework.gui.menu.MenuBuilder;

/** The actions of a code editor, which it contributes to the menus and the tool bar of its dialog. */
public interface EditorActionSet {
    /**
     * EditorBase fills the popup menu of the editor's text area with these.
     */
    void addMenuActions(MenuBuilder target);

    void addToolBarActions(MenuBuilder target);
}
