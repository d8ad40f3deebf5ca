package com.welneria.framework.help;

import java.awt.Component;

/**
 * Where a panel's components get their help: F1 on a component shows the help topic given for it.
 */
public interface HelpContext {
    void enableHelp(Component component, String helpId);
}
