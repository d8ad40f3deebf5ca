package com.welneria.editor.compiler;

/** What an editor dialog edits and compiles the code of: it is handed to the dialog with the completions of its code. */
public interface Model {
}
