package com.zendeno.integrations.idea.runconfig;

class EditorFlags {
    /**
     * Static, so it is shared by everything in this class loader. It is false until set.
     */
    static boolean enabled;
}
