package com.welneria.editor.keymap;

/** Gives an editor its keymap: the definition of its shortcuts. */
public interface KeymapProvider {
    KeymapDefinition createDefinition();
}
