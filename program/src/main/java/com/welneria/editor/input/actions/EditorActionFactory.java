package com.welneria.editor.input.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * A named editor action (see InputHandler.addAction) that stands for an action of each editor:
 * when a key binding fires it, it finds the editor of type T that holds the component the event
 * came from and runs the action that createAction gives for that editor.
 */
public abstract class EditorActionFactory<T> extends AbstractAction {
    private final Class<T> editorClass;

    public EditorActionFactory(Class<T> editorClass) {
        this.editorClass = editorClass;
    }

    protected abstract Action createAction(T editor);

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // getAncestorOfClass starts at the parent, hence the check of the source itself. A source
        // that is not a Component finds no editor.
        Object editor = editorClass.isInstance(source) ? source
                : source instanceof Component ? SwingUtilities.getAncestorOfClass(editorClass, (Component) source) : null;
        if (editor != null) {
            // A fresh action is made for each event; a null or disabled one is dropped silently.
            Action action = createAction(editorClass.cast(editor));
            if (action != null && action.isEnabled()) {
                action.actionPerformed(e);
            }
        }
    }
}
