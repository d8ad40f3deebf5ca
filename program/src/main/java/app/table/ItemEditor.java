package app.table;

import java.awt.Component;

/** Edits the value of one option item. */
public interface ItemEditor {

    /**
     * The item whose value this editor edits.
     */
    OptionItem getItem();

    Object getValue();

    void setValue(Object value);

    /** Whether the editor holds no value. */
    boolean isValueUndefined();

    boolean isEnabled();

    /** Whether the editor takes up the changes of its item's attributes (such as its renderer) as they come. */
    boolean isAutoAdopt();

    /**
     * This may wrap the editing field, as a scroll pane does for a text area.
     */
    Component getComponent();
}
