package app.dragdrop;

/** Holds the editor that the user works in now. */
public interface EditorHost {

    /**
     * The current editor; added listeners hear when it changes.
     */
    Editor getEditor();

    /** The listener hears when another editor becomes the current one. */
    void addEditorListener(EditorListener listener);
}
