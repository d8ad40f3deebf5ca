package com.welneria.framework;

import java.awt.Component;
import java.awt.Image;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * What the GUI framework asks of the program that uses it: its dialogs, its help, its icons and
 * its name. The program hands one to Framework.setHelpers at its start.
 */
public abstract class FrameworkSupport {
    /**
     * The answer is a constant of the same enum as the two options.
     */
    public abstract <E extends Enum<E>> E askEnum(Component parentWindow, String title, String message, E option1, E option2, int defaultOption);

    public abstract void showMessage(Component parentWindow, String title, String message, int messageType);

    public abstract JButton createHelpButton(String helpTopic);

    public abstract void enableComponentHelp(JComponent rootComponent, String helpTopic);

    public abstract void enableHelpKey(JRootPane rootPane, String helpTopic);

    public abstract List<? extends Image> getFrameIcons();

    public abstract String getProductName();

    public abstract void showHelp(String helpKey);

    /**
     * The class path prefix that the program's resources lie under.
     */
    public abstract String getResourcePath();
}
