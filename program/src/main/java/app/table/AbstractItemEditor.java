package app.table;

import java.awt.Component;

import javax.swing.JComponent;

/** The base of item editors: the item and the component that edits its value. */
public abstract class AbstractItemEditor implements ItemEditor {

    private final OptionItem item;

    protected JComponent editorComponent;

    protected AbstractItemEditor(OptionItem item, JComponent editorComponent) {
        this.item = item;
        this.editorComponent = editorComponent;
    }

    public OptionItem getItem() {
        return item;
    }

    public Component getComponent() {
        return editorComponent;
    }

    /**
     * Undefined means only that getValue returns null.
     */
    public boolean isValueUndefined() {
        return getValue() == null;
    }

    public boolean isEnabled() {
        return editorComponent.isEnabled();
    }

    /**
     * Always true here; a subclass overrides it to opt out.
     */
    public boolean isAutoAdopt() {
        return true;
    }
}
