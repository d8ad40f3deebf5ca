package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the Alloy look and feel (no registry serves it): hands on to the JDK's Metal look
 * and feel, coloured by the {@link DefaultAlloyTheme} it is given.
 */
public class AlloyLookAndFeel extends MetalLookAndFeel {
    private static final Properties PROPERTIES = new Properties();

    /**
     * Properties are kept but never read, so unlike Alloy, where they configure the look and feel,
     * they change nothing here.
     */
    public static void setProperty(String key, String value) {
        PROPERTIES.setProperty(key, value);
    }

    @Override
    public String getName() {
        return "Alloy";
    }

    @Override
    public String getID() {
        return "Alloy";
    }

    /** Uses the theme from the next install on, and at once where reinstall is set and this is installed. */
    public void setTheme(DefaultAlloyTheme theme, boolean reinstall) {
        setCurrentTheme(theme);
        if (reinstall && UIManager.getLookAndFeel() == this) {
            try {
                UIManager.setLookAndFeel(this);
            } catch (UnsupportedLookAndFeelException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
