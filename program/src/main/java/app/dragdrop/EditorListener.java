package app.dragdrop;

/** Hears when an {@link EditorHost} gets another current editor. */
public interface EditorListener {

    /**
     * Called with the editor that has just become the current one.
     */
    void onEditorChanged(Editor editor);
}
