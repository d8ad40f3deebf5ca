/*
 * Connects the shared UI framework to this application. Each framework hook for dialogs, help
 * buttons, help keys, frame icons and help display is passed on to FrontendUi. The product name
 * and resource path are fixed values.
 */
package com.zendeno.frontend;

import java.awt.Component;
import java.awt.Image;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;

import com.welneria.framework.FrameworkSupport;
import com.welneria.framework.gui.SwingStyles;

/**
 * Implementation of abstract helper calls provided by frontend
 */
public class FrontendHelpers extends FrameworkSupport {
    @Override
    public <E extends Enum<E>> E askEnum(Component parentWindow, String title, String message, E option1, E option2, int defaultOption) {
        return FrontendUi.askEnum(parentWindow, title, message, option1, option2, defaultOption);
    }

    @Override
    public void showMessage(Component parentWindow, String title, String message, int messageType) {
        FrontendUi.showMessage(parentWindow, title, message, messageType);
    }

    @Override
    public JButton createHelpButton(String helpTopic) {
        // iconUnlessMac decides whether the button gets an icon, and the help topic is attached
        // after the button is built.
        JButton button = new JButton("Help", SwingStyles.iconUnlessMac(FrontendUi.defaultIcon));
        FrontendUi.enableButtonHelp(button, helpTopic);
        return button;
    }

    @Override
    public void enableComponentHelp(JComponent rootComponent, String helpTopic) {
        FrontendUi.enableComponentHelp(rootComponent, helpTopic);
    }

    @Override
    public void enableHelpKey(JRootPane rootPane, String helpTopic) {
        FrontendUi.enableHelpKey(rootPane, helpTopic);
    }

    @Override
    public List<? extends Image> getFrameIcons() {
        // Returns FrontendUi's shared list itself rather than a copy, so changes made by a caller
        // would affect every user of it.
        return FrontendUi.appIcons;
    }

    @Override
    public String getProductName() {
        // Fixed product name reported to the framework.
        return "ZendeNo";
    }

    @Override
    public void showHelp(String helpKey) {
        FrontendUi.showHelp(helpKey);
    }

    @Override
    public String getResourcePath() {
        // Base path for this product's resources.
        return "com/zendeno";
    }
}
