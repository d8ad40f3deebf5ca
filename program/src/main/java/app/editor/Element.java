package app.editor;

import app.dragdrop.Selectable;

/** A selectable part of a node or an edge of a graph view: a port, a label, a bend. */
public interface Element extends Selectable {
}
