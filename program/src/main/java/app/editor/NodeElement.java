package app.editor;

/** A port of a node ({@link app.dragdrop.NodePort}). */
public interface NodeElement extends Element {
}
