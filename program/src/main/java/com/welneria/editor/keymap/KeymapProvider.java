package com.welneria.editor.keymap;

import com.welneria.framework.util.KeymapData;

/** Gives an editor its keymap: the definition of its shortcuts, and the keymap the user stored, if the provider keeps one. */
public interface KeymapProvider {
    KeymapDefinition createDefinition();

    /** The stored keymap, null if the provider keeps none. */
    default KeymapData getKeymap() {
        return null;
    }

    /**
     * Does nothing by default, so getKeymap keeps returning null.
     */
    default void setKeymap(KeymapData keymap) {
    }
}
