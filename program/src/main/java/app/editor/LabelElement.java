package app.editor;

/** A node's label ({@link app.dragdrop.NodeLabelComponent}). */
public interface LabelElement extends Element {
}
