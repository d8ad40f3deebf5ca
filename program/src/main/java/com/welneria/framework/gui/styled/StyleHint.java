package com.welneria.framework.gui.styled;

/** A value that a styled renderer shows: it hints how its styled text is drawn. */
public interface StyleHint {
}
