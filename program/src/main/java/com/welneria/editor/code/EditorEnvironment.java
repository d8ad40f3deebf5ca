package com.welneria.editor.code;

/** The host of an editor pane: the editor dialog whose text the pane edits. */
public interface EditorEnvironment {
}
