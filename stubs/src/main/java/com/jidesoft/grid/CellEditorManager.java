package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.CellEditor;

/**
 * Stand-in for the commercial JIDE grid's cell editor registry (jide-oss lacks it): editor
 * factories by value type and an optional editor name, for tables to make their editors from.
 */
public final class CellEditorManager {
    private static final Map<String, CellEditorFactory> FACTORIES = new HashMap<String, CellEditorFactory>();

    private CellEditorManager() {
    }

    public static void registerEditor(Class<?> type, CellEditorFactory factory) {
        registerEditor(type, factory, null);
    }

    public static synchronized void registerEditor(Class<?> type, CellEditorFactory factory, String name) {
        FACTORIES.put(key(type, name), factory);
    }

    /** A new editor from the factory registered for the type and name, else for the type, else null. */
    public static synchronized CellEditor getEditor(Class<?> type, String name) {
        CellEditorFactory factory = FACTORIES.get(key(type, name));
        if (factory == null) {
            factory = FACTORIES.get(key(type, null));
        }
        return factory == null ? null : factory.create();
    }

    private static String key(Class<?> type, String name) {
        return type.getName() + (name == null ? "" : "#" + name);
    }
}
