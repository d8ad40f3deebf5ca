package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the host's windows: here the active window stands for a project's frame.
public class WindowManager {
    private static final WindowManager INSTANCE = new WindowManager();

    public static WindowManager getInstance() {
        return INSTANCE;
    }

    public Window suggestParentWindow(Project project) {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }
}
