package com.welneria.framework.itemlist;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.selection.ItemChooser;
import com.welneria.framework.chooser.Named;

import javax.swing.Icon;

/**
 * The list of the saved items of a kind (saved sets, say), shown by choose to open one of them or
 * to save under a name; the subclass names the kind, its icon and its help topic.
 */
public abstract class ItemListSection<T extends Named> extends ItemChooser<T> {
    protected ItemListSection(CustomDialog owner) {
        // The other arguments are null, and the subclass supplies the name, icon and help topic
        // through the methods below.
        super(owner, null, null, null, null, null);
    }

    @Override
    protected abstract String getItemName(boolean plural);

    @Override
    protected abstract Icon getIcon();

    @Override
    protected abstract String getHelpId();
}
