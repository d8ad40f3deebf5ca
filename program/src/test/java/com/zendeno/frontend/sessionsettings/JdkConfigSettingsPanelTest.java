package com.zendeno.frontend.sessionsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.zendeno.session.types.JdkChoice;

class JdkConfigSettingsPanelTest {
    /**
     * Holds the chosen option for the panel in place of a session.
     */
    static class Holder implements ChoiceHolder<JdkChoice> {
        Enum choice;

        public Enum getSessionKindEnum() {
            return choice;
        }

        public void setSessionKindEnum(Enum choice) {
            this.choice = choice;
        }
    }

    /** The JDK choice starts at the session's (or the panel's default) and a click on an option goes to the session at once. */
    @Test
    void choiceIsReadAndAppliedOnClick() throws Exception {
        Holder holder = new Holder();
        SwingUtilities.invokeAndWait(() -> {
            // The holder's choice is still null here, so the panel starts at its default, JDK.
            JdkConfigSettingsPanel panel = new JdkConfigSettingsPanel(null, null, holder, null);
            assertTrue(button(panel, JdkChoice.JDK).isSelected());
            button(panel, JdkChoice.DEFAULT).doClick();
            // The click is written to the holder at once, with no separate save step.
            assertEquals(JdkChoice.DEFAULT, holder.choice);

            holder.choice = JdkChoice.JDK;
            // reset reads the holder again, so the panel follows a choice changed behind its back.
            panel.reset();
            assertTrue(button(panel, JdkChoice.JDK).isSelected());
        });
    }

    /** The option's button, which the panel shows whether its content placed it or not. */
    private static JRadioButton button(JdkConfigSettingsPanel panel, JdkChoice choice) {
        // Only the panel's direct children are searched, and a button is matched by its text equal
        // to the option's toString.
        for (Component component : panel.getComponents()) {
            if (component instanceof JRadioButton && ((JRadioButton) component).getText().equals(choice.toString())) {
                return (JRadioButton) component;
            }
        }
        throw new AssertionError("no button " + choice);
    }
}
