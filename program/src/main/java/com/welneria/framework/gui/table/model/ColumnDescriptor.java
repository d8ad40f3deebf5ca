package com.welneria.framework.gui.table.model;

import javax.swing.table.TableCellRenderer;

/** What a column is: its name and the class of its cell renderer, set one after the other. */
public class ColumnDescriptor {
    /**
     * A column with no name set is named "".
     */
    private String name = "";
    private Class<? extends TableCellRenderer> renderer;

    public ColumnDescriptor name(String name) {
        this.name = name;
        return this;
    }

    public ColumnDescriptor renderer(Class<? extends TableCellRenderer> renderer) {
        this.renderer = renderer;
        return this;
    }

    public String getName() {
        return name;
    }

    /** A new renderer of the column's class, or null for the table's default. */
    public TableCellRenderer createRenderer() {
        try {
            // The renderer class needs a no-argument constructor the caller can reach; a new
            // instance is made on each call.
            return renderer == null ? null : renderer.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflection failures, such as no such constructor or an abstract class, become
            // unchecked.
            throw new IllegalStateException("cannot create the renderer " + renderer.getName(), e);
        }
    }
}
