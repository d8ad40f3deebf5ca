package com.intellij.openapi.util;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// loads an icon from the calling class's resources (null where there is none).
public class IconLoader {
    public static Icon getIcon(String path) {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        URL url = caller.getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}
