package com.welneria.editor.keymap;

import com.welneria.framework.util.KeymapData;

/** Gives an editor its keymap: the definition of its shortcuts, and the shortcuts the user gave as the settings keep them. */
public interface KeymapProvider {
    KeymapDefinition createDefinition();

    KeymapData getKeymap();

    void setKeymap(KeymapData keymap);
}
