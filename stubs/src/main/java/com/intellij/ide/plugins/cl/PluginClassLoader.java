package com.intellij.ide.plugins.cl;

import com.intellij.openapi.extensions.PluginId;

import java.net.URL;
import java.net.URLClassLoader;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the class loader that the host gives each plugin, over the plugin's class path, knowing the plugin's id.
public class PluginClassLoader extends URLClassLoader {
    private final PluginId pluginId;

    public PluginClassLoader(URL[] urls, ClassLoader parent, PluginId pluginId) {
        super(urls, parent);
        this.pluginId = pluginId;
    }

    public PluginId getPluginId() {
        return pluginId;
    }
}
